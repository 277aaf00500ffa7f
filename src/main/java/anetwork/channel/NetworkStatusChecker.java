/*
 * Thread that reads the owner's network status and reports on it. In the background only a
 * background message is sent. In the foreground, a connected status resets the owner's cache and
 * hands one latch to both the pool tasks and a LatchWaiter, unauthorized and unconnected statuses
 * are reported, and any other status reports nothing.
 */
package anetwork.channel;

import anet.channel.GlobalAppRuntimeInfo;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

final class NetworkStatusChecker extends Thread {


    final NetworkMonitor owner;


    NetworkStatusChecker(NetworkMonitor owner) {
        this.owner = owner;
    }


    @Override
    public void run() {


        // Read before the foreground check, even when only the background message results.
        int status = owner.getNetworkStatus(owner.statusKey);

        boolean foreground = !GlobalAppRuntimeInfo.isAppBackground();

        if (!foreground) {
            owner.reportStatus(owner.reporter, "BACKGROUND ACTIVITY");

        } else {

            if (status == NetworkMonitor.STATUS_CONNECTED) {
                // A fresh map on each connected run, so no entries carry over.
                owner.cache = new ConcurrentHashMap<>();
                CountDownLatch countDownLatch = new CountDownLatch(
                        21);
                owner.sendTaskToThreadPool(countDownLatch);
                NetworkMonitor.LatchWaiter latchWaiter = new NetworkMonitor.LatchWaiter(
                        owner.reporter, countDownLatch);
                latchWaiter.start();

            } else if (status == NetworkMonitor.STATUS_UNAUTHORIZED) {
                owner.reportStatus(owner.reporter,
                        "NETWORK_UNAUTHROIZED");

            } else if (status == NetworkMonitor.STATUS_UNCONNECTED) {
                owner.reportStatus(owner.reporter,
                        "NETWORK_UNCONNECTED");
            }
        }


    }


}
