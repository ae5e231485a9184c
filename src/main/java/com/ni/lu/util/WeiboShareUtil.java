/*
 * Reads the access token and its expiry from the "sina_token" preferences, puts them on the Weibo
 * instance from getInstance, uploads the text with the picture at picPath, and then shows a
 * success toast.
 */
package com.ni.lu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.normedex.mains.kuaituchakan.R;
import com.normedex.sinaweibo.net.AccessToken;
import com.normedex.sinaweibo.net.Weibo;
import com.normedex.sinaweibo.net.WeiboException;

/**
 * Shares a text and a picture on Weibo with the token stored under "sina_token".
 */
public class WeiboShareUtil {
	public void share2weibo(Context context, String content, String picPath) throws WeiboException {
		SharedPreferences sharedata = context.getSharedPreferences("sina_token", Context.MODE_PRIVATE);
		AccessToken accessToken = new AccessToken(sharedata.getString("access_token", null),
				"YOUR_CONSUMER_SECRET");
		accessToken.setExpiresIn(sharedata.getString("expires_in", null));
		Weibo weibo = Weibo.getInstance();
		weibo.setAccessToken(accessToken);
		// The toast below is reached only when upload returns normally; a WeiboException from it
		// goes to the caller, and no toast is shown.
		weibo.upload(content, picPath);
		Toast.makeText(context, R.string.send_sucess, Toast.LENGTH_SHORT).show();
	}
}
