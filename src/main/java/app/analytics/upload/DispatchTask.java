/*
 * Task whose a() passes the stored LogEntry to the owner's sink through startWith.
 */
package app.analytics.upload;

import com.umeng.analytics.g;

class DispatchTask extends g {

	final UploadOwner owner;
	final LogEntry info;

	DispatchTask(UploadOwner manager, LogEntry info) {
		this.owner = manager;
		this.info = info;
	}
	@Override
	public void a() {
		owner.sink.startWith(info);
	}
}
