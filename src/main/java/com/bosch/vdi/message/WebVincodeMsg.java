/*
 * Subclass of WebMsgReply adding no fields, carrying only the inherited reply fields.
 */
package com.bosch.vdi.message;

public class WebVincodeMsg extends WebMsgReply {
	public WebVincodeMsg() {
		super();
	}
}
