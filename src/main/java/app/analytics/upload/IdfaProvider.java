/*
 * Supplies the advertising id under the "idfa" key; a null id becomes an empty string, which the
 * base class's normalize turns into null.
 */
package app.analytics.upload;

import android.content.Context;

public class IdfaProvider extends DeviceIdProvider {
  private Context context;
  private static final String IDFA_KEY = "idfa";

  public IdfaProvider(Context context) {
    super(IDFA_KEY);
    this.context = context;
  }

  @Override
  public String fetchId() {
    String id = AdIdHelper.getAdvertisingId(context);
    if (id == null) id = "";

    return id;
  }

}
