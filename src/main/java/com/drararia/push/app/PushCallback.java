package com.drararia.push.app;

/**
 * Code is the HTTP status, or 500 when input is rejected.
 */
public interface PushCallback {

	void onSuccess(int code, Object result);

	void onError(int code, String msg);
}
