/*
 * Extends the common response with a reboot flag and a nested VdiSystemInfo; sys_info stays null
 * and need_reboot false until set.
 */
package com.bosch.vdi.model;

/**
 * VDI固件升级请求响应数据model
 *
 */

public class VdiUpgradeResponse extends VdiResponse {
	/** 
	 * 是否需要重启 
	 */
	private boolean need_reboot;
	
	/** 
	 * 系统信息
	 */
	private VdiSystemInfo sys_info;
	
	public VdiUpgradeResponse() {
	}
	
	public VdiSystemInfo getSys_info() {
		return sys_info;
	}

	public boolean isNeed_reboot() {
		return need_reboot;
	}

	public void setNeed_reboot(boolean need_reboot) {
		this.need_reboot = need_reboot;
	}

	public void setSys_info(VdiSystemInfo sys_info) {
		this.sys_info = sys_info;
	}
}
