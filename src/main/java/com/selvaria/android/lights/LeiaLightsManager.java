/*
 * Declares the package-private lights manager shape: an Orientation and a BacklightMode enum, each
 * with an int accessor, a ViewConfig holding view counts and panel resolution as x/y ints, and
 * methods that read or write offsets, sharpening pairs, backlight ratios, mode, brightness and
 * disparity. Per-orientation values are keyed by Orientation and per-mode values by BacklightMode,
 * the same keys the V4 and V5 adapters use with their own managers.
 */
package com.selvaria.android.lights;

import android.content.Context;

class LeiaLightsManager {
    enum Orientation {
        LANDSCAPE, PORTRAIT;

        int getOrientation() {
            throw new RuntimeException("stub");
        }
    }

    enum BacklightMode {
        /**
         * Unlike the V4 and V5 BacklightMode, this enum has NONE and no MODE_TRANSITION.
         */
        NONE, MODE_2D, MODE_3D;

        int getMode() {
            throw new RuntimeException("stub");
        }
    }

    /**
     * Has the same x/y layout as the ViewConfig types the V4 and V5 adapters copy from; with no
     * constructors, each int field starts at 0.
     */
    static class ViewConfig {
        static class NumberOfViews {
            int x, y;
        }

        static class Resolution {
            int x, y;
        }

        Resolution resolution;
        NumberOfViews numberOfViews;
    }

    static String getVersion() {
        throw new RuntimeException("stub");
    }

    LeiaLightsManager(Context context) {
        throw new RuntimeException("stub");
    }

    BacklightMode getBacklightMode() {
        throw new RuntimeException("stub");
    }

    ViewConfig getViewConfig() {
        throw new RuntimeException("stub");
    }

    int getOffset(Orientation orientation) {
        throw new RuntimeException("stub");
    }

    float[] getACT(Orientation orientation) {
        throw new RuntimeException("stub");
    }

    int getSystemDisparity() {
        throw new RuntimeException("stub");
    }

    void setBacklightMode(BacklightMode backlightMode) {
        throw new RuntimeException("stub");
    }

    void setBrightnessLevel(int value) {
        throw new RuntimeException("stub");
    }

    void setBacklightRatios(BacklightMode backlightMode, float perspectiveWeight, float mislightWeight) {
        throw new RuntimeException("stub");
    }

    /**
     * The offset is taken as an int, so a float offset has to be converted before it is written.
     */
    void setOffset(Orientation orientation, int offset) {
        throw new RuntimeException("stub");
    }

    void setACT(Orientation orientation, float actA, float actT) {
        throw new RuntimeException("stub");
    }

    void setSystemDisparity(int disparity) {
        throw new RuntimeException("stub");
    }

    void factoryReset() {
        throw new RuntimeException("stub");
    }

    float[] getBacklightRatios(BacklightMode backlightMode) {
        throw new RuntimeException("stub");
    }

    String getBacklightType() {
        throw new RuntimeException("stub");
    }
}
