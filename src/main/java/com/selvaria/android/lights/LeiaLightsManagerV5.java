/*
 * Declares the next lights-manager API generation. It has the previous generation's backlight,
 * offset, ACT, disparity, brightness and view-configuration calls, now public, plus a per-mode
 * color profile and a 3D-availability check. The constructor and every method of the outer class
 * throw RuntimeException. LeiaSDK tries this generation first inside a catch of that exception and
 * moves on to older generations when it is thrown. Working code lives only in ViewConfig, its two
 * inner classes and the three enums.
 */
package com.selvaria.android.lights;

import android.content.Context;

/** Manager for apis at the com.selvaria.android.lights namespace */
class LeiaLightsManagerV5 {
  public static String getVersion() {
    throw new RuntimeException("stub!");
  }

  public LeiaLightsManagerV5(final Context context) {
    throw new RuntimeException("stub!");
  }

  /**
   * Outside this package a ViewConfig cannot be built, and its package-private resolution and
   * numberOfViews fields cannot be read, though the public x and y of the inner classes can.
   */
  public class ViewConfig {
    public class Resolution {
      public int x;
      public int y;

      Resolution(int x, int y) {
        this.x = x;
        this.y = y;
      }

      Resolution() {
        x = 2560;
        y = 1440;
      }
    }

    public class NumberOfViews {
      public int x;
      public int y;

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

    /**
     * Fills the defaults: 2560 by 1440 and a 4 by 4 view grid.
     */
    ViewConfig() {
      resolution = new Resolution();
      numberOfViews = new NumberOfViews(4, 4);
    }
  }

  /* Mode 1 = transition, Mode 2 = 2D, Mode 3 = 3D */
  public enum BacklightMode {
    /**
     * getMode returns these explicit codes, 1 to 3, which differ from the ordinals 0 to 2.
     */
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
  /**
   * getProfile returns codes 0 to 5, which equal the ordinals. setColorProfile takes one of these
   * together with a backlight mode.
   */
  public enum ColorProfile
  {
      PROFILE_2D_NONE(0),
      PROFILE_2D_D75(1),
      PROFILE_2D_D75V(2),
      PROFILE_2D_D75S(3),
      PROFILE_2D_EVT1(4),
      PROFILE_3D_BOOST(5);

      private final int profile;
      ColorProfile(final int newProfile)
      {
          profile = newProfile;
      }
      public int getProfile()
      {
          return profile;
      }
  }

  public BacklightMode getBacklightMode() {
    throw new RuntimeException("stub!");
  }

  /*  argument 0 is 2D Brightness
      argument 1 is 3D Brightness
  */
  public void setBacklightTransition(final float ratio2d, final float ratio3d) {
    throw new RuntimeException("stub!");
  }
  /*   You can query a specific mode's backlight values with this function.
   */

  public float[] getBacklightRatios(final BacklightMode mode) {
    throw new RuntimeException("stub!");
  }

  public String getBacklightType() {
    throw new RuntimeException("stub!");
  }

  public ViewConfig getViewConfig() {
    throw new RuntimeException("stub!");
  }
  /*Returns the offset for the specified orientation*/

  public int getOffset(final Orientation orientation) {
    throw new RuntimeException("stub!");
  }

  public float[] getACT(final Orientation orientation) {
    throw new RuntimeException("stub!");
  }

  public int getSystemDisparity() {
    throw new RuntimeException("stub!");
  }

  public void setBrightnessLevel(final int level) {
    throw new RuntimeException("stub!");
  }
  // Switches to provided backlight mode

  public void setBacklightMode(final BacklightMode mode) {
    throw new RuntimeException("stub!");
  }
  public boolean is3DModeAvailable() {
    throw new RuntimeException("stub!");
  }
  public void setColorProfile(BacklightMode mode, ColorProfile profile)
  {
      throw new RuntimeException("stub!");
  }
  public void setBacklightRatios(
      final BacklightMode mode, final float brightness2D, final float brightness3D) {
    throw new RuntimeException("stub!");
  }

  public void setOffset(final Orientation orientation, final int offsetValue) {
    throw new RuntimeException("stub!");
  }
  /**
   * Same shape as the older setACT, one orientation and two floats, with the floats named critPtX
   * and critPtY here.
   */
  public void setACT(
      final Orientation ori, final float critPtX, final float critPtY) {
    throw new RuntimeException("stub!");
  }

  public void setSystemDisparity(final int systemDisparity) {
    throw new RuntimeException("stub!");
  }

  public void factoryReset() {
    throw new RuntimeException("stub!");
  }
}
