package app.analytics.upload;

import android.content.Context;

/**
 * Upload policy that trims outgoing messages according to the configured mode.
 */
public class UploadPolicy implements ResponseListener {

    // Available upload modes
    private static final int MODE_OFF = 0;
    /**
     * Modes are ordered from MODE_OFF to MODE_MAX; setMode accepts only values in that range, so a
     * new mode must lie between them.
     */
    private static final int MODE_FREQUENT = 1;
    private static final int MODE_NORMAL = 2;
    private static final int MODE_MAX = 3;

    // Limitation of upload intervals
    private static final long INTERVAL_FREQUENT_MS = 4 * 3600 * 1000L;
    private static final long INTERVAL_NORMAL_MS = 8 * 3600 * 1000L;
    private static final long INTERVAL_RARE_MS = 24 * 3600 * 1000L;

    private static UploadPolicy instance = null;

    private int mode = MODE_OFF;
    /**
     * 6 * 10 * 1000 = 60,000 ms, one minute.
     */
    private final long timeoutMs = 6 * 10 * 1000L; // in the units of mill
    // seconds

    private UploadPolicy() {
        /*
         * Nothing to do
         */
    }

    /**
     * Singleton.
     */
    public static synchronized UploadPolicy getInstance(Context context) {
        if (null == instance) {
            instance = new UploadPolicy();
            // Configuration is read only on first creation; later changes arrive through onResult.
            MessageQueue.ConfigReader reader = MessageQueue.getInstance(context)
                    .getConfigReader();
            // An out-of-range value is ignored by setMode, so the policy then stays off.
            int mode = reader.getUploadMode(MODE_OFF);
            instance.setMode(mode);
        }
        return instance;
    }

    /**
     * Apply this policy to the give message.
     */
    public void applyPolicy(UploadMessage message, Context context) {
        // MODE_OFF and any other value leave the message untouched.
        if (mode == MODE_FREQUENT) {
            // frequent upload
            message.body.details = null;
            message.body.summary = null;
            message.body.attachments = null;
            message.body.extras = null;
        } else if (mode == MODE_NORMAL) {
            // only one record
            message.body.records.clear();
            message.body.records.add(createRecord(context));
            message.body.details = null;
            message.body.summary = null;
            message.body.attachments = null;
            message.body.extras = null;
        } else if (mode == MODE_MAX) {
            // no record
            message.body.records = null;
            message.body.details = null;
            message.body.summary = null;
            message.body.attachments = null;
            message.body.extras = null;
        }
    }

    /**
     * Generate a record with timeout.
     */
    public UploadMessage.Record createRecord(Context context) {
        UploadMessage.Record record = new UploadMessage.Record();
        record.signature = AppSignature.getSignature(context);
        record.startTime = System.currentTimeMillis();
        record.expireTime = record.startTime + timeoutMs;
        // Fixed at one minute, separate from timeoutMs.
        record.duration = 60 * 1000L;
        return record;
    }

    /**
     * Get the interval limitation of this upload mode.
     */
    public long getIntervalMs() {
        long delay;
        switch (mode) {
            case MODE_FREQUENT: {
                delay = INTERVAL_FREQUENT_MS;
                break;
            }
            case MODE_NORMAL: {
                delay = INTERVAL_NORMAL_MS;
                break;
            }
            case MODE_MAX: {
                delay = INTERVAL_RARE_MS;
                break;
            }
            default: {
                // MODE_OFF has no interval limit.
                delay = 0L;
                break;
            }
        }
        return delay;
    }

    /**
     * Return the delay before uploading; zero when the policy is off.
     * 
     * @return A delay time.
     */
    public long getDelayMs() {
        // 5 * 60 * 1000 = 300,000 ms, five minutes.
        return mode == MODE_OFF ? 0L : 5 * 60 * 1000L;
    }

    /**
     * Set the upload mode; values out of range are ignored.
     */
    public void setMode(int mode) {
        // An out-of-range value keeps the previous mode.
        if (mode < MODE_OFF || mode > MODE_MAX) {
            return;
        }
        this.mode = mode;
    }

    /**
     * Check if this policy enabling the upload.
     */
    public boolean isEnabled() {
        return mode != MODE_OFF;
    }

    @Override
    public void onResult(MessageQueue.ConfigReader reader) {
        // MODE_OFF is passed as the fallback, as at first creation.
        int mode = reader.getUploadMode(MODE_OFF);
        this.setMode(mode);
    }

}
