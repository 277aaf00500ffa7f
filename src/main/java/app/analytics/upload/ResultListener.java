package app.analytics.upload;

/**
 * The owner of an upload: told how a send ended, and asked whether it is busy and when it last
 * sent.
 */
public interface ResultListener {

	/** Whether the data just sent may be cleared. */
	public boolean canClear();

	/** The server took the data: clear it. */
	public void onClear();

	/** The server answered (whether or not it took the data). */
	public void onDone();

	/** True while the owner is sending or collecting, so no other send should start. */
	public boolean isBusy();

	/** When the owner last sent, in ms. */
	public long getLastTimestamp();
}
