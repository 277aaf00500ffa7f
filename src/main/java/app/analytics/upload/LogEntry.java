package app.analytics.upload;

/**
 * An entry that an {@link UploadSink} queues and dispatches; the sink knows its concrete type.
 */
public interface LogEntry {
}
