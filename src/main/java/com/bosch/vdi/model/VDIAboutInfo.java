/*
 * Carries four strings shown on an About page: the serial number and the firmware, system and
 * software versions. All four start null and are set and read through plain accessors, with no
 * other logic.
 */
package com.bosch.vdi.model;

/**
 * 
 *About页面使用的VDI信息
 */
public class VDIAboutInfo {
	// 序列号
	private String sn;
	// 固件版本
	private String hw_version;
	// 系统版本
	private String os_version;
	// 软件版本
	private String sw_version;

	public VDIAboutInfo() {

	}

	public String getHw_version() {
		return hw_version;
	}

	public String getOs_version() {
		return os_version;
	}

	public String getSn() {
		return sn;
	}

	public String getSw_version() {
		return sw_version;
	}

	public void setHw_version(String hw_version) {
		this.hw_version = hw_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setSw_version(String sw_version) {
		this.sw_version = sw_version;
	}
}
