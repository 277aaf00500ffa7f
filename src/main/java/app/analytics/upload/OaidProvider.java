package app.analytics.upload;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The open anonymous device id (OAID) from the system's id provider (com.android.id.impl, as MIUI
 * ships it). Null on systems without it.
 */
public class OaidProvider extends DeviceIdProvider {
  private static final String OAID_KEY = "oaid";
  private static final String ID_PROVIDER_CLASS = "com.android.id.impl.IdProviderImpl";
  private Context context;

  public OaidProvider(Context context) {
    super(OAID_KEY);
    this.context = context;
  }

  @Override
  public String fetchId() {
    try {
      Class<?> providerClass = Class.forName(ID_PROVIDER_CLASS);
      Object provider = providerClass.getConstructor().newInstance();
      Method getOaid = providerClass.getMethod("getOAID", Context.class);
      return (String) getOaid.invoke(provider, context);
    } catch (Exception e) {
      return null;
    }
  }
}
