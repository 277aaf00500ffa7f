/*
 * Tracks one device identifier under a fixed key: a subclass supplies the raw value through
 * fetchId, and refresh stores it only when it normalizes to a non-null value that differs from the
 * stored one. Each stored change bumps a change count and is appended to a history capped at ten
 * entries. loadFrom restores the record and history from a snapshot.
 */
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

  public boolean isValid() {
    // A missing record counts as valid, and the record stops being valid once it holds its 21st
    // change.
    return record == null || record.getChangeCount() <= MAX_VALID_COUNT;
  }
  
  private boolean updateId() {
    String oldValue = null;

    if (record != null) oldValue = record.getValue();

    int changeCount = 0;

    if (record != null) changeCount = record.getChangeCount();

    String newValue = normalize(fetchId());

    // A raw id that normalizes to null (null, blank, "0" or any case of "unknown") leaves the
    // record, count and history untouched and returns false.
    if (newValue != null && !newValue.equals(oldValue)) {
      if (record == null) {
        record = new DeviceValue();
      }
      record.setValue(newValue);
      record.setTimestamp(System.currentTimeMillis());
      // The count is read before the fetch, so the first change stores 1 and the 21st stores 21.
      record.setChangeCount(++changeCount);
      
      //add to history
      IdChange idChange = new IdChange();
      idChange.setKey(idKey);
      idChange.setNewValue(newValue);
      idChange.setOldValue(oldValue);
      idChange.setTimestamp(record.getTimestamp());
      
      if (history == null) {
        history = new ArrayList<>(2);
      }
      
      history.add(idChange);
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
      String trimmed = s.trim();
      int length = trimmed.length();
      if (length == 0 || "0".equals(trimmed)) {
        return null;
      }
      // Example: "  Unknown " trims to "Unknown", matches case-insensitively and yields null,
      // while " abc " yields "abc".
      if ("unknown".equals(trimmed.toLowerCase(Locale.US))) {
        return null;
      }
      return trimmed;
    }
    return null;
  }

  public void loadFrom(IdSnapshot model) {
    Map<String, DeviceValue> ids = model.getIds();
    // Replaces the current record, with null when the snapshot has no entry for this key.
    record = ids.get(idKey);

  
    // list of id changes
    List<IdChange> changes = model.getIdChanges();

    if (changes != null && changes.size() > 0) {
      if (history == null) {
        history = new ArrayList<>();
      }
      for (IdChange change: changes) {
        // Matching changes are appended to any existing history without the ten-entry cap that
        // updateId applies.
        if (idKey.equals(change.key)) {
          history.add(change);
        }
      }
    }
  }
}
