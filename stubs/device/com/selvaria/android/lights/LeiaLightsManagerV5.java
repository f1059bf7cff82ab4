/*
 * Works on the shared panel fields of StandInTablet, and its constructor throws below platform 5.
 * setColorProfile stores the profile's number under the backlight mode's number. getBacklightMode
 * picks a mode by its declared position, so a stored 3 gives MODE_3D.
 */
package com.selvaria.android.lights;

import android.content.Context;

/**
 * Stand-in for the tablet's system class of the V5 platform: every call goes to the stand-in
 * panel in {@link StandInTablet}.
 */
class LeiaLightsManagerV5 extends StandInTablet {
  public static String getVersion() {
    return platformVersion();
  }

  public LeiaLightsManagerV5(final Context context) {
    super(5);
  }

  public class ViewConfig {
    public class Resolution {
      public int x = 2560;
      public int y = 1440;
    }

    public class NumberOfViews {
      public int x = 4;
      public int y = 4;
    }

    Resolution resolution = new Resolution();
    NumberOfViews numberOfViews = new NumberOfViews();
  }

  public enum BacklightMode {
    MODE_TRANSITION(1),
    MODE_2D(2),
    MODE_3D(3);

    private final int mode;

    BacklightMode(final int newMode) {
      mode = newMode;
    }

    public int getMode() {
      return mode;
    }
  }

  public enum Orientation {
    LANDSCAPE(0),
    PORTRAIT(1);

    private final int orientation;

    Orientation(final int newOri) {
      orientation = newOri;
    }

    public int getOrientation() {
      return orientation;
    }
  }

  public enum ColorProfile {
    PROFILE_2D_NONE(0),
    PROFILE_2D_D75(1),
    PROFILE_2D_D75V(2),
    PROFILE_2D_D75S(3),
    PROFILE_2D_EVT1(4),
    PROFILE_3D_BOOST(5);

    private final int profile;

    ColorProfile(final int newProfile) {
      profile = newProfile;
    }

    public int getProfile() {
      return profile;
    }
  }

  public BacklightMode getBacklightMode() {
    return BacklightMode.values()[sBacklightMode - 1];
  }

  public float[] getBacklightRatios(final BacklightMode mode) {
    return copy(sBacklightRatios[mode.getMode()]);
  }

  public ViewConfig getViewConfig() {
    return new ViewConfig();
  }

  public int getOffset(final Orientation orientation) {
    return sOffsets[orientation.getOrientation()];
  }

  public float[] getACT(final Orientation orientation) {
    return copy(sACT[orientation.getOrientation()]);
  }

  public void setBacklightMode(final BacklightMode mode) {
    sBacklightMode = mode.getMode();
  }

  public void setColorProfile(BacklightMode mode, ColorProfile profile) {
    sColorProfiles[mode.getMode()] = profile.getProfile();
  }

  public void setBacklightRatios(final BacklightMode mode, final float brightness2D, final float brightness3D) {
    sBacklightRatios[mode.getMode()] = new float[]{brightness2D, brightness3D};
  }

  public void setOffset(final Orientation orientation, final int offsetValue) {
    sOffsets[orientation.getOrientation()] = offsetValue;
  }

  public void setACT(final Orientation ori, final float critPtX, final float critPtY) {
    sACT[ori.getOrientation()] = new float[]{critPtX, critPtY};
  }
}
