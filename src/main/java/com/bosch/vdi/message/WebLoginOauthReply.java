package com.bosch.vdi.message;

/**
 * LOGIN_OAUTH_SERVER reply: the backend user and its auth code.
 */
public class WebLoginOauthReply extends WebMsgReply {
	private String userId = "";
	private String token = "";

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
