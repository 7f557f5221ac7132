/*
 * Holds one version entry as a mutable bean of string fields, tying a serial and language to
 * brand, region, release and version details. All fields start as empty strings, and the setters
 * store whatever they are given without checks.
 */
package com.bosch.vdi.storage;

public class TableVersion {
	private String sn = "";
	private String language = "";
	private String type = "";
	private String upgrade_desc = "";
	private String brand_code = "";
	private String brand_name = "";
	private String brand_id = "";
	private String region_id = "";
	/**
	 * Because this is text, compareTo orders versions by the date prefix first; within one date,
	 * "V1.9.0" sorts after "V1.12.0", so same-day versions need a numeric comparison.
	 */
	private String new_version = "";//如20201226V1.12.21
	private String current_version = "";//同new_version
	private String release_date = "";//如 20201226
	/**
	 * The size is stored as text, so arithmetic or comparison with a byte count needs a parse
	 * first.
	 */
	private String filesize = "";
	private String brand_icon = "";
	
	public String getBrand_code() {
		return brand_code;
	}
	public String getBrand_icon() {
		return brand_icon;
	}
	public String getBrand_id() {
		return brand_id;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public String getCurrent_version() {
		return current_version;
	}
	public String getFilesize() {
		return filesize;
	}
	public String getLanguage() {
		return language;
	}
	public String getNew_version() {
		return new_version;
	}
	public String getRegion_id() {
		return region_id;
	}
	public String getRelease_date() {
		return release_date;
	}
	public String getSn() {
		return sn;
	}
	public String getType() {
		return type;
	}
	public String getUpgrade_desc() {
		return upgrade_desc;
	}
	public void setBrand_code(String brand_code) {
		this.brand_code = brand_code;
	}
	public void setBrand_icon(String brand_icon) {
		this.brand_icon = brand_icon;
	}
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public void setCurrent_version(String current_version) {
		this.current_version = current_version;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setNew_version(String new_version) {
		this.new_version = new_version;
	}
	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}
	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUpgrade_desc(String upgrade_desc) {
		this.upgrade_desc = upgrade_desc;
	}
	
	
}
