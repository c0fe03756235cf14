// Stand-in for the QQ sign-in SDK: no real sign-in; the app under Robolectric runs through it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context ctx) {
		return new Tencent(appId);
	}

	// Logs in at once (no QQ app, no dialog) and answers the listener before returning.
	public void loginWithOEM(Activity activity, String scope, IUiListener listener,
			String registerChannel, String installChannel, String businessId) {
		token.setSessionValid(true);
		if (listener == null) {
			return;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("openid", token.getOpenId());
		} catch (JSONException e) {
			listener.onError(new UiError(-1, "login failed", e.toString()));
			return;
		}
		listener.onComplete(response);
	}
}
