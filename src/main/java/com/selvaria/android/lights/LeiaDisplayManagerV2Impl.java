/*
 * Adapts a LeiaLightsManager to the LeiaDisplayManager interface by looking up its methods by name
 * through reflection and invoking them, translating the integer backlight codes 2 and 3 to and
 * from BacklightMode. Each reflective operation first rebuilds a name-to-Method map, and most of
 * them check the parameter list before invoking; checked reflection failures are rethrown as
 * RuntimeException. getDisplayConfig combines fixed view geometry and ACT values with calibration
 * offsets and disparity read through reflection into one DisplayConfig. Mode changes go through
 * requestBacklightMode, which notifies the registered listeners before switching the device, while
 * setters with no counterpart here only log a warning.
 */
package com.selvaria.android.lights;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper for a LeiaDisplayManager on V2 platforms. Uses reflection to access LeiaLights
 */
public class LeiaDisplayManagerV2Impl implements LeiaDisplayManager
{
  private final static String TAG = "DisplayManagerV2Impl";

  /**
   * Target of every reflective invoke; assigned only in the constructor.
   */
  private LeiaLightsManager mLeiaLightsManager;
  /**
   * Listeners told of user-requested mode changes; being a HashSet, a listener registered twice
   * (by equals) is held once and notification order is unspecified.
   */
  private Set<BacklightModeListener> mBacklightModeListeners = new HashSet<>();

  /**
   * Stores the manager without touching it; the first reflective lookup happens on the first
   * getter or setter call.
   */
  @SuppressWarnings("JavaReflectionMemberAccess")
  LeiaDisplayManagerV2Impl(LeiaLightsManager leiaLightsManager)
  {
    mLeiaLightsManager = leiaLightsManager;
  }

  /**
   * Get a mapping of method names to Methods of the LeiaLightsManager
   * @return map of method names to Methods
   */
  private Map<String, Method> getMethods()
  {
    // Rebuilt on every call, so each reflective operation rescans the declared methods. Keyed by
    // bare name: an overloaded name keeps only the Method that getDeclaredMethods lists last, in
    // an unspecified order, and an absent name maps to null, which only getSystemDisparity checks
    // for.
    Map<String, Method> methodMap = new HashMap<>();
      Method[] methods = LeiaLightsManager.class.getDeclaredMethods();
      for (Method method : methods)
      {
        methodMap.put(method.getName(), method);
      }
    return methodMap;
  }

  /**
   * Fixed value; getBacklightMode compares against this same string to choose its path.
   */
  @Override
  public String getPlatformVersion()
  {
    //noinspection SpellCheckingInspection
    return "2.0";
  }

  @Override
  public BacklightMode getBacklightMode()
  {
    try
    {
      // Because getPlatformVersion in this class returns "2.0", the reflective branch is the one
      // taken here.
      if (getPlatformVersion().equals("2.0"))
      {
        Log.d(TAG, "Invoking getBacklightMode() on legacy platform.");
        Method getBacklightMode = getMethods().get("getBacklightMode");
        // Rejects a same-named method that takes arguments, since invoke is called with none.
        if (getBacklightMode.getGenericParameterTypes().length != 0)
        {
          throw new RuntimeException("Unexpected method parameters.");
        }
        // The result arrives as Object: a non-Integer value raises ClassCastException, caught and
        // wrapped below, while a null return fails on unboxing with NullPointerException, which is
        // not caught.
        int mode = (Integer) getBacklightMode.invoke(mLeiaLightsManager);
        // Platform codes: 2 means 2D and 3 means 3D, the same codes setBacklightRatios and
        // requestBacklightMode send; any other value throws.
        switch (mode)
        {
          case 2:
            return BacklightMode.MODE_2D;
          case 3:
            return BacklightMode.MODE_3D;
          default:
            throw new RuntimeException("Unexpected backlight mode "+ mode);
        }
      }
      else
      {
        LeiaLightsManager.BacklightMode mode = mLeiaLightsManager.getBacklightMode();
        switch (mode)
        {
          case MODE_2D:
            return BacklightMode.MODE_2D;
          case MODE_3D:
            return BacklightMode.MODE_3D;
          default:
            throw new RuntimeException("Unexpected backlight mode "+ mode.name());
        }
      }
    }
    catch (IllegalAccessException | InvocationTargetException | ClassCastException e)
    {
      // Checked reflection failures and bad return types leave as unchecked exceptions, so the
      // interface method declares no throws clause.
      throw new RuntimeException(e);
    }
  }

