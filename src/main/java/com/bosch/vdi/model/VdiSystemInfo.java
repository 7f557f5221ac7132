/*
 * Holds device info and a list of ContentItem entries without the response header fields;
 * VdiUpgradeResponse nests it as sys_info.
 */
package com.bosch.vdi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * VDI内部系统信息model
 *
 */
public class VdiSystemInfo {
	/** 
	 * 设备相关信息
	 */
	private VDIInfo vdiinfo;

	/** 
	 * 信息内容列表
	 */
	private List<ContentItem> info_content;
	
	/**
	 * Begins with an empty list rather than null.
	 */
	public VdiSystemInfo() {
		info_content = new ArrayList<ContentItem>();
	}
	
	public List<ContentItem> getInfo_content() {
		return info_content;
	}
	
	public VDIInfo getVdiinfo() {
		return vdiinfo;
	}
	
	public void setInfo_content(List<ContentItem> info_content) {
		this.info_content = info_content;
	}
	
	public void setVdiinfo(VDIInfo vdiinfo) {
		this.vdiinfo = vdiinfo;
	}
}
