/*
 * Works on the shared panel fields of StandInTablet, and its constructor throws below platform 4.
 * getBacklightMode picks a mode by its declared position, so a stored 2 gives MODE_2D.
 */
package com.selvaria.android.lights;

import android.content.Context;

/**
 * Stand-in for the tablet's system class of the V4 platform: every call goes to the stand-in
 * panel in {@link StandInTablet}.
 */
class LeiaLightsManagerV4 extends StandInTablet {
  static String getVersion() {
    return platformVersion();
  }

  LeiaLightsManagerV4(final Context context) {
    super(4);
  }

  class ViewConfig {
    class Resolution {
      int x = 2560;
      int y = 1440;
    }

    class NumberOfViews {
      int x = 4;
      int y = 4;
    }

    Resolution resolution = new Resolution();
    NumberOfViews numberOfViews = new NumberOfViews();
  }

  enum BacklightMode {
    MODE_TRANSITION(1),
    MODE_2D(2),
    MODE_3D(3);

    private final int mode;

    BacklightMode(final int newMode) {
      mode = newMode;
    }

    int getMode() {
      return mode;
    }
  }

  enum Orientation {
    LANDSCAPE(0),
    PORTRAIT(1);

    private final int orientation;

    Orientation(final int newOri) {
      orientation = newOri;
    }

    int getOrientation() {
      return orientation;
    }
  }

  BacklightMode getBacklightMode() {
    return BacklightMode.values()[sBacklightMode - 1];
  }

  float[] getBacklightRatios(final BacklightMode mode) {
    return copy(sBacklightRatios[mode.getMode()]);
  }

  ViewConfig getViewConfig() {
    return new ViewConfig();
  }

  int getOffset(final Orientation orientation) {
    return sOffsets[orientation.getOrientation()];
  }

  float[] getACT(final Orientation orientation) {
    return copy(sACT[orientation.getOrientation()]);
  }

  void setBacklightMode(final BacklightMode mode) {
    sBacklightMode = mode.getMode();
  }

  void setBacklightRatios(final BacklightMode mode, final float brightness2D, final float brightness3D) {
    sBacklightRatios[mode.getMode()] = new float[]{brightness2D, brightness3D};
  }

  void setOffset(final Orientation orientation, final int offsetValue) {
    sOffsets[orientation.getOrientation()] = offsetValue;
  }

  void setACT(final Orientation ori, final float virtCamSx0, final float virtCamSy0) {
    sACT[ori.getOrientation()] = new float[]{virtCamSx0, virtCamSy0};
  }
}
