package app.analytics.upload;

/**
 * 通过 {@link LogUploader#addResponseListener(ResponseListener)} 注册到消息队列的回调接口。
 */
public interface ResponseListener {

	/**
	 * Registration goes to the MessageQueue from getInstance(context), not to the uploader.
	 */
	public void onResult(MessageQueue.ConfigReader response);
}
