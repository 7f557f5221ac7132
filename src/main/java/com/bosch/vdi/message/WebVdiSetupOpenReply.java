/*
 * Setup reply reporting a connected flag and a serial string, false and empty by default.
 */
package com.bosch.vdi.message;

public class WebVdiSetupOpenReply extends WebMsgReply {
	private boolean connected = false;
	private String sn = "";

	public boolean isConnected() {
		return connected;
	}

	public String getSn() {
		return sn;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public WebVdiSetupOpenReply() {
		super();
	}
}
