// Stand-in for the QQ sign-in SDK: no real sign-in; the app under Robolectric runs through it.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final QQToken token;

	private QQAuth(String appId) {
		token = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context ctx) {
		return new QQAuth(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context ctx) {
		token.setSessionValid(false);
	}

	public QQToken getQQToken() {
		return token;
	}
}
