package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * VDI请求数据格式model
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VdiRequest {
	/* 
	 * 消息签名
	 */
	protected String signature;
	
	/* 
	 * 签名版本
	 */
	protected String version;
	
	/* 
	 * 消息具体指令
	 */
	protected String command;
	
	/**
	 * Presets the fixed signature and version so every request carries them; command starts as ""
	 * rather than null.
	 */
	public VdiRequest() {
		signature = "BOSCH-VDI";
		version	  = "1.0";
		command   = "";
	}
	
	/**
	 * Same fixed signature and version as the no-argument constructor; command is stored as given,
	 * null included.
	 */
	public VdiRequest(String command) {
		signature = "BOSCH-VDI";
		version	  = "1.0";
		this.command   = command;
	}
	
	/**
	 * 输出指令
	 * @return 指令
	 */
	public String getCommand() {
		return command;
	}
	
	/**
	 * 输出签名
	 * @return 签名
	 */
	public String getSignature() {
		return signature;
	}
	
	/**
	 * 输出版本
	 * @return 版本号
	 */
	public String getVersion() {
		return version;
	}
	
	/**
	 * 设置指令
	 * @param command 指令
	 */
	public void setCommand(String command) {
		this.command = command;
	}
	
	/**
	 * 设置签名
	 * @param signature 签名
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * 设置版本号
	 * @param version 版本号
	 */
	public void setVersion(String version) {
		this.version = version;
	}
}
