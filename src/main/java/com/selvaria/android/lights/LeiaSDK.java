package com.selvaria.android.lights;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class LeiaSDK {

  /**
   * Holds a manager only after a lookup succeeds; null results are not cached, so a failed lookup
   * is retried on the next call.
   */
  private static LeiaDisplayManager sLeiaDisplayManager;

  private static final String TAG = "LeiaSDK";

  private LeiaSDK() {
    // prevents instances of this class
  }

  private static LeiaDisplayManager getV2DisplayManager(Context context) {
    LeiaDisplayManager leiaDisplayManager;
    // Any RuntimeException, whether from the version probe, the constructor or the sanity check,
    // counts as the platform being absent.
    try {

      // see if there's an API that we can call into; detects if we're running on the Leia device
      if (getPlatformVersion().equals("2.0")) {
        leiaDisplayManager =
            new LeiaDisplayManagerV2Impl(new LeiaLightsManager(context));
        sanityCheckApis(leiaDisplayManager);
      } else {
        leiaDisplayManager = null;
      }
    } catch (RuntimeException e) {
      Log.i(TAG, " V2 platform APIs not available.");

      // an exception here means the V2 platform APIs are not available
      leiaDisplayManager = null;
    }
    return leiaDisplayManager;
  }

  private static LeiaDisplayManager getV3DisplayManager(Context context) {
    LeiaDisplayManager leiaDisplayManager;
    try {

      // see if there's an API that we can call into; detects if we're running on the Leia device
      if (getPlatformVersion().equals("3.0")) {
        leiaDisplayManager =
            new LeiaDisplayManagerV3Impl(new LeiaLightsManager(context));
        sanityCheckApis(leiaDisplayManager);
      } else {
        leiaDisplayManager = null;
      }
    } catch (RuntimeException e) {
      Log.i(TAG, "V3 platform APIs not available.");

      // an exception here means the V3 platform APIs are not available
      leiaDisplayManager = null;
    }
    return leiaDisplayManager;
  }

  private static LeiaDisplayManager getV4DisplayManager(Context context) {
    LeiaDisplayManager leiaDisplayManager;
    // V4 and V5 have no version check; whether the platform exists is decided only by whether the
    // constructor throws.
    try {
      // see if there's an API that we can call into; detects if we're running on the Leia device
      LeiaLightsManagerV4 leiaLightsManager =
          new LeiaLightsManagerV4(context);
      leiaDisplayManager = new LeiaDisplayManagerV4Impl(leiaLightsManager);
      sanityCheckApis(leiaDisplayManager);
    } catch (RuntimeException e) {
      Log.i(TAG, "V4 platform APIs not available.");

      // an exception here means the V4 platform APIs are not available
      leiaDisplayManager = null;
    }
    return leiaDisplayManager;
  }

  private static LeiaDisplayManager getV5DisplayManager(Context context) {
    LeiaDisplayManager leiaDisplayManager;
    try {
      // see if there's an API that we can call into; detects if we're running on the Leia device
      LeiaLightsManagerV5 leiaLightsManager = new LeiaLightsManagerV5(context);
      leiaDisplayManager = new LeiaDisplayManagerV5Impl(context, leiaLightsManager);

      sanityCheckApis(leiaDisplayManager);
    } catch (RuntimeException e) {
      Log.i(TAG, "V4 platform APIs not available.");

      // an exception here means the V5 platform APIs are not available
      leiaDisplayManager = null;
    }
    return leiaDisplayManager;
  }

  /**
   * Only logs what it finds; its own catch swallows every failure, so it never makes a backend
   * fail to load.
   */
  private static void sanityCheckApis(LeiaDisplayManager leiaDisplayManager) {
    try {
      Log.i(TAG, "version " + leiaDisplayManager.getPlatformVersion());
      LeiaDisplayManager.BacklightMode backlightMode = leiaDisplayManager.getBacklightMode();
      // Throws a NullPointerException inside the try when getBacklightMode returns null; that is
      // caught and logged as a warning.
      Log.i(TAG, "backlightMode " + backlightMode.name());
      DisplayConfig displayConfig = leiaDisplayManager.getDisplayConfig();
      Log.i(TAG, "displayConfig " + displayConfig);
    } catch (RuntimeException e) {
      Log.w(
          TAG,
          "Sanity check failed. Backend is incompatible. v5.2.1",
          e);
    }
  }

  /**
   * Returns the cached LeiaDisplayManager, creating it on the first call.
   *
   * @param context any context; its application context is used
   * @return Instance of LeiaDisplayManager, or null if no Leia platform could be loaded.
   */
  public static LeiaDisplayManager getDisplayManager(Context context) {
    if (sLeiaDisplayManager != null) {
      return sLeiaDisplayManager;
    }
    // Keeps the application context so the cached manager does not hold on to an Activity.
    final Context applicationContext = context.getApplicationContext();
    // get the most recent implementation of the Platform API that is available
    // if that fails, get the next lower version available
    sLeiaDisplayManager = getV5DisplayManager(applicationContext);
    if (sLeiaDisplayManager != null) {
      return sLeiaDisplayManager;
    }
    sLeiaDisplayManager = getV4DisplayManager(applicationContext);
    if (sLeiaDisplayManager != null) {
      return sLeiaDisplayManager;
    }
    sLeiaDisplayManager = getV3DisplayManager(applicationContext);
    if (sLeiaDisplayManager != null) {
      return sLeiaDisplayManager;
    }
    sLeiaDisplayManager = getV2DisplayManager(applicationContext);
    if (sLeiaDisplayManager != null) {
      return sLeiaDisplayManager;
    }
    Log.i(
        TAG,
        "We were unable to load the Leia Platform. This error is normally caused by running on a non-Leia device, or running with old (EVT0) firmware. If you feel this message is in error, please contact Leia for support");
    // Returns null when no version loads, and leaves the cache empty so a later call probes again.
    return null;
  }

  /**
   * @return the version reported by LeiaLightsManager if it declares getVersion, otherwise "2.0".
   */
  private static String getPlatformVersion() {
    // Reflection is used so this still links against a LeiaLightsManager that has no getVersion
    // method; calling it directly would fail to link there.
    Method[] declaredMethods = LeiaLightsManager.class.getDeclaredMethods();
    for (Method method : declaredMethods) {
      if ("getVersion".equals(method.getName())) {
        return LeiaLightsManager.getVersion();
      }
    }

    // No version is exposed, so we default to 2.0.
    return "2.0";
  }
}
