package app.analytics.upload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The id snapshot that LocalStorage caches in umeng_it.cache and LogUploader sends: the values by
 * id key and the id changes not yet sent.
 */
public class Payload implements IdSnapshot {
  private Map<String, DeviceValue> ids = new HashMap<>();
  private List<IdChange> idChanges;

  @Override
  public Map<String, DeviceValue> getIds() {
    return ids;
  }

  public void setDeviceValues(Map<String, DeviceValue> ids) {
    this.ids = ids;
  }

  @Override
  public List<IdChange> getIdChanges() {
    return idChanges;
  }

  public void setIdChanges(List<IdChange> idChanges) {
    this.idChanges = idChanges;
  }

  /**
   * The snapshot is dirty while it holds id changes; marking it clean (once they are sent) drops
   * them.
   */
  public void setDirty(boolean dirty) {
    if (!dirty) {
      this.idChanges = null;
    }
  }
}
