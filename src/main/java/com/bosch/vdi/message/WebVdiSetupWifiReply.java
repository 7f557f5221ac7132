/*
 * Reply that adds nothing to WebMsgReply and carries only the inherited fields.
 */
package com.bosch.vdi.message;

public class WebVdiSetupWifiReply extends WebMsgReply {
	public WebVdiSetupWifiReply() {
		super();
	}
}
