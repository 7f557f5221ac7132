/*
 * Adds a fault_info string to the common response; it is null until set.
 */
package com.bosch.vdi.model;

/**
 * VDI自检响应数据model
 *
 */
public class VdiSelfCheckResponse extends VdiResponse {
	/** 
	 * 错误信息
	 */
	protected String fault_info;
	
	public String getFault_info() {
		return fault_info;
	}
	
	public void setFault_info(String fault_info) {
		this.fault_info = fault_info;
	}
}
