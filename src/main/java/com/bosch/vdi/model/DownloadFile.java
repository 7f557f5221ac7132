/*
 * One downloadable file in a server reply's download list: its URL, MD5 value, type and version.
 * The fields have no defaults and stay null when the JSON omits them, and extra JSON properties
 * are ignored.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadFile {
	private String fileurl;
	private String md5;
	private String type;
	private String version;

	public String getFileurl() {
		return fileurl;
	}

	public String getMd5() {
		return md5;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
