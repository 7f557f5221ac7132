/*
 * Adds a single language field, starting as "", to what VdiRequest carries.
 */
package com.bosch.vdi.model;

/**
 * SET_LANGUAGE request to the VDI.
 */
public class VdiLanguageRequest extends VdiRequest {
	private String language = "";

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
