/*
 * Describes one update entry with nine string fields: identifiers, name, folder, version,
 * language, date, file size and description. Every field, even date and file size, is kept as
 * text, so nothing is parsed here.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson ignores JSON fields with no matching property rather than failing on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VdiUpdateItem {
	/**
	 * sid 更新唯一标识符
	 */
	private String sid;

	/**
	 * classid 更新类别
	 */
	private String classid;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 存放路径
	 */
	private String foldername;

	/**
	 * 版本号
	 */
	private String version;

	/**
	 * 语言
	 */
	private String language;

	/**
	 * 发布日期
	 */
	private String date;

	/**
	 * 文件大小
	 */
	private String filesize;

	/**
	 * 描述
	 */
	private String description;

	
	/**
	 * Sets all nine fields to an empty string so getters return non-null values for any field the
	 * JSON leaves out; a setter or an explicit JSON null can still store null.
	 */
	public VdiUpdateItem() {
		sid 			= "";
		classid	 		= "";
        name 			= "";
        foldername		= "";
        version 		= "";
        language		= "";
        date 			= "";
        filesize 		= "";
        description 	= "";
	}

	public String getClassid() {
		return classid;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getFilesize() {
		return filesize;
	}

	public String getFoldername() {
		return foldername;
	}

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	public String getSid() {
		return sid;
	}

	public String getVersion() {
		return version;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	
}
