/*
 * Keeps the UI texts of one language in memory, loaded from language.sqlite in the app data
 * folder. Construction opens the database, creates the two language tables if they are absent and
 * loads the rows for the configured language code. getLanguageContent then looks texts up in that
 * cached list until changeLanguage replaces it. Brand link and language list lookups query the
 * same database on each call.
 */
package com.bosch.vdi.storage;

import com.bosch.vdi.model.BrandLink;
import com.bosch.vdi.utils.Environment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class LanguageContent {
	Logger							log			= Logger.getLogger(LanguageContent.class);
	private IDatabase				languageDB	= null;
	private List<TableMultiLanguage>	langItems	= new ArrayList<TableMultiLanguage>();

	public LanguageContent() {
		initMultiLanguageDB();
	}

	// 转义单引号，避免SQL注入
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The column names match the lower-cased setter suffixes that queryRecords reads, such as
	 * language_code and language_name.
	 */
	private void createTable() {
		if (!languageDB.isTableExist("TableMultiLanguage")) {
			String sql = "CREATE TABLE TableMultiLanguage ( id INTEGER PRIMARY KEY AUTOINCREMENT, " + "content TEXT NOT NULL, "
						+ " language_code TEXT NOT NULL, " + " text_number TEXT NOT NULL)";
			languageDB.createTable(sql);
		}

		if (!languageDB.isTableExist("TableLanguageList")) {
			String sql = "CREATE TABLE TableLanguageList ( id INTEGER PRIMARY KEY AUTOINCREMENT, " + "language_code TEXT NOT NULL, "
						+ " language_name TEXT NOT NULL)";
			languageDB.createTable(sql);
		}

	}

	private int initMultiLanguageDB() {
		int iResult = -1;
		languageDB = new DBSqlite();
		String file = Environment.getInstance().getAppDataFolder() + "language.sqlite";
		// DBSqlite.openDatabase returns 0 in every case, so table creation and loading always
		// follow.
		if (languageDB.openDatabase(file) == 0) {
			createTable();
			changeLanguage(Environment.getInstance().getLanguage_code());
			iResult = 0;
		}
		return iResult;
	}

	private void releaseMultiLanguageDB() {
		languageDB.closeDatabase();
	}

	public void changeLanguage(String strLangID) {
		try {
			String strSQL = String.format("SELECT * FROM TableMultiLanguage WHERE language_code='%s'", escape(strLangID));
			// The cache is replaced only on success, so after an SQLException the previous
			// language stays loaded; an unknown code loads an empty list.
			this.langItems = languageDB.queryRecords(strSQL, TableMultiLanguage.class);
		} catch (SQLException e) {
			log.info("==getLanguageContent:: " + e.getMessage());
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		releaseMultiLanguageDB();
	}

	public List<BrandLink> getBrandLinkList(String brand_id) {
		List<BrandLink> list = null;
		try {
			// Returns null, not an empty list, when the BrandLink table is absent or the query
			// fails.
			if (languageDB.isTableExist("BrandLink")) {
				String sql = String.format("SELECT brand_id,linked_id FROM BrandLink where brand_id='%s'", escape(brand_id));
				list = languageDB.queryRecords(sql, BrandLink.class);
			}
		} catch (SQLException e) {
			log.info("==getBrandLinkList:: " + e.getMessage());
		}
		return list;
	}

	public List<BrandLink> getBrandLinkedList(String linked_id) {
		List<BrandLink> list = null;
		try {
			if (languageDB.isTableExist("BrandLink")) {
				String sql = String.format("SELECT brand_id,linked_id FROM BrandLink where linked_id='%s'", escape(linked_id));
				list = languageDB.queryRecords(sql, BrandLink.class);
			}
		} catch (SQLException e) {
			log.info("==getBrandLinkList:: " + e.getMessage());
		}
		return list;
	}

	public List<TableMultiLanguage> getLangItems() {
		return langItems;
	}

	/**
	 * Linear search by text number: the first match wins, and an unknown number gives an empty
	 * string.
	 */
	public String getLanguageContent(String strNumber) {
		for (TableMultiLanguage lang : langItems) {
			if (lang.getText_number().equals(strNumber)) {
				return lang.getContent();
			}
		}
		return "";
	}

	public List<TableLanguageList> getLanguageList() {
		// Stays empty if the query fails.
		List<TableLanguageList> list = new ArrayList<TableLanguageList>();
		try {
			String strSQL = String.format("SELECT * FROM TableLanguageList");
			list = languageDB.queryRecords(strSQL, TableLanguageList.class);
		} catch (SQLException e) {
			log.info("==getLanguageList:: " + e.getMessage());
		}
		return list;
	}
}
