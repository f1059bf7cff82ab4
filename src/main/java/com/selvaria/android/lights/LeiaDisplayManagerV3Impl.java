/*
 * Adapts a LeiaLightsManager to the LeiaDisplayManager interface through its typed methods,
 * converting between this package's BacklightMode and Orientation enums and the manager's own.
 * getDisplayConfig reads view geometry, disparity, per-orientation offsets and ACT values from the
 * manager and packs them into one DisplayConfig, and the setters write offsets and ACT values back
 * per orientation. Mode changes go through requestBacklightMode, which notifies registered
 * listeners before telling the manager; setBacklightTransition only logs, and the lifecycle
 * callbacks do nothing.
 */
package com.selvaria.android.lights;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper for a LeiaDisplayManager on V3 platforms.
 */
public class LeiaDisplayManagerV3Impl implements LeiaDisplayManager
{
  private final static String TAG = "DisplayManagerV3Impl";

  /**
   * Receives every call; assigned only in the constructor.
   */
  private LeiaLightsManager mLeiaLightsManager;
  /**
   * Listeners for user-requested mode changes; being a HashSet, duplicates collapse and
   * notification order is unspecified.
   */
  private Set<BacklightModeListener> mBacklightModeListeners = new HashSet<>();

  LeiaDisplayManagerV3Impl(LeiaLightsManager leiaLightsManager)
  {
    mLeiaLightsManager = leiaLightsManager;
  }

  @Override
  public String getPlatformVersion()
  {
    // Comes from a static method, so it does not depend on the instance passed to the constructor.
    return LeiaLightsManager.getVersion();
  }

  @Override
  public BacklightMode getBacklightMode()
  {
    LeiaLightsManager.BacklightMode mode = mLeiaLightsManager.getBacklightMode();
    // Only the manager's 2D and 3D values map; any other constant throws with its name.
    switch (mode)
    {
      case MODE_2D:
        return BacklightMode.MODE_2D;
      case MODE_3D:
        return BacklightMode.MODE_3D;
      default:
        throw new RuntimeException("Unexpected backlight mode "+mode.name());
    }
  }

  private ViewConfig getViewConfig()
  {
    LeiaLightsManager.ViewConfig rawViewConfig = mLeiaLightsManager.getViewConfig();
    // Copies the manager's values field by field into this class's own ViewConfig, keeping x and y
    // as given.
    return new ViewConfig(
        rawViewConfig.resolution.x, rawViewConfig.resolution.y,
        rawViewConfig.numberOfViews.x, rawViewConfig.numberOfViews.y);
  }

  /**
   * Get the Leia System presentation offsets from the given orientation
   * @param orientation
   */
  private int getOffset(Orientation orientation)
  {
    int offset;
    switch (orientation)
    {
      // Each orientation is a separate call on the manager.
      case PORTRAIT: offset = mLeiaLightsManager.getOffset(LeiaLightsManager.Orientation.PORTRAIT); break;
      case LANDSCAPE: offset = mLeiaLightsManager.getOffset(LeiaLightsManager.Orientation.LANDSCAPE); break;
      default: throw new RuntimeException();
    }
    return offset;
  }


  /**
   * Get values to pass to setACT() from the given orientation
   */
  private float[] getACT(Orientation orientation)
  {
    float act[];
    switch (orientation)
    {
      // The manager's array is passed on as is; getDisplayConfig reads its first two entries.
      case PORTRAIT: act = mLeiaLightsManager.getACT(LeiaLightsManager.Orientation.PORTRAIT); break;
      case LANDSCAPE: act = mLeiaLightsManager.getACT(LeiaLightsManager.Orientation.LANDSCAPE); break;
      default:
        throw new RuntimeException();
    }
    return act;
  }

  /**
   * Get the scaling value that the LLS uses for its UI
   */
  private int getSystemDisparity()
  {
    // Unlike the V2 wrapper there is no fallback value; the manager's answer is returned directly.
    return mLeiaLightsManager.getSystemDisparity();
  }

  @Override
  public DisplayConfig getDisplayConfig()
  {
    // All reads happen before any field is set, so a manager failure throws before a partial
    // config is returned.
    DisplayConfig displayConfig = new DisplayConfig();

    ViewConfig viewConfig = getViewConfig();
    int systemDisparity = getSystemDisparity();
    int xOffset = getOffset(Orientation.PORTRAIT);
    int yOffset = getOffset(Orientation.LANDSCAPE);
    float[] xAct = getACT(Orientation.PORTRAIT);
    float[] yAct = getACT(Orientation.LANDSCAPE);

    // The first slot gets resolution.y and the second resolution.x; the view counts below are
    // swapped the same way.
    displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);

