/*
 * Holds one UploadSink, set once at construction and visible package-wide.
 */
package app.analytics.upload;

/**
 * Owns the sink that {@link DispatchTask} and {@link FlushTask} work on.
 */
public class UploadOwner {

	final UploadSink sink;

	public UploadOwner(UploadSink sink) {
		this.sink = sink;
	}
}
