package app.analytics.upload;

import java.io.Serializable;

/**
 * The current value of one device id, when it last changed and how often it has changed.
 */
public class DeviceValue implements Serializable {
  private static final long serialVersionUID = 1L;
  private String value;
  private long timestamp;
  private int changeCount;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public int getChangeCount() {
    return changeCount;
  }

  public void setChangeCount(int changeCount) {
    this.changeCount = changeCount;
  }
}
