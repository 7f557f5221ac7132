/*
 * Holds one recovery package's row: name, type, version and language, file_url and file_path,
 * expected size and md5, and a status text. No method checks or converts a value, so whatever is
 * set is stored exactly as given.
 */
package com.bosch.vdi.storage;

/**
 * One OS or full-software recovery package. Table RecoverTask; every String starts as ""
 * because the columns are NOT NULL.
 */
public final class RecoverTask {
	private String name = "";
	private String type = "";
	private String version = "";
	/**
	 * Kept as a long, so sizes beyond int range (above 2147483647) fit. It is 0 until set.
	 */
	private long file_size = 0;
	private String language = "";
	private String status = "";
	private String file_url = "";
	private String file_path = "";
	private String md5 = "";

	public String getFile_path() {
		return file_path;
	}

	public long getFile_size() {
		return file_size;
	}

	public String getFile_url() {
		return file_url;
	}

	public String getLanguage() {
		return language;
	}

	public String getMd5() {
		return md5;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
