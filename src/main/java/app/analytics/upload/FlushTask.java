/*
 * Task whose a() empties the owner's sink queue through clearQueue.
 */
package app.analytics.upload;

import com.umeng.analytics.g;

class FlushTask extends g {

	final UploadOwner owner;

	FlushTask(UploadOwner manager) {
		this.owner = manager;
	}

	@Override
	public void a() {
		this.owner.sink.clearQueue();
	}
}
