package com.bosch.vdi.message;

public class WebAppAboutReply extends WebMsgReply {
	/**
	 * Each of the three strings starts empty, so a reply whose setters are never called still
	 * holds non-null values.
	 */
	private String copyright="";
	private String current_version="";
	private String name="";
	public String getCopyright() {
		return copyright;
	}

	public String getCurrent_version() {
		return current_version;
	}

	public String getName() {
		return name;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setCurrent_version(String current_version) {
		this.current_version = current_version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WebAppAboutReply() {
		super();
	}
}
