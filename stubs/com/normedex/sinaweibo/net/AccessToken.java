/*
 * Stand-in for the Weibo sign-in service's access token: the token and secret a sign-in gives,
 * and when it expires.
 */
package com.normedex.sinaweibo.net;

public class AccessToken {
	private final String token;
	private final String secret;
	private String expiresIn;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getToken() {
		return token;
	}
}
