/*
 * Implements IDatabase over JDBC with SQLite. It uses the SQLDroid driver when the Java vendor
 * string contains Android and the sqlite-jdbc driver otherwise. openDatabase creates one
 * Connection and one Statement that every later call reuses, so it has to run before any other
 * method. The xlock monitor serialises access to them, on top of the object monitor that the
 * synchronized methods take. The insert methods build INSERT statements by reflection from an
 * object's getters, and queryRecords fills new objects through their setters from columns of the
 * same lower-case name.
 */
package com.bosch.vdi.storage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DBSqlite implements IDatabase {
	Logger		log			= Logger.getLogger(DBSqlite.class);
	private Connection	m_connection	= null;
	/**
	 * Shared by all calls; under JDBC a new executeQuery closes any earlier ResultSet of this
	 * Statement.
	 */
	private Statement	m_statement		= null;
	private String		m_strPath		= "";
	private Object		xlock			= new Object();

	public DBSqlite() {
		try {
			// Only registers the driver class; a missing driver is logged here and nothing is
			// thrown.
			String classname = "org.sqlite.JDBC";
			if (System.getProperty("java.vendor").indexOf("Android") != -1)
				classname = "org.sqldroid.SqldroidDriver";
			Class.forName(classname);
		} catch (ClassNotFoundException e) {
			log.error("==DBSqlite - DBSqlite:: " + e.getMessage());
		}

	}

	@Override
	public synchronized int closeDatabase() {
		try {
			synchronized (xlock) {
				this.m_connection.close();
			}
		} catch (SQLException e) {
			log.error("==DBSqlite - CloseDatabase:: " + e.getMessage());
		}
		return 0;
	}

	@Override
	public synchronized int createTable(String sql) {
		int nRet = -1;
		try {
			synchronized (xlock) {
				nRet = this.m_statement.executeUpdate(sql);
			}
		} catch (Exception e) {
			log.error("==DBSqlite - CreateTable:: " + e.getMessage() + sql);
		}
		return nRet;
	}

	@Override
	public synchronized boolean deleteRecord(String sql) throws SQLException {
		// Returns true only when exactly one row was affected; SQL errors reach the caller.
		synchronized (xlock) {
			int nret = this.m_statement.executeUpdate(sql);
			if (1 == nret) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized int deleteTable(String sql) {
		int nRet = -1;
		try {
			synchronized (xlock) {
				nRet = m_statement.executeUpdate(sql);
			}
		} catch (Exception e) {
			log.error("==DBSqlite - DeleteTable:: " + e.getMessage());
		}

		return nRet;
	}

	public String getDBDirectory() {
		return this.m_strPath;
	}

	@Override
	public <T> boolean insertRecord(Object pItem, Class<T> mclass) throws SQLException {
		int nret = 0;
		String sClassname = mclass.getName();
		Method[] m = mclass.getMethods();
		// The table is the simple class name, so a.b.Foo gives table Foo.
		String sqlHeadSegment = "INSERT INTO " + sClassname.substring(sClassname.lastIndexOf(".") + 1, sClassname.length());

		sqlHeadSegment += "(";
		List<String> listFields = new ArrayList<String>();
		int i = 0;
		// Columns are the getter names without get, so getBrand_id gives column Brand_id, and
		// getClass is skipped. The header and the values both walk the same Method array, which
		// keeps their order aligned.
		for (Method method : m) {
			String sname = method.getName();
			if (sname.startsWith("get") && !sname.startsWith("getClass")) {
				listFields.add(sname.substring(3, sname.length()));//去掉get
			}
		}
		for (i = 0; i < listFields.size(); i++) {
			if (i < listFields.size() - 1) {
				sqlHeadSegment += listFields.get(i) + ",";
			} else {
				// Uses INSERT ... SELECT with literal values, the form that insertRecords extends
				// with UNION ALL.
				sqlHeadSegment += listFields.get(i) + ") SELECT ";
			}
		}
		String sql = sqlHeadSegment;
		for (Method method : m) {
			String sname = method.getName();
			if (sname.startsWith("get") && !sname.startsWith("getClass")) {
				try {

					// Strings get their quotes doubled, so O'Neil becomes 'O''Neil'. Other values
					// are appended as text, so null becomes the SQL keyword null and 42 stays 42.
					Object ret = method.invoke(pItem);
					if (ret instanceof String) {// 加上单引号并转义，兼容SQL语句
						sql += "'" + ((String) ret).replace("'", "''") + "',";
					} else {
						sql += ret + ",";
					}
				} catch (Exception e) {
					log.error("==DBSqlite - insertRecord:: " + e.getMessage());
				}
			}
		}
		// Drops the comma that follows the last value.
		sql = sql.substring(0, sql.length() - 1);

		synchronized (xlock) {
			nret = m_statement.executeUpdate(sql);
		}
		// True only if the driver reports exactly one inserted row.
		if (1 == nret) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized <T> boolean insertRecords(List<Object> pItem, Class<T> mclass) throws SQLException {
		String sClassname = mclass.getName();
		Method[] m = mclass.getMethods();
		String sqlHeadSegment = "INSERT INTO " + sClassname.substring(sClassname.lastIndexOf(".") + 1, sClassname.length());

		sqlHeadSegment += "(";
		List<String> listFields = new ArrayList<String>();
		for (Method method : m) {
			String sname = method.getName();
			if (sname.startsWith("get") && !sname.startsWith("getClass")) {
				listFields.add(sname.substring(3, sname.length()));
			}
		}
		for (int i = 0; i < listFields.size(); i++) {
			if (i < listFields.size() - 1) {
				sqlHeadSegment += listFields.get(i) + ",";
			} else {
				sqlHeadSegment += listFields.get(i) + ") SELECT ";
			}
		}
		String sql = sqlHeadSegment;

		int n = 0;
		// Each item after the first starts a new UNION ALL SELECT, so two items give INSERT INTO
		// Foo(A,B) SELECT 'x',1 UNION ALL SELECT 'y',2 as one statement.
		for (Object x : pItem) {
			if (n++ != 0) {
				sql += "UNION ALL SELECT ";
			}
			int i = 0;
			for (Method method : m) {
				String sname = method.getName();
				if (sname.startsWith("get") && !sname.startsWith("getClass")) {
					try {
						Object ret = method.invoke(x);
						// A comma goes before every value of a row except the first, so no
						// trailing comma has to be trimmed.
						if (i++ != 0) {
							sql += ",";
						}
						if (ret instanceof String) {
							sql += "'" + ((String) ret).replace("'", "''") + "'";
						} else {
							sql += ret;
						}
					} catch (Exception e) {
						log.error("==DBSqlite - insertRecords:: " + e.getMessage());
					}
				}
			}
		}

		synchronized (xlock) {
			int nRet = m_statement.executeUpdate(sql);
			if (1 == nRet) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized boolean isTableExist(String sName) {
		// 转义单引号，避免SQL注入
		String name = sName == null ? null : sName.replace("'", "''");
		// Counts matching entries in the sqlite_master catalog; a null name searches for a table
		// literally named null, and any error gives false.
		String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='" + name + "';";
		boolean bRet = false;
		try {
			ResultSet ret = null;
			synchronized (xlock) {
				ret = m_statement.executeQuery(sql);
			}

			if (ret.next()) {
				int count = ret.getInt("COUNT(*)");
				if (count > 0) {
					bRet = true;
				}
			}
			ret.close();
			ret = null;
		} catch (Exception e) {
			log.error("==DBSqlite - CreateTable:: " + e.getMessage());
		}
		return bRet;
	}

	@Override
	public int openDatabase(String strPath) {
		// Keeps the path for getDBDirectory. createNewFile makes an empty file only when none
		// exists. The method returns 0 whether or not the connection opened, because failures are
		// only logged.
		this.m_strPath = strPath;
		String classname = "jdbc:sqlite:";
		try {
			if (System.getProperty("java.vendor").indexOf("Android") != -1)
				classname = "jdbc:sqldroid:";
			File file = new File(strPath);
			file.createNewFile();
			synchronized (xlock) {
				this.m_connection = DriverManager.getConnection(classname + strPath);
				this.m_statement = m_connection.createStatement();
			}

		} catch (Exception e) {
			log.error("==DBSqlite - OpenDatabase:: " + e.getMessage());
		}
		return 0;
	}

	@Override
	public synchronized <T> List<T> queryRecords(String sql, Class<T> mclass) throws SQLException {
		List<T> list = new ArrayList<T>();
		synchronized (xlock) {
			ResultSet rs = this.m_statement.executeQuery(sql);
			try {
				Method[] m = mclass.getMethods();
				while (rs.next()) {
					// Each row becomes a new instance made by the public no-argument constructor.
					T t2 = mclass.newInstance();
					for (Method fd : m) {
						String name = fd.getName();

						if (name.startsWith("set")) {
							// The column name is the setter name without set, lower-cased, so
							// setLanguage_code reads language_code and setId reads id.
							name = name.substring(3, name.length());
							Class<?>[] str = fd.getParameterTypes();
							// Only String, int, boolean and long parameters are filled, and
							// setters of other types leave their field at its default. A missing
							// column makes the ResultSet throw, and that SQLException propagates
							// after finally closes the set.
							if (str[0] == String.class) {

								fd.invoke(t2, rs.getString(name.toLowerCase()));
							} else if (str[0] == int.class) {
								fd.invoke(t2, rs.getInt(name.toLowerCase()));
							} else if (str[0] == boolean.class) {
								// 布尔值以整数列存储
								fd.invoke(t2, rs.getInt(name.toLowerCase()) != 0);
							} else if (str[0] == long.class) {
								fd.invoke(t2, rs.getLong(name.toLowerCase()));
							}
						}
					}
					list.add(t2);
				}
			} catch (InstantiationException e) {
				log.error("==DBSqlite - queryRecords:: " + e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				log.error("==DBSqlite - queryRecords:: " + e.getMessage(), e);
			} catch (IllegalAccessException e) {
				log.error("==DBSqlite - queryRecords:: " + e.getMessage(), e);
			} catch (InvocationTargetException e) {
				log.error("==DBSqlite - queryRecords:: " + e.getMessage(), e);
			} finally {
				rs.close();
			}

		}
		return list;
	}

	@Override
	public synchronized int transBegin() {
		// Turns off auto-commit so that later statements stay pending until transCommit or
		// transRollback, both of which switch it back on.
		try {
			synchronized (xlock) {
				this.m_connection.setAutoCommit(false);
			}
		} catch (SQLException e) {
			log.error("==DBSqlite - TransBegin:: " + e.getMessage());
		}
		return 0;
	}

	@Override
	public synchronized int transCommit() {
		try {
			synchronized (xlock) {
				this.m_connection.commit();
				this.m_connection.setAutoCommit(true);
			}
		} catch (SQLException e) {
			log.error("==DBSqlite - TransCommit:: " + e.getMessage());
		}
		return 0;
	}

	@Override
	public synchronized int transRollback() {
		try {
			synchronized (xlock) {
				this.m_connection.rollback();
				this.m_connection.setAutoCommit(true);
			}
		} catch (SQLException e) {
			log.error("==DBSqlite - TransRoback:: " + e.getMessage());
		}
		return 0;
	}

	@Override
	public boolean updateRecord(String sql) throws SQLException {
		// Holds only xlock, not the object monitor; returns true only when exactly one row
		// changed.
		synchronized (xlock) {
			int nret = this.m_statement.executeUpdate(sql);
			if (1 == nret) {
				return true;
			}
		}
		return false;
	}
}
