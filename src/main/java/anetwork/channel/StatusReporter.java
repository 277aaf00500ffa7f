package anetwork.channel;

/**
 * Runs owner.report(message) on its own thread, so the caller does not block on reporting.
 */
final class StatusReporter extends Thread {


    final NetworkMonitor.Reporter owner;
    final String message;


    StatusReporter(NetworkMonitor.Reporter owner, String message) {
        this.owner = owner;
        this.message = message;

    }


    /**
     * Only start() gives a separate thread; calling run() directly reports on the caller's thread.
     */
    @Override
    public void run() {
        owner.report(message);

    }


}
