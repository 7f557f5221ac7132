/*
 * Holds the signature, version, command and int result that the response models extend; with
 * ignoreUnknown set, Jackson skips JSON fields that have no matching property instead of failing.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * VDI响应数据model
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VdiResponse {
	/** 
	 * 消息签名
	 */
	protected String signature;
	
	/** 
	 * 签名版本
	 */
	protected String version;
	
	/* 
	 * 消息具体指令
	 */
	protected String command;
	
	/**
	 * 返回结果
	 */
	protected int result;
	
	public String getCommand() {
		return command;
	}
	
	/**
	 * Stays 0 until setResult runs or the payload supplies a value.
	 */
	public int getResult() {
		return result;
	}
	
	public String getSignature() {
		return signature;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public void setResult(int result) {
		this.result = result;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
}
