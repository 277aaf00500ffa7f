/*
 * Sends log data. flush either sends the message set through setMessage or, when none is set,
 * hands an UploadCallback to the h scheduling chain. Sending a message refreshes local storage and
 * Base64-encodes its snapshot into the message body. It then serializes the message, wraps it in
 * an envelope and sends it through the session helper. The reply then decides whether the bytes
 * are kept, stored data is cleared and the listener notified, or only onDone is called.
 */
package app.analytics.upload;

import android.content.Context;
import android.util.Base64;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.b;
import com.umeng.analytics.h;

/**
 * 负责log数据的编码、发送。 
 */
public class LogUploader {

	/**
	 * Outcome codes used in flushPending: RESULT_SAVE keeps the bytes, RESULT_CLEAR clears stored
	 * data, and RESULT_RETRY only reports done.
	 */
	private static final int RESULT_CLEAR = 2;

	private final int state;
	private static final int RESULT_RETRY = 3;

	private static final int RESULT_SAVE = 1;

	private LocalStorage storage;
	private MessageQueue queue;
	boolean cacheDisabled;
	private UploadMessage pendingMessage;
	private boolean encrypted = false;
	ResultListener listener;

	/**
	 * Static, so each new instance replaces the context used by every instance.
	 */
	private static Context appContext;

	/**
	 * 构造函数
	 */
	public LogUploader(Context context, ResultListener listener) {
		this.state = 1;
		storage = LocalStorage.getInstance(context);
		queue = MessageQueue.getInstance(context);
		appContext = context;
		this.listener = listener;
		sessionHelper = new SessionHelper(context);
		sessionHelper.setListener(this.listener);
	}

	/**
	 * 设置消息发送对象
	 * 
	 * @param message
	 *            ，消息对象
	 */
	public void setMessage(UploadMessage message) {
		this.pendingMessage = message;
	}

	/**
	 * 是否加密
	 * 
	 * @param encrypted
	 */
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * 是否禁止消息持久化
	 * 
	 * @param disabled
	 *            true，禁止消息持久化
	 */
	public void setCacheDisabled(boolean disabled) {
		this.cacheDisabled = disabled;
	}

	/**
	 * 添加消息发送后，对返回结果进行监听的回调接口
	 */
	public void addResponseListener(ResponseListener listener) {
		queue.addResponseListener(listener);
	}

	/**
	 * 发送消息， 如果pendingMessage，则直接发送pendingMessage
	 * 如果pendingMessage不存在，则从缓存取消息发送
	 */
	public void flush() {
		if (pendingMessage != null) {
			flushPending();
		} else {
			scheduleUpload();
		}

	}

	SessionHelper sessionHelper;
	
	private void scheduleUpload() {
		h.a(appContext).j().a(new UploadCallback(this));
	}

	private void flushPending() {
		storage.refresh();

		UploadMessage message = pendingMessage;
		
		// If the snapshot or the encoding throws, the exception is logged and the message goes out
		// without new body data.
		try{
			Payload payload = storage.getSnapshot();		
			byte[] packetBytes = new PayloadEncoder().encode(payload);
			
			message.body.data = Base64.encodeToString(packetBytes, Base64.DEFAULT);
		}catch(Exception e){
			Logger.log(e);
		}		
		
		
		byte[] messageBytes = h.a(appContext).b(message);

		// When b.a returns true for these bytes, the send stops here.
		if (b.a(appContext, messageBytes)) {
			return;
		}

		if (null == messageBytes) {
			Logger.log("message is null");
			return;
		}

		Encryptor envelope = null;
		if (encrypted == false) {
			envelope = Encryptor.encrypt(appContext, AnalyticsConfig.getAppkey(appContext),
					messageBytes);
		} else {
			envelope = Encryptor.encryptRaw(appContext, AnalyticsConfig.getAppkey(appContext),
					messageBytes);
		}

		byte[] bytes = envelope.toBytes();

		h.a(appContext).h();
		byte[] response = sessionHelper.handle(bytes);

		// A null reply counts as RESULT_SAVE. Otherwise status 1 gives RESULT_CLEAR and any other
		// status gives RESULT_RETRY.
		int stateResponse = response == null ? RESULT_SAVE : parseResponse(response);

		switch (stateResponse) {
		case RESULT_SAVE:
			// With cacheDisabled set, the enveloped bytes of an unanswered send are dropped.
			if(!cacheDisabled){
				h.a(appContext).a(bytes);
			}
			break;
		// After a successful send, onClear runs only if the listener allows it. Pending storage is
		// cleared and onDone is called before the message counter resets to 0.
		case RESULT_CLEAR:
			if(listener.canClear()){
				listener.onClear();
			}
			storage.clearPending();
			listener.onDone();
			UploadMessage.counter = 0;
			break;
		case RESULT_RETRY:
			listener.onDone();
			break;
		default:
			break;

		}
	}

	/**
	 * 处理结果
	 * @param bytes，服务器返回结果(byte)
	 */
	private int parseResponse(byte[] bytes) {
		Response response = new Response();
		ResponseParser parser = new ResponseParser(new ParserFactory.DefaultFactory());
		try {
			parser.parse(response, bytes);
			// On status 1 the response data is added to the queue before the queue's pending
			// entries are cleared.
			if(response.status == 1){
				queue.add(response.getData());
				queue.clearPending();
			}
			Logger.info("send log:"+response.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The status is read after the try, so a parse exception still yields a result from
		// whatever status was set.
		if (response.status == 1)
			return RESULT_CLEAR;
		return RESULT_RETRY;
	}

}
