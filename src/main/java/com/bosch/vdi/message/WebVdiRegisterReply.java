/*
 * Registration reply giving an integer activation state, a network flag and a network message.
 */
package com.bosch.vdi.message;

public class WebVdiRegisterReply extends WebMsgReply {
    /**
     * Defaults of 0, false and an empty string apply wherever a setter is not called.
     */
    private int activation_state=0 ;
	private boolean network_enalbe = false;
	private String network_msg = "";
	
	public int getActivation_state() {
		return activation_state;
	}

	public String getNetwork_msg() {
		return network_msg;
	}

	public boolean isNetwork_enalbe() {
		return network_enalbe;
	}

	public void setActivation_state(int activation_state) {
		this.activation_state = activation_state;
	}

	public void setNetwork_enalbe(boolean network_enalbe) {
		this.network_enalbe = network_enalbe;
	}
	
	public void setNetwork_msg(String network_msg) {
		this.network_msg = network_msg;
	}

	public WebVdiRegisterReply() {
		super();
	}
}
