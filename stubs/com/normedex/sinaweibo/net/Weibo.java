/*
 * Stand-in for the Weibo sign-in and share service, which cannot be reached here: it holds the
 * signed-in user's access token and takes a share only from a signed-in user with a picture that
 * exists; nothing is sent.
 */
package com.normedex.sinaweibo.net;

import java.io.File;

public class Weibo {
	private static Weibo instance = null;
	private AccessToken accessToken = null;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void upload(String status, String picPath) throws WeiboException {
		if (accessToken == null || accessToken.getToken() == null) {
			throw new WeiboException("not signed in");
		}
		if (!new File(picPath).isFile()) {
			throw new WeiboException("no picture at " + picPath);
		}
	}
}
