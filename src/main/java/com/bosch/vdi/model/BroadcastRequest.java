/*
 * A search message for finding devices, carrying a signature, a protocol version, a command and an
 * SSL flag. The no-argument constructor keeps the defaults declared on the fields, which are a
 * search command with SSL requested.
 */
package com.bosch.vdi.model;

public class BroadcastRequest {
	private String signature = "BOSCH-VDI";
	private String version = "1.0";
	private String command = "SEARCH";
	private boolean need_ssl = true;

	public BroadcastRequest() {

	}

	/**
	 * Replaces all four defaults with the arguments as given, including any null strings.
	 */
	public BroadcastRequest(String signature, String version, String command, boolean need_ssl) {
		this.signature = signature;
		this.version = version;
		this.command = command;
		this.need_ssl = need_ssl;
	}

	public String getCommand() {
		return command;
	}

	public String getSignature() {
		return signature;
	}

	public String getVersion() {
		return version;
	}

	public boolean isNeed_ssl() {
		return need_ssl;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setNeed_ssl(boolean need_ssl) {
		this.need_ssl = need_ssl;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