  @SuppressWarnings("SpellCheckingInspection")
  private ViewConfig getViewConfig()
  {
    // Fixed geometry of 2560 by 1440 with a 4 by 4 view grid, which getDisplayConfig reorders into
    // y-first pairs.
    Log.d(TAG, "Invoking getViewConfig() on legacy platform.");
    //  Hardcoded; this doesn't reach into LeiaLights.
    return new ViewConfig(2560, 1440, 4, 4);
  }

  /**
   * Get the Leia System presentation offsets from the given orientation
   * @param orientation
   */
  @SuppressWarnings("SpellCheckingInspection")
  private int getOffset(Orientation orientation)
  {
    Log.d(TAG, "Invoking getOffset() on legacy platform.");
    int offset;
    // All calibration values come back in one array, so each getOffset call is a separate
    // reflective round trip.
    Method getXYCalibration = getMethods().get("getXYCalibration");
    if (getXYCalibration.getGenericParameterTypes().length != 0)
    {
      throw new RuntimeException("Unexpected method parameters.");
    }
    int [] result;
    try
    {
      result = (int []) getXYCalibration.invoke(mLeiaLightsManager);
    }
    catch (IllegalAccessException | InvocationTargetException | ClassCastException e)
    {
      throw new RuntimeException(e);
    }
    // Exactly three entries are required: index 1 is used for PORTRAIT and index 2 for LANDSCAPE,
    // and index 0 is not read here.
    if (result.length != 3) throw new RuntimeException();
    switch (orientation)
    {
      case PORTRAIT: offset = result[1]; break;
      case LANDSCAPE: offset = result[2]; break;
      default: throw new RuntimeException();
    }
    return offset;
  }

  /**
   * Get values to pass to setACT() from the given orientation. These are hardcoded.
   * @param orientation
   */
  @SuppressWarnings("SpellCheckingInspection")
  private float[] getACT(Orientation orientation)
  {
    Log.d(TAG, "Invoking getACT() on legacy platform.");
    // Constants per orientation, not read from the device; each call builds a new two-element
    // array.
    float[] act;
    switch (orientation)
    {
      case PORTRAIT:
        act = new float[]{0.09f, 0.035f};
        break;
      case LANDSCAPE:
        act = new float[]{0.002f, 0.003f};
        break;
      default:
        throw new RuntimeException();
    }
    return act;
  }

  /**
   * Get the scaling value that the LLS uses for its UI
   * @return the value from LeiaLights, or 8 on platforms where this method doesn't exist
   */
  @SuppressWarnings("SpellCheckingInspection")
  private int getSystemDisparity()
  {
    Log.d(TAG, "Invoking getSystemDisparity() on legacy platform.");
    Method getSystemScaling = getMethods().get("getSystemScaling");
    if (getSystemScaling == null) return 8;  // Fall back to the default when the method is missing.
    if (getSystemScaling.getGenericParameterTypes().length != 0)
    {
      throw new RuntimeException("Unexpected method parameters.");
    }
    int systemDisparity;
    try
    {
      // The (int) cast unboxes the Object result through Integer; any other type raises
      // ClassCastException, which the catch wraps.
      systemDisparity = (int) getSystemScaling.invoke(mLeiaLightsManager);
    }
    catch (IllegalAccessException | InvocationTargetException | ClassCastException e)
    {
      throw new RuntimeException(e);
    }

    return systemDisparity;
  }

