/*
 * Callback that keeps a StatusHost reference and receives a completion object with a success flag.
 */
package app.analytics.upload;

/**
 * 处理发送状态的回调
 *
 */
class ResponseStatusHandler extends BaseCallback {

	final StatusHost owner;

	ResponseStatusHandler(StatusHost owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete(Object obj, boolean success) {
		if (obj.equals("success")) {
		}
	}

}
