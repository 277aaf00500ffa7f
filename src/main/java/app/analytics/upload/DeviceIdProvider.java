package app.analytics.upload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class DeviceIdProvider {
  
  private final int MAX_HISTORY = 10;
  private final int MAX_VALID_COUNT = 20;

  private final String idKey;
  
  private DeviceValue record;
  
  private List<IdChange> history;

  public DeviceIdProvider(String idKey) {
    this.idKey = idKey;
  }

  public boolean refresh() {
    return updateId();
  }

  public String getIdKey() {
    return idKey;
  }

  public boolean isStale() {
    return record == null || record.getChangeCount() <= MAX_VALID_COUNT;
  }
  
  private boolean updateId() {
    String rr = null;

    if (record != null) rr = record.getValue();

    int i = 0;

    if (record != null) i = record.getChangeCount();

    String ss = normalize(fetchId());

    // Only a normalized, non-null value that differs from the stored one counts as a change.
    // Otherwise nothing is modified and false is returned.
    if (ss != null && !ss.equals(rr)) {
      if (record == null) {
        record = new DeviceValue();
      }
      record.setValue(ss);
      record.setTimestamp(System.currentTimeMillis());
      record.setChangeCount(++i);
      
      //add to history
      IdChange idChange = new IdChange();
      idChange.setKey(idKey);
      idChange.setNewValue(ss);
      // On the first change there is no prior record, so the old value is null.
      idChange.setOldValue(rr);
      idChange.setTimestamp(record.getTimestamp());
      
      if (history == null) {
        history = new ArrayList<>(2);
      }
      
      history.add(idChange);
      // Keeps at most MAX_HISTORY changes, dropping the oldest first.
      if (history.size() > MAX_HISTORY) {
        history.remove(0);
      }
      return true;
    } else {
      return false;
    }
  }
  
  public abstract String fetchId();

  

  public DeviceValue getRecord() {
    return record;
  }

  public void setRecord(DeviceValue record) {
    this.record = record;
  }

  public List<IdChange> getHistory() {
    return history;
  }

  public void setHistory(List<IdChange> history) {
    this.history = history;
  }

  public String normalize(String s) {
    if (s != null) {
      String ss = s.trim();
      int length = ss.length();
      if (length == 0 || "0".equals(ss)) {
        return null;
      }
      // Locale.US keeps lowercasing independent of the device locale.
      if ("unknown".equals(ss.toLowerCase(Locale.US))) {
        return null;
      }
      return ss;
    }
    return null;
  }

  public void loadFrom(IdSnapshot model) {
    Map<String, DeviceValue> ids = model.getIds();
    DeviceValue dr = ids.get(idKey);
    // Replaces the record with the snapshot's entry for this key, which may be null.
    record = dr;

  
    // list of id changes
    List<IdChange> records = model.getIdChanges();

    if (records != null && records.size() > 0) {
      if (history == null) {
        history = new ArrayList<>();
      }
      for (IdChange a: records) {
        if (idKey.equals(a.key)) {
          // Appended to any existing history without trimming to MAX_HISTORY.
          history.add(a);
        }
      }
    }
  }
}
