/*
 * Declares the lights-manager API for one platform generation: backlight mode and per-mode 2D/3D
 * ratios, per-orientation offset and ACT values, system disparity, brightness, view configuration
 * and factory reset. The constructor and every method of the outer class throw RuntimeException.
 * Code built against it still compiles, and LeiaSDK catches that exception while constructing it
 * and treats the throw as this API being absent. Only ViewConfig, its two inner classes and the
 * two enums run real code.
 */
package com.selvaria.android.lights;

import android.content.Context;

/** Manager for apis at the com.selvaria.android.lights namespace */
class LeiaLightsManagerV4 {
  static String getVersion() {
    throw new RuntimeException("stub");
  }

  LeiaLightsManagerV4(final Context context) {
    throw new RuntimeException("stub!");
  }

  class ViewConfig {
    /**
     * Resolution and NumberOfViews are inner classes, so each is created against this ViewConfig.
     * The defaults here are a 2560 by 1440 resolution and a 4 by 4 view grid.
     */
    ViewConfig() {
      resolution = new Resolution();
      numberOfViews = new NumberOfViews(4, 4);
    }

    class Resolution {
      int x;
      int y;

      Resolution(int x, int y) {
        this.x = x;
        this.y = y;
      }

      Resolution() {
        x = 2560;
        y = 1440;
      }
    }

    class NumberOfViews {
      int x;
      int y;

      NumberOfViews(int x, int y) {
        this.x = x;
        this.y = y;
      }

      NumberOfViews() {
        x = 4;
        y = 4;
      }
    }

    Resolution resolution;
    NumberOfViews numberOfViews;
  }

  /* Mode 1 = transition, Mode 2 = 2D, Mode 3 = 3D */
  enum BacklightMode {
    /**
     * getMode returns these explicit codes, 1 to 3, not the ordinals 0 to 2.
     */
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
    /**
     * getOrientation returns 0 for landscape and 1 for portrait, which here equals the ordinal.
     */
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
    throw new RuntimeException("stub!");
  }

  /*  argument 0 is 2D Brightness
      argument 1 is 3D Brightness
  */
  void setBacklightTransition(final float ratio2d, final float ratio3d) {
    throw new RuntimeException("stub!");
  }
  /*   You can query a specific mode's backlight values with this function.
   */

  float[] getBacklightRatios(final BacklightMode mode) {
    throw new RuntimeException("stub!");
  }

  String getBacklightType() {
    throw new RuntimeException("stub!");
  }

  ViewConfig getViewConfig() {
    throw new RuntimeException("stub!");
  }
  /*Returns the offset for the specified orientation*/

  int getOffset(final Orientation orientation) {
    throw new RuntimeException("stub!");
  }

  float[] getACT(final Orientation orientation) {
    throw new RuntimeException("stub!");
  }

  int getSystemDisparity() {
    throw new RuntimeException("stub!");
  }

  void setBrightnessLevel(final int level) {
    throw new RuntimeException("stub!");
  }
  // Switches to provided backlight mode

  void setBacklightMode(final BacklightMode mode) {
    throw new RuntimeException("stub!");
  }

  void setBacklightRatios(
      final BacklightMode mode, final float brightness2D, final float brightness3D) {
    throw new RuntimeException("stub!");
  }

  void setOffset(final Orientation orientation, final int offsetValue) {
    throw new RuntimeException("stub!");
  }

  /**
   * Each call covers a single orientation with two floats, so both orientations need a call each.
   */
  void setACT(
      final Orientation ori,
      final float virtCamSx0,
      final float virtCamSy0) {
    throw new RuntimeException("stub!");
  }

  void setSystemDisparity(final int systemDisparity) {
    throw new RuntimeException("stub!");
  }

  void factoryReset() {
    throw new RuntimeException("stub!");
  }
}
