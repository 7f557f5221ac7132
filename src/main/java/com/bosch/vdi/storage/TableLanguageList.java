/*
 * Row of the TableLanguageList table. queryRecords maps setId, setLanguage_code and
 * setLanguage_name to the columns id, language_code and language_name, and insertRecord takes its
 * column names from the getters.
 */
package com.bosch.vdi.storage;

public class TableLanguageList {
	private int		id;
	private String	language_code;
	private String	language_name;

	public TableLanguageList() {

	}

	public int getId() {
		return id;
	}

	public String getLanguage_code() {
		return language_code;
	}

	public String getLanguage_name() {
		return language_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLanguage_code(String language_code) {
		this.language_code = language_code;
	}

	public void setLanguage_name(String language_name) {
		this.language_name = language_name;
	}
}
