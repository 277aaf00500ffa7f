package app.analytics.upload;

import java.io.Serializable;

/**
 * How often an event classifier was seen and when it was last seen. Immutable: increment and merge
 * return a new entry.
 */
public class CacheEntry implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String classifier;
  private final long timestamp;
  private final long count;

  public CacheEntry(String classifier, long timestamp, long count) {
    this.classifier = classifier;
    this.timestamp = timestamp;
    this.count = count;
  }

  public String getClassifier() {
    return classifier;
  }

  public long getCount() {
    return count;
  }

  /** One more occurrence, seen now. */
  public CacheEntry increment() {
    return new CacheEntry(classifier, System.currentTimeMillis(), count + 1);
  }

  /** Both entries' occurrences, last seen at the later of the two times. */
  public CacheEntry merge(CacheEntry other) {
    return new CacheEntry(classifier, Math.max(timestamp, other.timestamp), count + other.count);
  }
}
