/*
 * Describes an upgrade file by size, MD5 text, brand id, type, version and name; only the size is
 * numeric.
 */
package com.bosch.vdi.model;

public class VdiUpgradeFile {
	/** 
	 * 文件大小
	 */
	private long file_size; 
	
	/** 
	 * MD5
	 */
	private String file_MD5;
	
	/**
	 * 品牌
	 */
	private String brand_id;
	
	/**
	 * 类型
	 */
	private String type;
	
	/**
	 * 版本
	 */
	private String version;
	
	/** 
	 * 文件名称
	 */
	private String file_name; 
	
	/**
	 * Sets nothing, so every string field stays null and file_size stays 0 until a setter runs.
	 */
	public VdiUpgradeFile() {
	}
	
	public String getBrand_id() {
		return brand_id;
	}
	
	/**
	 * The MD5 is kept as a string; no hash is computed or checked here.
	 */
	public String getFile_MD5() {
		return file_MD5;
	}
	
	public String getFile_name() {
		return file_name;
	}
	
	/**
	 * A long, so sizes beyond the int range fit.
	 */
	public long getFile_size() {
		return file_size;
	}
	
	public String getType() {
		return type;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	
	public void setFile_MD5(String file_MD5) {
		this.file_MD5 = file_MD5;
	}
	
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	
	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setVersion(String version) {
		this.version = version;
	} 
}
