package app.analytics.upload;

/**
 * Interface used for tracking in application analytics.
 */
public interface UploadSink {

	/** Enqueue an entry to be sent. */
	public void enqueue(LogEntry message);

	public void start();
	
	/** Clear sent queue */
	public void clearQueue();
	
	/** Dispatch an entry. */
	public void startWith(LogEntry message);
	
	/**
	 * FlushTask calls clearQueue, not this method.
	 */
	public void flushPending();

}
