package app.analytics.upload;

import java.util.List;
import java.util.Map;

/**
 * What a provider reloads from: the device values by id key and the recorded id changes.
 */
public interface IdSnapshot {

  public Map<String, DeviceValue> getIds();

  public List<IdChange> getIdChanges();
}
