/*
 * Reply reporting an integer activation state, a network flag, and user name and password strings.
 */
package com.bosch.vdi.message;

public class WebVdiActivateReply extends WebMsgReply {
	/**
	 * With these defaults a reply whose setters are never called reports state 0, false and empty
	 * strings.
	 */
	private int activation_state = 0;
	
	private boolean network_enalbe = false;
	
	private String user_name = "";
	
	private String user_psw = "";
	
	public int getActivation_state() {
		return activation_state;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_psw() {
		return user_psw;
	}

	public boolean isNetwork_enalbe() {
		return network_enalbe;
	}

	public void setActivation_state(int activation_state) {
		this.activation_state = activation_state;
	}

	public void setNetwork_enalbe(boolean network_enalbe) {
		this.network_enalbe = network_enalbe;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_psw(String user_psw) {
		this.user_psw = user_psw;
	}

	public WebVdiActivateReply() {
		super();
	}
}
