/*
 * Holds a CHANGE_PWD request's user name and its old and new password, on top of the sn it
 * inherits from WebVdiSetup. Each field starts as "", so a field that is never set reads as empty
 * rather than null.
 */
package com.bosch.vdi.message;

/**
 * CHANGE_PWD from the VDIACTIVE page: the backend user's old and new password.
 */
public class WebVdiChangePwd extends WebVdiSetup {
	private String username = "";
	private String oldPassword = "";
	private String newPassword = "";

	public String getNewPassword() {
		return newPassword;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public String getUsername() {
		return username;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
