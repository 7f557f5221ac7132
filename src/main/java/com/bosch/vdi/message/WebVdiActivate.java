/*
 * Incoming activation message with account name, password and serial strings, each empty until
 * set, on top of the page, command and serial fields from WebMsg.
 */
package com.bosch.vdi.message;

public class WebVdiActivate extends WebMsg {
	private String actUsername = "";
	private String actPassword = "";
	private String sn = "";
	public String getActPassword() {
		return actPassword;
	}

	public String getActUsername() {
		return actUsername;
	}

	public String getSn() {
		return sn;
	}
	
	public void setActPassword(String actPassword) {
		this.actPassword = actPassword;
	}

	public void setActUsername(String actUsername) {
		this.actUsername = actUsername;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public WebVdiActivate() {
		super();
	}
}
