package com.bosch.vdi.message;

/**
 * FORGET_PWD from the VDIACTIVE page: the mail address the backend resets the password for.
 */
public class WebVdiForgetPwd extends WebVdiSetup {
	private String email = "";

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
