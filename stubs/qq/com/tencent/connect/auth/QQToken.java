// Stand-in for the QQ sign-in SDK: no real sign-in; the app under Robolectric runs through it.
package com.tencent.connect.auth;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class QQToken {
	// Session state per app id, shared by every Tencent, QQAuth and UserInfo of this process.
	private static final Map<String, Boolean> SESSIONS = new HashMap<String, Boolean>();
	private static String processOpenId;

	private final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	// Made up on first use (32 upper-case hex chars) and the same for the rest of the process.
	public String getOpenId() {
		synchronized (SESSIONS) {
			if (processOpenId == null) {
				byte[] bytes = new byte[16];
				new SecureRandom().nextBytes(bytes);
				StringBuilder sb = new StringBuilder(32);
				for (byte b : bytes) {
					sb.append(String.format("%02X", b & 0xff));
				}
				processOpenId = sb.toString();
			}
			return processOpenId;
		}
	}

	public boolean isSessionValid() {
		synchronized (SESSIONS) {
			return Boolean.TRUE.equals(SESSIONS.get(appId));
		}
	}

	public void setSessionValid(boolean valid) {
		synchronized (SESSIONS) {
			if (valid) {
				SESSIONS.put(appId, Boolean.TRUE);
			} else {
				SESSIONS.remove(appId);
			}
		}
	}
}
