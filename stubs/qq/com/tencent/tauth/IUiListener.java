// Stand-in for the QQ sign-in SDK: no real sign-in; the app under Robolectric runs through it.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
