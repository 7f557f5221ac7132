/*
 * Extends the common response with upgrade progress: int progress and stage, plus average and
 * current speed held as strings.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * VDI固件升级情况对象model
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VdiUpgradeState extends VdiResponse {
	/** 
	 * 下载进度
	 */
	private int progress;
	
	/**
	 * 刷写阶段
	 */
	private int stage;

	/** 
	 * 当前平均下载速度
	 */
	private String avg_speed;
	
	/** 
	 * 当前实时下载速度
	 */
	private String cur_speed;
	
	/**
	 * Only the two speed strings get defaults (empty); progress and stage start at 0, which a
	 * caller cannot tell apart from a reported 0.
	 */
	public VdiUpgradeState() {
		avg_speed = "";
		cur_speed = "";
	}
	
	public String getAvg_speed() {
		return avg_speed;
	}

	public String getCur_speed() {
		return cur_speed;
	}

	public int getProgress() {
		return progress;
	}
	
	public int getStage() {
		return stage;
	}
	
	public void setAvg_speed(String avg_speed) {
		this.avg_speed = avg_speed;
	}

	public void setCur_speed(String cur_speed) {
		this.cur_speed = cur_speed;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public void setStage(int stage) {
		this.stage = stage;
	}
}
