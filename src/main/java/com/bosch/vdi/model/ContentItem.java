/*
 * Describes one brand content entry: its name, code, id, region, icon and current version. It is
 * read from JSON, where unknown properties are ignored, and every field starts as an empty string.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentItem {
	private String brand_name = "";
	private String brand_code = "";
	private String brand_id = "";
	private String region_id = "";
	private String brand_icon = "";
	private String current_version = "";

	/**
	 * Used when binding JSON, which then fills the fields through the setters.
	 */
	public ContentItem() {

	}

	/**
	 * Fills five of the six fields. brand_icon keeps its empty default and can only be filled
	 * through setBrand_icon. Arguments are stored as given, so passing null replaces an empty
	 * default with null.
	 */
	public ContentItem(String brand_name,String brand_code,String brand_id,
			String region_id,String current_version){
		this.brand_name = brand_name;
		this.brand_code = brand_code;
		this.brand_id = brand_id;
		this.region_id = region_id;
		this.current_version = current_version;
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

	public String getRegion_id() {
		return region_id;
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

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}
}
