/*
 * Connection reply carrying an app-server status flag, an SSL mode flag, a token string and one
 * VDIAddressInfo.
 */
package com.bosch.vdi.message;

import com.bosch.vdi.model.VDIAddressInfo;

public class WebConnectVdiReply extends WebMsgReply {
	/**
	 * Unlike the other fields this one has no initializer, so it defaults to false.
	 */
	private boolean appserver_status;
	private boolean ssl_mode = false;
	private String token = "";
	/**
	 * Each reply gets its own fresh VDIAddressInfo, so getVdi returns non-null until setVdi is
	 * given null.
	 */
	private VDIAddressInfo vdi = new VDIAddressInfo();

	public boolean getAppserver_status() {
		return appserver_status;
	}
	public boolean getSsl_mode() {
		return ssl_mode;
	}

	public String getToken() {
		return token;
	}
	public VDIAddressInfo getVdi() {
		return vdi;
	}
	public void setAppserver_status(boolean appserver_status) {
		this.appserver_status = appserver_status;
	}
	public void setSsl_mode(boolean ssl_mode) {
		this.ssl_mode = ssl_mode;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setVdi(VDIAddressInfo vdi) {
		this.vdi = vdi;
	}

	public WebConnectVdiReply() {
		super();
	}
}
