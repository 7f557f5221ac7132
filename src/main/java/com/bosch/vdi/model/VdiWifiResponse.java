/*
 * Extends the common response with the WiFi name, security mode, key and an int mode; Jackson
 * skips JSON fields with no matching property.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * VDI关于连接WIFI信息model
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VdiWifiResponse extends VdiResponse {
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
	 * wifi模式
	 */
	private int wifi_mode;
	
	public String getKey() {
		return key;
	}
	
	public String getSecurity() {
		return security;
	}
	
	public String getSsid() {
		return ssid;
	}
	
	/**
	 * No default is set, so this reads 0 when the payload omits wifi_mode.
	 */
	public int getWifi_mode() {
		return wifi_mode;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setSecurity(String security) {
		this.security = security;
	}
	
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	
	public void setWifi_mode(int wifi_mode) {
		this.wifi_mode = wifi_mode;
	}
}
