/*
 * Holds one version entry for a brand: identity fields, current and new versions, file size,
 * description, release date, language, status and icon, all as strings. The constructor fills
 * every field but status, and getRelease_date trims the stored value on read, not on write.
 */
package com.bosch.vdi.model;

public class VersionInfo {
	private String type;
	private String brand_name;
	private String brand_code;
	private String brand_id;
	private String region_id;
	private String current_version;
	private String new_version;
	private String upgrade_desc;
	private String release_date;
	private String language;
	private String status;
	private String filesize;
	private String brand_icon;

	/**
	 * The parameter order differs from the field order: filesize comes between new_version and
	 * upgrade_desc, so positional callers must follow this list.
	 */
	public VersionInfo (String type, String brand_name, String brand_code, String brand_id,
						String region_id, String current_version, String new_version,
						String filesize, String upgrade_desc, String release_date,
						String language, String brand_icon)
	{
		// These empty defaults are overwritten below for every field but status, so status is the
		// only one that keeps an empty string; filesize skips this step and takes its argument
		// directly.
		this.type 		     = "";
		this.brand_name      = "";
		this.brand_code		 = "";
		this.brand_id 		 = "";
		this.region_id       = "";
		this.current_version = "";
		this.new_version     = "";
		this.upgrade_desc    = "";
		this.release_date    = "";
		this.language	     = "";
		this.status 		 = "";
		this.brand_icon 	 = "";
		
		// Arguments are stored as given, so a null argument leaves that field null despite the
		// default above.
		this.type		     = type;
		this.brand_name      = brand_name;
		this.brand_code		 = brand_code;
		this.brand_id 		 = brand_id;
		this.region_id       = region_id;
		this.current_version = current_version;
		this.new_version     = new_version;
		this.filesize 		 = filesize;
		this.upgrade_desc    = upgrade_desc;
		this.release_date    = release_date;
		this.language	     = language;
		this.brand_icon      = brand_icon;
	}
	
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
	
	/**
	 * Null and empty values are returned as they are; otherwise only the text before the first
	 * space is returned, e.g. "1.2 final" gives "1.2", and a value with no space comes back whole.
	 */
	public String getRelease_date() {
		return ((release_date==null || release_date=="")?release_date
									:release_date.split(" ")[0]);
	}
	
	/**
	 * Empty after construction until setStatus runs.
	 */
	public String getStatus() {
		return status;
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
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setUpgrade_desc(String upgrade_desc) {
		this.upgrade_desc = upgrade_desc;
	}
}
