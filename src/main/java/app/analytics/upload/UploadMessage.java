/*
 * Extends av with a serializable Body of upload fields; every constructor call raises the static
 * counter.
 */
package app.analytics.upload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import u.aly.av;

/**
 * One log message: the served Umeng entry (its header and body, which com.umeng.analytics.h
 * serializes) plus the upload body that {@link UploadPolicy} trims and {@link LogUploader} fills.
 */
public class UploadMessage extends av {
	/**
	 * Fixed so instances serialized before a compatible change to the class still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** Messages built since the server last took an upload; LogUploader sets it back to 0. */
	public static int counter;

	/**
	 * Each message gets its own Body; its fields start null except records.
	 */
	public Body body = new Body();

	public UploadMessage() {
		counter++;
	}

	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;
		/** Base64 of the encoded id snapshot. */
		public String data;
		public List<String> details;
		public String summary;
		public List<String> attachments;
		public Map<String, String> extras;
		/**
		 * Starts empty rather than null, so records can be added without a check.
		 */
		public List<Record> records = new ArrayList<>();
	}

	/** A signed time window the message covers. */
	public static class Record implements Serializable {
		private static final long serialVersionUID = 1L;
		public String signature;
		public long startTime;
		public long expireTime;
		public long duration;
	}
}
