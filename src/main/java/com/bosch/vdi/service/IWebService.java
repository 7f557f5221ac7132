/*
 * Outbound link to the web page; LocalService passes each reply to sendMsg as JSON.
 */
package com.bosch.vdi.service;

public interface IWebService {
	void loadUrl(String url);
	void sendMsg(String msg);
}
