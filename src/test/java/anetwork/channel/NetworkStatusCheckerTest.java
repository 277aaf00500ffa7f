/*
 * Drives NetworkMonitor through Robolectric shadows: the ActivityManager shadow sets this
 * process's importance, and the ConnectivityManager shadow sets the active network's capabilities
 * or removes it. Each checkStatus call is expected to yield exactly one status string through the
 * Reporter. Those strings collect in a blocking queue. runChecker waits up to ten seconds for the
 * next one, so reports may arrive from another thread. The single test walks through the statuses
 * in order, each step changing only one shadowed input.
 */
package anetwork.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusCheckerTest {

    private Context context;
    private ConnectivityManager cm;
    /**
     * A blocking, thread-safe queue, because reports may be added off the test thread while the
     * test waits in poll.
     */
    private final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private NetworkMonitor monitor;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        monitor = new NetworkMonitor(context, "default", new NetworkMonitor.Reporter() {
            @Override
            public void report(String status) {
                reports.add(status);
            }
        });
    }

    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = context.getPackageName();
        info.importance = importance;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole process list with one entry carrying this process's pid and package
        // name, so that entry alone decides the importance the monitor sees.
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    private void setCapabilities(int... capabilities) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int capability : capabilities) {
            shadowOf(caps).addCapability(capability);
        }
        // Attaches the capabilities to whichever network is active now, replacing those set by the
        // previous call.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private String runChecker() throws InterruptedException {
        monitor.checkStatus();
        // Returns null when no report arrives within 10 s, which then fails the equality check
        // that follows.
        return reports.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void reportsEachStatus() throws Exception {
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        setCapabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertEquals("NETWORK_CONNECTED", runChecker());
        // The monitor's cache is checked right after the first connected check.
        assertEquals(21, monitor.cache.size());

        setCapabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // INTERNET without VALIDATED is reported with the same status string as a validated
        // network that also has CAPTIVE_PORTAL.
        assertEquals("NETWORK_UNAUTHROIZED", runChecker());
        setCapabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        assertEquals("NETWORK_UNAUTHROIZED", runChecker());

        // Removing the active network info makes the monitor report the unconnected status.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NETWORK_UNCONNECTED", runChecker());

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // Cached importance puts the process in the background, and that status replaces any
        // network status.
        assertEquals("BACKGROUND ACTIVITY", runChecker());
        // Confirms that the previous check produced only one report: nothing else arrives within
        // 200 ms.
        assertNull(reports.poll(200, TimeUnit.MILLISECONDS));
    }
}
