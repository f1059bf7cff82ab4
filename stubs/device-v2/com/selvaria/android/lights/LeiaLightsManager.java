package com.selvaria.android.lights;

import android.content.Context;

/**
 * Stand-in for the tablet's system class of the V2 platform, which LeiaDisplayManagerV2Impl
 * reaches by reflection, by method name. It has no getVersion, as on those tablets, and keeps the
 * panel's state in memory: backlight mode (2 = 2D, 3 = 3D), calibration, ratios per mode,
 * system scaling and brightness.
 */
class LeiaLightsManager {
    static int sBacklightMode;
    static int[] sXYCalibration;
    static float[][] sRatios;
    static int sSystemScaling;
    static int sBrightnessLevel;

    static {
        reset();
    }

    /** Sets the panel as it leaves the factory. */
    static void reset() {
        sBacklightMode = 2;
        sXYCalibration = new int[3];
        sRatios = new float[][]{null, null, {1.0f, 0.1f}, {0.0f, 1.0f}};
        sSystemScaling = 8;
        sBrightnessLevel = 0;
    }

    LeiaLightsManager(Context context) {
    }

    int getBacklightMode() {
        return sBacklightMode;
    }

    void setBacklightMode(int mode) {
        sBacklightMode = mode;
    }

    int[] getXYCalibration() {
        return sXYCalibration.clone();
    }

    int getSystemScaling() {
        return sSystemScaling;
    }

    float getRatio2d() {
        return sRatios[sBacklightMode][0];
    }

    float getRatio3d() {
        return sRatios[sBacklightMode][1];
    }

    void setBacklightSettings(int mode, float ratio2d, float ratio3d) {
        sRatios[mode] = new float[]{ratio2d, ratio3d};
    }

    void setBrightnessLevel(int level) {
        sBrightnessLevel = level;
    }
}
