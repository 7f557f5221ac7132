package com.bosch.vdi.storage;

/**
 * An ACTIVATE or REGISTER request waiting to be sent to the VDI of sn. content is the request's JSON.
 */
public final class TableActivate {
	private String sn = "";
	private String date = "";
	private String command = "";
	private String content = "";

	public String getCommand() {
		return command;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getSn() {
		return sn;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
