package anetwork.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Watches the device's network for one status key. A {@link NetworkStatusChecker} run reads the
 * status (0 unconnected, 1 connected but not signed in or not validated, 2 connected) and reports
 * it through the {@link Reporter} on a thread of its own; when connected it first samples the
 * status from one pool task per latch count and reports once all samples are in.
 */
public class NetworkMonitor {

    static final int STATUS_UNCONNECTED = 0;
    static final int STATUS_UNAUTHORIZED = 1;
    static final int STATUS_CONNECTED = 2;
    private static final long CHECK_TIMEOUT_S = 10;

    final Context context;
    final String statusKey;
    final Reporter reporter;

    /** The samples of the current connected run, by sample number. */
    volatile ConcurrentHashMap<Integer, Integer> cache = new ConcurrentHashMap<>();

    /** The last status checked for each key. */
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public NetworkMonitor(Context context, String statusKey, Reporter reporter) {
        this.context = context.getApplicationContext();
        this.statusKey = statusKey;
        this.reporter = reporter;
    }

    /** Starts a {@link NetworkStatusChecker} run, which reports the status through the reporter. */
    public void checkStatus() {
        new NetworkStatusChecker(this).start();
    }

    /**
     * Checks the status now and records it under the key; a check that fails or hangs gives the
     * last status recorded for the key (unconnected if none).
     */
    int getNetworkStatus(String key) {
        Integer status;
        try {
            status = (Integer) pool.submit(new ConnectivityChecker(this, context))
                    .get(CHECK_TIMEOUT_S, TimeUnit.SECONDS);
            statuses.put(key, status);
        } catch (Exception e) {
            status = statuses.get(key);
        }
        return status == null ? STATUS_UNCONNECTED : status;
    }

    /** The status of the active network. */
    Integer detectNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return STATUS_UNCONNECTED;
        }
        // A network that asks for a sign-in, or that the system has not validated, is not usable yet.
        if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
                || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return STATUS_UNAUTHORIZED;
        }
        return STATUS_CONNECTED;
    }

    /** Reports on a thread of its own. */
    void reportStatus(Reporter reporter, String message) {
        new StatusReporter(reporter, message).start();
    }

    /**
     * Sends one sampling task per count of the latch to the pool; each puts its sample into the
     * current cache and counts the latch down, also when its check fails.
     */
    void sendTaskToThreadPool(final CountDownLatch latch) {
        final Map<Integer, Integer> samples = cache;
        long count = latch.getCount();
        for (int i = 0; i < count; i++) {
            final int sample = i;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        samples.put(sample, new ConnectivityChecker(NetworkMonitor.this, context).checkConnectivity());
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }
    }

    /** Receives the status messages. */
    public interface Reporter {
        void report(String status);
    }

    /** Waits until every pool task has counted the latch down, then reports the network connected. */
    static class LatchWaiter extends Thread {
        final Reporter reporter;
        final CountDownLatch latch;

        LatchWaiter(Reporter reporter, CountDownLatch latch) {
            this.reporter = reporter;
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
                latch.await();
                reporter.report("NETWORK_CONNECTED");
            } catch (InterruptedException e) {
                interrupt();
            }
        }
    }
}
