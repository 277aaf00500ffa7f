package app.analytics.upload;

import android.os.Process;

/**
 * The id of the user profile the app runs in. A UserHandle hashes to its user id; the owner's
 * profile is 0, which normalizes away, so only a secondary or work profile is recorded.
 */
public class ProfileProvider extends DeviceIdProvider {
  private static final String PROFILE_KEY = "profile";

  public ProfileProvider() {
    super(PROFILE_KEY);
  }

  @Override
  public String fetchId() {
    return String.valueOf(Process.myUserHandle().hashCode());
  }
}
