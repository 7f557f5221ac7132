package com.bosch.vdi.message;

/**
 * Message from a VDISETUP page; every one of them names the VDI by its sn.
 */
public class WebVdiSetup extends WebMsg {
	private String sn = "";

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
