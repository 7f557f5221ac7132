/*
 * A keep-alive message carrying a device serial number, a command and a numeric serial. The
 * no-argument form uses an empty serial number, the keep-alive command and serial 0. The
 * three-argument form sets all three.
 */
package com.bosch.vdi.model;

public class HeartbeatRequest {
	private String sn = "";
	private String command = "SYNC_KEEPALIVE";
	private int serial;

	public HeartbeatRequest() {
		
	}
	public HeartbeatRequest(String sn,String command,int serial) {
		this.sn = sn;
		this.command = command;
		this.serial = serial;
	}
	
	public String getCommand() {
		return command;
	}

	public int getSerial() {
		return serial;
	}

	public String getSn() {
		return sn;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

}
