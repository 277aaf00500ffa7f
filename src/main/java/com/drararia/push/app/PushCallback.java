/*
 * Receives the result of an app-detail request: success or failure.
 */
package com.drararia.push.app;

public interface PushCallback {

	void onRequestSucceeded(int code, Object result);

	void onRequestFailed(int code, String msg);
}
