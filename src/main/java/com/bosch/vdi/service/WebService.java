/*
 * Pushes messages into the page of a WebView and loads bundled asset pages, posting each action to
 * the view's thread.
 */
package com.bosch.vdi.service;

import android.webkit.WebView;

public class WebService implements IWebService {
	private boolean	finished;
	private WebView	webView	= null;

	public WebService(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void sendMsg(final String jsonMsg) {

		// jsonMsg is inserted unquoted, so it must be a JavaScript expression: {"a":1} runs
		// onReceiveMsg({"a":1}) after 500 ms.
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:onReceiveMsg(" + jsonMsg + ")");
			}
		}, 500);//java calls into js via this

	}

	@Override
	public void loadUrl(final String url) {

		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("file:///android_asset/" + url);
			}
		});

	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
}
