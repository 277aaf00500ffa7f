package app.analytics.upload;

/**
 * Told when a piece of work is done: the object it produced or concerns, and whether it succeeded.
 */
public abstract class BaseCallback {

  public abstract void onComplete(Object obj, boolean success);
}
