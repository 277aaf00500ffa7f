package anetwork.channel;

/**
 * Runs reporter.report(message) on its own thread, so the caller does not block on reporting.
 */
final class StatusReporter extends Thread {


    final NetworkMonitor.Reporter reporter;
    final String message;


    StatusReporter(NetworkMonitor.Reporter reporter, String message) {
        this.reporter = reporter;
        this.message = message;

    }


    /**
     * Only start() gives a separate thread; calling run() directly reports on the caller's thread.
     */
    @Override
    public void run() {
        reporter.report(message);

    }


}