  @Override
  public DisplayConfig getDisplayConfig()
  {
    // Every input is gathered before any field is set, so a reflective failure throws before a
    // partial config can be returned. getOffset runs twice, each time rebuilding the method map
    // and calling getXYCalibration.
    DisplayConfig displayConfig = new DisplayConfig();

    ViewConfig viewConfig = getViewConfig();
    int systemDisparity = getSystemDisparity();
    int xOffset = getOffset(Orientation.PORTRAIT);
    int yOffset = getOffset(Orientation.LANDSCAPE);
    float[] xAct = getACT(Orientation.PORTRAIT);
    float[] yAct = getACT(Orientation.LANDSCAPE);

    // The first slot receives resolution.y: with the fixed view config this yields (1440, 2560).
    displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);

    // Landscape offset first and portrait second, the reverse of the order
    // LeiaDisplayManagerV3Impl uses for this field.
    displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float)yOffset, (float)xOffset);

    // FIXME: is this the correct ACT setup?
    displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(yAct[0], yAct[1]), Arrays.asList(xAct[0], xAct[1]));

    displayConfig.mSystemDisparity = systemDisparity;

    // Swapped like the resolution; with the 4 by 4 grid both slots are 4.
    displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);

    displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554f, 0.04921875f);  //  FIXME: Get this from the LLS somehow?
    return displayConfig;
  }

  @SuppressWarnings("SpellCheckingInspection")
  @Override
  public float[] getBacklightRatios(BacklightMode backlightMode)
  {

    Log.d(TAG, "Invoking getBacklightRatios() on legacy platform.");
    final float[] ratios;
    // getBacklightMode is a reflective read, so each call queries the live mode. A null argument
    // never equals it and then fails in the switch below with NullPointerException.
    if (backlightMode != getBacklightMode())
    {
      // Fixed defaults for a mode that isn't currently active
      switch (backlightMode)
      {
        case MODE_2D:
          // For example, asking for MODE_2D while 3D is active returns {1.0, 0.1} without touching
          // the device.
          ratios = new float[]{1.0f, 0.1f};
          break;
        case MODE_3D:
          ratios = new float[]{0.0f, 1.0f};
          break;
        default:
          throw new RuntimeException();
      }
    }
    else
    {
      // Active mode: both ratios come from the device and are returned as {ratio2d, ratio3d},
      // whichever mode was asked for.
      Method getRatio2d = getMethods().get("getRatio2d");
      if (getRatio2d.getGenericParameterTypes().length != 0)
      {
        throw new RuntimeException("Unexpected method parameters.");
      }
      float ratio2d;
      try
      {
        // The (float) cast unboxes a Float; ClassCastException is not in this catch list, so a
        // wrong return type propagates unwrapped.
        ratio2d = (float) getRatio2d.invoke(mLeiaLightsManager);
      }
      catch (IllegalAccessException | InvocationTargetException e)
      {
        throw new RuntimeException(e);
      }
      Method getRatio3d = getMethods().get("getRatio3d");
      if (getRatio3d.getGenericParameterTypes().length != 0)
      {
        throw new RuntimeException("Unexpected method parameters.");
      }
      float ratio3d;
      try
      {
        ratio3d = (float) getRatio3d.invoke(mLeiaLightsManager);
      }
      catch (IllegalAccessException | InvocationTargetException e)
      {
        throw new RuntimeException(e);
      }
      ratios = new float[]{ratio2d, ratio3d};
    }
    return ratios;
  }

  @SuppressWarnings("SpellCheckingInspection")
  @Override
  public void setBacklightRatios(BacklightMode backlightMode, float ratio2d, float ratio3d)
  {

    Log.d(TAG, "Invoking setBacklightRatios() on legacy platform.");
    // The arguments are boxed as Integer, Float, Float; invoke throws IllegalArgumentException,
    // not caught here, if they do not fit the method's parameters.
    Method setBacklightSettings = getMethods().get("setBacklightSettings");
    int mode;
    // Same 2 and 3 codes that getBacklightMode decodes.
    switch (backlightMode)
    {
      case MODE_2D:
        mode = 2;
        break;
      case MODE_3D:
        mode = 3;
        break;
      default:
        throw new RuntimeException();
    }
    try
    {
      setBacklightSettings.invoke(mLeiaLightsManager, mode, ratio2d, ratio3d);
    }
    catch (IllegalAccessException | InvocationTargetException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void setColorProfile(BacklightMode mode, ColorProfile colorProfile, Context context)
  {
    // Shared with the V3 wrapper; no LeiaLightsManager call is involved.
    ColorProfileUtil.setColorProfile(mode, colorProfile, context);
  }

  @Override
  public void restoreDefaults()
  {
    // This and the next three methods only log a warning: nothing reaches the device and any
    // arguments are discarded.
    Log.w(TAG, "restoreDefaults() unimplemented on this platform.");
  }

  @Override
  public void setAlignmentOffset(float x, float y)
  {
    Log.w(TAG, "setOffset() unimplemented on this platform.");
  }

  @Override
  public void setViewSharpeningCoefficients(float xa, float xb, float ya, float yb)
  {
    Log.w(TAG, "setACT() unimplemented on this platform.");
  }

  @Override
  public void setBacklightTransition(float rampStart, float rampRange)
  {
    Log.w(TAG, "setBacklightTransition() unimplemented on this platform.");
  }

  @Override
  public void setBrightnessLevel(int brightnessLevel)
  {
    Log.d(TAG, "Invoking setBrightnessLevel() on legacy platform.");
    Method setBrightnessLevel = getMethods().get("setBrightnessLevel");
    // Requires exactly one primitive int parameter; comparing the Type with int.class works
    // because a primitive parameter's generic type is that Class object.
    if (setBrightnessLevel.getGenericParameterTypes().length != 1 || setBrightnessLevel.getGenericParameterTypes()[0] != int.class)
    {
      throw new RuntimeException("Unexpected method parameters.");
    }
    try
    {
      // brightnessLevel is passed through unchanged; no range is checked here.
      setBrightnessLevel.invoke(mLeiaLightsManager, brightnessLevel);
    }
    catch (IllegalAccessException | InvocationTargetException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void setBacklightMode(BacklightMode backlightMode)
  {
    // Alias for requestBacklightMode, so it also notifies listeners and does nothing when the mode
    // already matches.
    requestBacklightMode(backlightMode);
  }

  @Override
  public void requestBacklightMode(BacklightMode backlightMode) {
    // Reads the current mode reflectively first; a request for the active mode does nothing and
    // notifies no one.
    if (getBacklightMode() != backlightMode)
    {
      Log.d(TAG, "Invoking requestBacklightMode() on legacy platform.");

      // Since this is a user requested change, notify listeners
      for (BacklightModeListener listener : mBacklightModeListeners) {
        // Listeners run synchronously before any device call, so they hear of the change even if
        // the lookup, parameter check or invoke below then throws.
        listener.onBacklightModeChanged(backlightMode, BacklightModeChangedReason.USER_REQUESTED);
      }

      Method setBacklightMode = getMethods().get("setBacklightMode");
      // The target must take exactly one int, the mode code.
      if (setBacklightMode.getGenericParameterTypes().length != 1 || setBacklightMode.getGenericParameterTypes()[0] != int.class)
      {
        throw new RuntimeException("Unexpected method parameters.");
      }
      int mode;
      switch (backlightMode)
      {
        case MODE_2D:
          mode = 2;
          break;
        case MODE_3D:
          mode = 3;
          break;
        default:
          // An unmapped mode returns here without a device call, after listeners have already been
          // notified.
          return;
      }
      try
      {
        setBacklightMode.invoke(mLeiaLightsManager, mode);
      }
      catch (IllegalAccessException | InvocationTargetException e)
      {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public void registerBacklightModeListener(BacklightModeListener backlightModeListener)
  {
    // Adds to the set iterated by requestBacklightMode; a new listener is not told the current
    // mode.
    mBacklightModeListeners.add(backlightModeListener);
  }

  /**
   * Lifecycle and focus callbacks have no effect in this wrapper.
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
   * Selects which value getOffset and getACT return.
   */
  enum Orientation
  {
    LANDSCAPE,

    PORTRAIT
  }

  /**
   * Holds resolution and view-grid counts in x,y order; getDisplayConfig swaps both into y-first
   * pairs.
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
