package app.analytics.upload;

/**
 * The owner that a {@link ResponseStatusHandler} reports send status for.
 */
public interface StatusHost {
}
