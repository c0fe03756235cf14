// Stand-in for the QQ sign-in SDK: no real sign-in; the app under Robolectric runs through it.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context ctx, QQToken token) {
		this.token = token;
	}

	// Answers the listener before returning: a made-up profile, or an error when not logged in.
	public void getUserInfo(IUiListener listener) {
		if (listener == null) {
			return;
		}
		if (token == null || !token.isSessionValid()) {
			listener.onError(new UiError(-1, "not logged in", "session not valid"));
			return;
		}
		String openId = token.getOpenId();
		// Nothing serves these URLs, so loading them gives no picture.
		String logo = "http://localhost/qqlogo/" + openId + "/";
		JSONObject response = new JSONObject();
		try {
			response.put("nickname", "QQ用户" + openId.substring(0, 6));
			response.put("figureurl", logo + "30");
			response.put("figureurl_qq_1", logo + "40");
			response.put("figureurl_qq_2", logo + "100");
		} catch (JSONException e) {
			listener.onError(new UiError(-1, "user info failed", e.toString()));
			return;
		}
		listener.onComplete(response);
	}
}
