/*
 * Extends the common VDI response with the login outcome: an int activation state, a boolean flag
 * and a token string, each with a matching getter and setter.
 */
package com.bosch.vdi.model;

/**
 * VDI登录响应数据model
 *
 */
public class VdiLoginResponse extends VdiResponse {
	/** 
	 * 激活状态
	 */
	private int activation_state;
	/**
	 * No default is set, so this reads false until a setter runs.
	 */
	private boolean is_app_svr_running;
	/** 
	 * 令牌
	 */
	private String token;
	
	public int getActivation_state() {
		return activation_state;
	}
	
	public boolean getIs_app_svr_running() {
		return is_app_svr_running;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setActivation_state(int activation_state) {
		this.activation_state = activation_state;
	}
	
	public void setIs_app_svr_running(boolean is_app_svr_running) {
		this.is_app_svr_running = is_app_svr_running;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
}
