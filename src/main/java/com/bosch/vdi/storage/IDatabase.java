/*
 * Contract for the storage layer: open a database file, run raw SQL for tables and rows, map
 * objects to rows by reflection, and group writes into transactions.
 */
package com.bosch.vdi.storage;

import java.sql.SQLException;
import java.util.List;

public interface IDatabase {
	int closeDatabase();

	int createTable(String sql);

	boolean deleteRecord(String sql) throws SQLException;

	int deleteTable(String sql);

	<T> boolean insertRecord(Object pItem, Class<T> mclass) throws SQLException;

	<T> boolean insertRecords(List<Object> pItem, Class<T> mclass) throws SQLException;

	boolean isTableExist(String sName);

	int openDatabase(String strPath);

	<T> List<T> queryRecords(String strSQL, Class<T> mclass) throws SQLException;

	int transBegin();

	int transCommit();

	int transRollback();

	boolean updateRecord(String sql) throws SQLException;
}
