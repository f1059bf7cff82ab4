/*
 * Public contract for the display: backlight mode and ratios, alignment offset, color profile,
 * brightness, transition, view sharpening, defaults, platform version and display config. It also
 * has lifecycle and focus hooks, plus listener registration for mode changes.
 */
package com.selvaria.android.lights;

import android.content.Context;

public interface LeiaDisplayManager {
    @Deprecated
    void setBacklightMode(BacklightMode backlightMode);

    void setBacklightRatios(BacklightMode backlightMode, float ratio2d, float ratio3d);

    void setAlignmentOffset(float offsetX, float offsetY);

    void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile, Context context);

    void setBrightnessLevel(int brightnessLevel);

    void setBacklightTransition(float ratio2d, float ratio3d);

    void setViewSharpeningCoefficients(float portraitX, float portraitY, float landscapeX, float landscapeY);

    void restoreDefaults();

    BacklightMode getBacklightMode();

    DisplayConfig getDisplayConfig();

    float[] getBacklightRatios(BacklightMode backlightMode);

    String getPlatformVersion();

    /**
     * These hooks share their names with the state machine's methods that re-run the backlight
     * decision.
     */
    void onResume();

    void onPause();

    void onWindowFocusedChanged(boolean hasFocus);

    void registerBacklightModeListener(BacklightModeListener backlightModeListener);

    void requestBacklightMode(BacklightMode backlightMode);

    /**
     * Used both for requests and for listener notifications. The lights manager's own mode enum
     * maps onto these two values.
     */
    enum BacklightMode {
        MODE_2D,
        MODE_3D
    }
}
