/*
 * Answers rendering questions from the display manager's DisplayConfig: view sharpening, alignment
 * offset, system disparity, screen resolution, view count and per-view resolution, each adjusted
 * for how the device is held. The constructor fetches the shared display manager and decides once,
 * from the panel resolution, whether the panel is natively portrait. Each orientation-aware getter
 * compares a portrait flag with that: when they match it keeps the config's x/y order, and when
 * they differ it swaps the pair or picks the other value. The lowercase getters take the flag from
 * the current system display metrics. With no display manager, every getter returns zeros.
 */
package com.selvaria.android.lights;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.List;

public class SimpleDisplayQuery {

  private final boolean mIsPortraitNativeOrientation;
  private final LeiaDisplayManager mDisplayManager;

  public SimpleDisplayQuery(final Context context) {
    // Must run before the next line, because IsPortraitNativeOrientation reads mDisplayManager and
    // would otherwise see null and mark the panel landscape.
    mDisplayManager = LeiaSDK.getDisplayManager(context);
    mIsPortraitNativeOrientation = IsPortraitNativeOrientation();
  }

  /* View sharpening coefficients for the given orientation */
  public float[] getViewSharpening() { return GetViewSharpening(isCurrentlyInPortraitOrientation()); }
  public float[] GetViewSharpening(final boolean is_portrait) {
      float[] parameters;
      if(mDisplayManager == null) {
          // Two zeros here, but a real config yields as many values as its coefficient list holds,
          // so callers should not assume a fixed length.
          parameters = new float[] {0f, 0f};
      } else {
          final DisplayConfig c = mDisplayManager.getDisplayConfig();
          List<Float> coefficients;
          if (DoesCurrentOrientationMatchNativeOrientation(is_portrait)) {
              // Chooses a whole list, x for the native orientation and y for the rotated one,
              // rather than swapping entries.
              coefficients = c.getViewSharpeningCoefficients().x;
          } else {
              coefficients = c.getViewSharpeningCoefficients().y;
          }

          int size = coefficients.size();
          parameters = new float[size];
          for (int i = 0; i < size; i++) {
              parameters[i] = coefficients.get(i);
          }
      }
      return parameters;
  }

  /* Control how much to shift the views, can be positive and negative */
  public float getAlignmentOffset() {
      return GetAlignmentOffset(isCurrentlyInPortraitOrientation());
  }
  public float GetAlignmentOffset(final boolean is_portrait) {
      float alignmentOffset;
      if(mDisplayManager == null) {
          alignmentOffset = 0f;
      } else {
          final DisplayConfig c = mDisplayManager.getDisplayConfig();

          if (DoesCurrentOrientationMatchNativeOrientation(is_portrait)) {
              alignmentOffset = c.getAlignmentOffset().x;
          } else {
              alignmentOffset = c.getAlignmentOffset().y;
          }
      }

      return alignmentOffset;
  }

  /* ADV OPTION - Control how much we shift the eyes; 0 when no display manager is available */
  public int GetSystemDisparity() {
      int systemDisparity;
      if(mDisplayManager == null) {
          systemDisparity = 0;
      } else {
          // Not orientation dependent: the same value comes back however the device is held.
          DisplayConfig c = mDisplayManager.getDisplayConfig();
          systemDisparity = c.getSystemDisparity();
      }
      return systemDisparity;
  }

  /* Dimensions of the screen */
  public int[] getScreenResolution() { return GetScreenResolution(isCurrentlyInPortraitOrientation()); }
  public int[] GetScreenResolution(final boolean is_portrait) {
    int width = 0;
    int height = 0;
    if(mDisplayManager != null){
          final DisplayConfig c = mDisplayManager.getDisplayConfig();

          if (DoesCurrentOrientationMatchNativeOrientation(is_portrait)) {
              width = c.getPanelResolution().x;
              height = c.getPanelResolution().y;
          } else {
              // Rotated case: a 1440 by 2560 panel is natively portrait, so holding it landscape
              // gives is_portrait false, width 2560 and height 1440.
              width = c.getPanelResolution().y;
              height = c.getPanelResolution().x;
          }
    }
    return new int[] {width, height};
  }

  /* number of views in x and y that the display can show. */
  public int[] getNumAvailableViews() { return GetNumAvailableViews(isCurrentlyInPortraitOrientation()); }

  public int[] GetNumAvailableViews(final boolean is_portrait) {
      int x = 0;
      int y = 0;
      if(mDisplayManager != null){
          final DisplayConfig c = mDisplayManager.getDisplayConfig();
          if (DoesCurrentOrientationMatchNativeOrientation(is_portrait)) {
              x = c.getNumViews().x;
              y = c.getNumViews().y;
          } else {
              x = c.getNumViews().y;
              y = c.getNumViews().x;
          }
      }
      return new int[] {x, y};
  }

  /* Desired rendering resolution in x,y */
  public int[] getViewResolution() { return GetViewResolution(isCurrentlyInPortraitOrientation()); }
  public int[] GetViewResolution(final boolean is_portrait) {
    int[] dims_view = {0, 0};

    if(mDisplayManager != null){
        final DisplayConfig c = mDisplayManager.getDisplayConfig();
        if (DoesCurrentOrientationMatchNativeOrientation(is_portrait)) {
            dims_view[0] = c.getViewResolution().x;
            dims_view[1] = c.getViewResolution().y;
        } else {
            // Writes index 1 before index 0 so the pair is swapped when the orientation differs
            // from native.
            dims_view[1] = c.getViewResolution().x;
            dims_view[0] = c.getViewResolution().y;
        }
    }

    return dims_view;
  }

  public boolean DoesCurrentOrientationMatchNativeOrientation(final boolean is_portrait) {
      return is_portrait == mIsPortraitNativeOrientation;
  }

  public boolean IsPortraitNativeOrientation() {

      boolean is_portrait_native_orientation = false;
      if(mDisplayManager != null) {
          final DisplayConfig c = mDisplayManager.getDisplayConfig();
          final DisplayConfig.XyPair<Integer> screen_resolution = c.getPanelResolution();
          // A square panel counts as landscape, since x must be strictly less than y.
          is_portrait_native_orientation = screen_resolution.x < screen_resolution.y;
      }

      return is_portrait_native_orientation;
  }

  public boolean isCurrentlyInPortraitOrientation() {
      // Read on every call, so the result follows rotation; equal width and height counts as
      // landscape.
      DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
      int screenWidth = dm.widthPixels;
      int screenHeight = dm.heightPixels;

      return (screenHeight > screenWidth);
  }
}
