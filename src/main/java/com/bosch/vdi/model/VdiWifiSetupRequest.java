/*
 * Extends the request model with WiFi name, security mode, key and device serial number. With no
 * constructor of its own, it gets the VdiRequest no-arg defaults, so command starts empty until
 * setCommand runs.
 */
package com.bosch.vdi.model;

/**
 * VDI连接WIFI请求数据格式model
 *
 */
public class VdiWifiSetupRequest extends VdiRequest {
	/** 
	 * wifi名称
	 */
	private String ssid;
	
	/** 
	 * wifi安全模式
	 */
	private String security;
	
	/** 
	 * wifi密码
	 */
	private String key;
	
	/** 
	 * 设备序列号
	 */
	private String sn;
	
	public String getKey() {
		return key;
	}

	public String getSecurity() {
		return security;
	}

	public String getSn() {
		return sn;
	}

	public String getSsid() {
		return ssid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
