package com.selvaria.android.lights;

import android.content.Context;

/**
 * Display control surface for backlight mode, ratios, color profiles and related panel parameters.
 */
public interface LeiaDisplayManager {
    @Deprecated
    void setBacklightMode(BacklightMode backlightMode);

    void setBacklightRatios(BacklightMode backlightMode, float f, float f2);

    void setAlignmentOffset(float f, float f2);

    void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile, Context context);

    void setBrightnessLevel(int i);

    void setBacklightTransition(float f, float f2);

    void setViewSharpeningCoefficients(float f, float f2, float f3, float f4);

    void restoreDefaults();

    BacklightMode getBacklightMode();

    DisplayConfig getDisplayConfig();

    float[] getBacklightRatios(BacklightMode backlightMode);

    String getPlatformVersion();

    void onResume();

    void onPause();

    void onWindowFocusedChanged(boolean z);

    void registerBacklightModeListener(BacklightModeListener backlightModeListener);

    /**
     * Preferred over setBacklightMode; the result may differ from the request and is reported to
     * listeners.
     */
    void requestBacklightMode(BacklightMode backlightMode);

    enum BacklightMode {
        MODE_2D,
        MODE_3D
    }
}
