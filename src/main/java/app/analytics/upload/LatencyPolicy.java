package app.analytics.upload;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

/**
 * Latency execution policy.
 * 
 * <p>
 * Decides when the cached state is old enough to be refreshed, based on the
 * configured age limit and latency window.
 * </p>
 */
public class LatencyPolicy implements ResponseListener {

    /**
     * 15 days is 1,296,000,000 ms; the product is computed as int but stays below
     * Integer.MAX_VALUE.
     */
    private final long MAX_AGE_MS = 15 * 24 * 3600 * 1000;
    /**
     * 36 h is 129,600,000 ms, the lower age bound for a refresh.
     */
    private final long MIN_AGE_MS = 36 * 3600 * 1000L;
    /**
     * 1,800,000 ms, thirty minutes, the upper bound accepted from AnalyticsConfig.sLatentWindow.
     */
    private final int MAX_LATENCY_MS = 30 * 60 * 1000;
    private final int DEFAULT_LATENCY_MS = 10 * 1000;

    private Context appContext;
    private ResultListener source;
    private com.umeng.analytics.h profileStore;

    private static LatencyPolicy instance = null;

    /*
     * Cache parameters
     */
    private long ageLimitMs = MAX_AGE_MS;
    private int latencyMs = DEFAULT_LATENCY_MS;
    private long hash = 0;
    private long elapsedMs = 0;

    private LatencyPolicy(Context context, ResultListener source) {
        appContext = context;
        profileStore = com.umeng.analytics.h.a(context);
        this.source = source;
    }

    /**
     * Singleton.
     * 
     * @return Single {@link LatencyPolicy}
     */
    public static synchronized LatencyPolicy getInstance(Context ctx,
            ResultListener source) {
        if (null == instance) {
            instance = new LatencyPolicy(ctx, source);
            MessageQueue que = MessageQueue.getInstance(ctx);
            // The initial configuration goes through the same path as later updates.
            instance.onResult(que.getConfigReader());
        }
        return instance;
    }

    /**
     * Refresh the cache if necessary.
     * 
     * @return True if the cache has been refreshed.
     */
    public boolean refresh() {
        boolean ret = false;
        // When either check blocks, false is returned and the cached hash and age are kept.
        if (!profileStore.i() && !source.isBusy()) {
            long age = System.currentTimeMillis()
                    - source.getLastTimestamp();
            // Above the limit a new hash is computed; between MIN_AGE_MS and the limit the hash is
            // reset to 0.
            if (age > ageLimitMs) {
                String secret = Encryptor.getKey(appContext);
                hash = com.umeng.analytics.b.a(latencyMs, secret);
                elapsedMs = age;
                ret = true;
            } else if (age > MIN_AGE_MS) {
                hash = 0;
                elapsedMs = age;
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Get the cached hash value.
     */
    public long getHash() {
        return hash;
    }

    /**
     * Get the cached age value.
     */
    public long getElapsedMs() {
        return elapsedMs;
    }

    /**
     * Reads the age limit and the latency window from the configuration.
     */
    @Override
    public void onResult(MessageQueue.ConfigReader reader) {
        ageLimitMs = reader.getMaxAge(MAX_AGE_MS);
        int latencyMs = reader.getLatentWindow(0);
        // 0 means not configured: use the static window if it is in (0, 1,800,000], else 10,000
        // ms. A nonzero configured value is used without a range check.
        if (0 == latencyMs) {
            if (AnalyticsConfig.sLatentWindow > 0
                    && AnalyticsConfig.sLatentWindow <= MAX_LATENCY_MS) {
                this.latencyMs = AnalyticsConfig.sLatentWindow;
            } else {
                this.latencyMs = DEFAULT_LATENCY_MS;
            }
        } else {
            this.latencyMs = latencyMs;
        }
    }
}
