package app.analytics.upload;

import java.io.Serializable;

/**
 * One change of a device id: the id key, the value before (null on the first change) and after,
 * and when it happened.
 */
public class IdChange implements Serializable {
  private static final long serialVersionUID = 1L;
  String key;
  private String oldValue;
  private String newValue;
  private long timestamp;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getOldValue() {
    return oldValue;
  }

  public void setOldValue(String oldValue) {
    this.oldValue = oldValue;
  }

  public String getNewValue() {
    return newValue;
  }

  public void setNewValue(String newValue) {
    this.newValue = newValue;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
