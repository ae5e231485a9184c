/*
 * Stand-in for the Weibo service's error: a refused sign-in or share.
 */
package com.normedex.sinaweibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
