/*
 * Counts events per classifier in a serializable map of CacheEntry values. track records one
 * occurrence and then notifies the callback with this tracker. merge folds in an entry from
 * elsewhere, combining it with any entry already stored under the same classifier.
 */
package app.analytics.upload;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventTracker implements Serializable {
  private static final long serialVersionUID = 1L;
  private Map<String, CacheEntry> entries;
  
  public EventTracker() {
    entries = new HashMap<>();
  }

  public void track(BaseCallback callback, String eventClassifier) {
    boolean contains = entries.containsKey(eventClassifier);

    if (contains) {
      updateEntry(eventClassifier);
    } else {
      addEntry(eventClassifier);
    }

    callback.onComplete(this, false);
  }

  public Map<String, CacheEntry> getEntries() {
    return entries;
  }

  public void clear() {
    entries.clear();
  }

  public void setEntries(Map<String, CacheEntry> entries) {
    this.entries = entries;
  }

  public boolean contains(String classifier) {
    boolean contains = false;


    // A null or empty classifier is reported as absent, so merge puts such an entry directly,
    // replacing any entry stored under that key.
    if (!TextUtils.isEmpty(classifier)) {
      Iterator<Map.Entry<String,CacheEntry>> iterator = entries.entrySet().iterator();
      while (iterator.hasNext()) {
        String key = iterator.next().getKey();

        if (key.equals(classifier)) {
          contains = true;
          break;
        }
      }
    }

    return contains;
  }



  private void addEntry(String classifier) {
    long timestamp = System.currentTimeMillis();
    // New entries are built with the current time and an initial value of 1.
    CacheEntry cacheEntry = new CacheEntry(classifier, timestamp, 1L);
    entries.put(classifier, cacheEntry);
  }

  private void updateEntry(String classifier) {
    CacheEntry updateCacheEntry = entries.get(classifier).increment();
    // Storing the returned entry keeps the map correct whether increment changes the entry in
    // place or returns a new object.
    entries.put(classifier, updateCacheEntry);
  }

  public void merge(CacheEntry entry) {
    boolean contains = contains(entry.getClassifier());

    if (contains) {
      mergeEntry(entry);
    } else {
      entries.put(entry.getClassifier(), entry);
    }
  }

  private void mergeEntry(CacheEntry entry) {
    String classifier = entry.getClassifier();
    CacheEntry updateCacheEntry = entries.get(classifier).merge(entry);
    entries.put(classifier, updateCacheEntry);
  }
}
