/*
 * The reply to a device search, read from JSON. It holds the responder's serial number and IP
 * address, and the ports of its HTTP, websocket and setup services. It also carries the signature,
 * version and command of the reply. JSON properties that the class does not declare are skipped
 * during reading instead of raising an error.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BroadcastResponse {
	private String SN;
	private String command;
	/**
	 * The port fields are primitive ints, so a port missing from the JSON reads back as 0.
	 */
	private int http_port;
	private String ip;
	private int setupserver_port;
	private int setupserver_ssl_port;
	private String signature;
	private String version;
	private int websocket_port;

	public BroadcastResponse() {

	}

	public String getCommand() {
		return command;
	}

	public int getHttp_port() {
		return http_port;
	}

	public String getIp() {
		return ip;
	}

	public String getSN() {
		return SN;
	}

	public int getSetupserver_port() {
		return setupserver_port;
	}

	public int getSetupserver_ssl_port() {
		return setupserver_ssl_port;
	}

	public String getSignature() {
		return signature;
	}

	public String getVersion() {
		return version;
	}

	public int getWebsocket_port() {
		return websocket_port;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setHttp_port(int http_port) {
		this.http_port = http_port;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * Assigns to the upper-case field directly, because the parameter name differs from the field
	 * only in case.
	 */
	public void setSN(String sN) {
		SN = sN;
	}

	public void setSetupserver_port(int setupserver_port) {
		this.setupserver_port = setupserver_port;
	}

	public void setSetupserver_ssl_port(int setupserver_ssl_port) {
		this.setupserver_ssl_port = setupserver_ssl_port;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setWebsocket_port(int websocket_port) {
		this.websocket_port = websocket_port;
	}
}
