/*
 * Recovery reply with free-form content plus a step number and a text for each of two tracks, os
 * and sw.
 */
package com.bosch.vdi.message;

public class WebVdiRecoverReply extends WebMsgReply {
    /**
     * All five fields lack initializers: the three strings start null and both steps start at 0.
     */
    private String content ;
    
    private int os_step;
    
    private int sw_step;
    
	private String os_text;
	
	private String sw_text;
	
	public String getContent() {
		return content;
	}

	public int getOs_step() {
		return os_step;
	}

	public String getOs_text() {
		return os_text;
	}
	
	public int getSw_step() {
		return sw_step;
	}
	
	public String getSw_text() {
		return sw_text;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOs_step(int os_step) {
		this.os_step = os_step;
	}

	public void setOs_text(String os_text) {
		this.os_text = os_text;
	}

	public void setSw_step(int sw_step) {
		this.sw_step = sw_step;
	}

	public void setSw_text(String sw_text) {
		this.sw_text = sw_text;
	}

	public WebVdiRecoverReply() {
		super();
	}
}
