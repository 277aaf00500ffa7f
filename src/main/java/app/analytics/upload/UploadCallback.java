/*
 * Implements h.b to push cached envelope files through the uploader's SessionHelper one at a time,
 * counting replies per pass: a resets the count, b reads and sends one file, and c calls the
 * owner's onDone when any reply came.
 */
package app.analytics.upload;

import com.umeng.analytics.h;

import java.io.File;
import java.io.FileInputStream;

/**
 * Sends the envelopes that com.umeng.analytics.h keeps in its cache folder, one file at a time,
 * through the uploader's session. A file the server answered for is deleted by h; a file without
 * an answer stays for the next pass.
 */
class UploadCallback implements h.b {

	private final LogUploader uploader;
	private int answered;

	UploadCallback(LogUploader uploader) {
		this.uploader = uploader;
	}

	/** A pass over the cache folder begins. */
	@Override
	public void a(File folder) {
		// Reset at the start of each pass so c reports on this pass only.
		answered = 0;
	}

	/** Sends one cached envelope; true when the server answered, so that h deletes it. */
	@Override
	public boolean b(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] envelope = FileUtils.readAll(in);
			// null covers offline, busy and no reply alike; all of them return false.
			if (uploader.sessionHelper.handle(envelope) == null) {
				return false;
			}
			answered++;
			return true;
		} catch (Exception e) {
			Logger.log(e);
			return false;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	/** The pass is over: the owner hears of it when the server answered for any file. */
	@Override
	public void c(File folder) {
		if (answered > 0) {
			uploader.listener.onDone();
		}
	}
}
