package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Common part of every backend reply: ret 0 is success, msg the server's text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerReply {
	private int ret;
	private String msg = "";

	public String getMsg() {
		return msg;
	}

	public int getRet() {
		return ret;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
}