    //  These pairs are stored with the portrait value first and the landscape value second.
    displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float)xOffset, (float)yOffset);

    // Each list holds the two ACT values for one orientation, with portrait first to match
    // mAlignmentOffset. Each array needs at least two entries.
    displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(xAct[0], xAct[1]), Arrays.asList(yAct[0], yAct[1]));

    displayConfig.mSystemDisparity = systemDisparity;

    displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);

    displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554f, 0.04921875f);  //  FIXME: Get this from the LLS somehow?
    return displayConfig;
  }

  @Override
  public void restoreDefaults()
  {
    // Delegates wholly to the manager's factory reset; no listener is notified.
    mLeiaLightsManager.factoryReset();
  }

  @Override
  public void setBrightnessLevel(int brightnessLevel) {
    mLeiaLightsManager.setBrightnessLevel(brightnessLevel);
  }

  @Override
  public void setAlignmentOffset(float x, float y)
  {
    // x goes to the portrait offset, y to the landscape offset
    mLeiaLightsManager.setOffset(LeiaLightsManager.Orientation.PORTRAIT, (int)x);
    // Both (int) casts truncate toward zero, so 3.7 becomes 3 and -3.7 becomes -3.
    mLeiaLightsManager.setOffset(LeiaLightsManager.Orientation.LANDSCAPE, (int)y);
  }

  @Override
  public void setViewSharpeningCoefficients(float xa, float xb, float ya, float yb)
  {
    // xa and xb are the portrait ACT values and ya and yb the landscape ones, the same as the
    // pair order in getDisplayConfig().
    mLeiaLightsManager.setACT(LeiaLightsManager.Orientation.PORTRAIT, xa, xb);
    mLeiaLightsManager.setACT(LeiaLightsManager.Orientation.LANDSCAPE, ya, yb);
  }

  @Override
  public void setBacklightTransition(float rampStart, float rampRange)
  {
    Log.w(TAG, "setBacklightTransition() unimplemented on this platform.");
  }

  @Override
  public float[] getBacklightRatios(BacklightMode backlightMode)
  {
    LeiaLightsManager.BacklightMode enumType;
    switch (backlightMode)
    {
      case MODE_2D: enumType = LeiaLightsManager.BacklightMode.MODE_2D; break;
      case MODE_3D: enumType = LeiaLightsManager.BacklightMode.MODE_3D; break;
      default: throw new RuntimeException();
    }
    // The ratios array comes straight from the manager, after mapping the mode to its enum.
    return mLeiaLightsManager.getBacklightRatios(enumType);
  }

  @Override
  public void setBacklightRatios(BacklightMode backlightMode, float ratio2d, float ratio3d)
  {
    LeiaLightsManager.BacklightMode enumType;
    switch (backlightMode)
    {
      case MODE_2D: enumType = LeiaLightsManager.BacklightMode.MODE_2D; break;
      case MODE_3D: enumType = LeiaLightsManager.BacklightMode.MODE_3D; break;
      default: throw new RuntimeException();
    }
    // Same mapping as getBacklightRatios; both ratios pass through unchanged.
    mLeiaLightsManager.setBacklightRatios(enumType, ratio2d, ratio3d);
  }

  @Override
  public void setColorProfile(BacklightMode mode, ColorProfile colorProfile, Context context)
  {
    ColorProfileUtil.setColorProfile(mode, colorProfile, context);
  }

  @Override
  public void setBacklightMode(BacklightMode backlightMode)
  {
    requestBacklightMode(backlightMode);
  }

  @Override
  public void requestBacklightMode(BacklightMode backlightMode) {
    // A request for the current mode does nothing; a null mode compares unequal, is handed to
    // listeners, and then fails in the switch below.
    if (getBacklightMode() != backlightMode)
    {
      // Since this is a user requested change, notify listeners
      for (BacklightModeListener listener : mBacklightModeListeners) {
        // Listeners run synchronously before the manager is told, so they hear of the change even
        // if setBacklightMode then throws.
        listener.onBacklightModeChanged(backlightMode, BacklightModeChangedReason.USER_REQUESTED);
      }

      LeiaLightsManager.BacklightMode enumType;

      switch (backlightMode)
      {
        case MODE_2D: enumType = LeiaLightsManager.BacklightMode.MODE_2D; break;
        case MODE_3D: enumType = LeiaLightsManager.BacklightMode.MODE_3D; break;
        // An unmapped mode throws here, whereas the V2 wrapper returns without a device call.
        default: throw new RuntimeException();
      }
      mLeiaLightsManager.setBacklightMode(enumType);
    }
  }

  @Override
  public void registerBacklightModeListener(BacklightModeListener backlightModeListener)
  {
    mBacklightModeListeners.add(backlightModeListener);
  }

  /**
   * Lifecycle and focus callbacks do nothing in this wrapper.
   */
  @Override
  public void onResume()
  {

  }

  @Override
  public void onPause()
  {

  }

  @Override
  public void onWindowFocusedChanged(boolean hasFocus)
  {

  }

  /**
   * Mapped one to one onto the manager's Orientation by getOffset and getACT.
   */
  enum Orientation
  {
    LANDSCAPE,

    PORTRAIT
  }

  /**
   * Local copy of the manager's view configuration, so callers inside this class do not depend on
   * LeiaLightsManager.ViewConfig.
   */
  static class ViewConfig
  {
    static class Resolution
    {
      int x;
      int y;

      Resolution(int x, int y)
      {
        this.x = x;
        this.y = y;
      }

      @Override
      public String toString()
      {
        return "Resolution{" +
            "x=" + x +
            ", y=" + y +
            '}';
      }
    }

    static class NumberOfViews
    {
      int x;
      int y;

      NumberOfViews(int x, int y)
      {
        this.x = x;
        this.y = y;
      }

      @Override
      public String toString()
      {
        return "NumberOfViews{" +
            "x=" + x +
            ", y=" + y +
            '}';
      }
    }

    Resolution resolution;
    NumberOfViews numberOfViews;

    ViewConfig(int resX, int resY, int nViewsX, int nViewsY)
    {
      resolution = new Resolution(resX, resY);
      numberOfViews = new NumberOfViews(nViewsX, nViewsY);
    }

    @Override
    public String toString()
    {
      return "ViewConfig{" +
          "resolution=" + resolution +
          ", numberOfViews=" + numberOfViews +
          '}';
    }
  }
}
