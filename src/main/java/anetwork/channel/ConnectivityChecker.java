/*
 * Callable whose result is the stored monitor's detectNetworkStatus for the stored Context.
 */
package anetwork.channel;

import android.content.Context;

import java.util.concurrent.Callable;

class ConnectivityChecker implements
        Callable {


    final NetworkMonitor monitor;
    final Context context;


    ConnectivityChecker(NetworkMonitor monitor, Context context) {
        this.monitor = monitor;
        this.context = context;

    }


    @Override
    public Object call() {
        // Delegates, so the same status can also be read typed as Integer without a cast.
        return checkConnectivity();
    }

    public Integer checkConnectivity() {
        return monitor.detectNetworkStatus(context);

    }
}
