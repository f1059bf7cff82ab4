/*
 * Every method reads or writes the shared static panel fields of StandInTablet. The constructor
 * throws below platform version 3. A stored backlight number that matches no mode reads as NONE.
 */
package com.selvaria.android.lights;

import android.content.Context;

/**
 * Stand-in for the tablet's system class of the V3 platform: every call goes to the stand-in
 * panel in {@link StandInTablet}.
 */
class LeiaLightsManager extends StandInTablet {
    enum Orientation {
        LANDSCAPE, PORTRAIT;

        int getOrientation() {
            return ordinal();
        }
    }

    enum BacklightMode {
        NONE(0), MODE_2D(2), MODE_3D(3);

        private final int mode;

        BacklightMode(int mode) {
            this.mode = mode;
        }

        int getMode() {
            return mode;
        }
    }

    static class ViewConfig {
        static class NumberOfViews {
            int x = 4, y = 4;
        }

        static class Resolution {
            int x = 2560, y = 1440;
        }

        Resolution resolution = new Resolution();
        NumberOfViews numberOfViews = new NumberOfViews();
    }

    static String getVersion() {
        return platformVersion();
    }

    LeiaLightsManager(Context context) {
        super(3);
    }

    BacklightMode getBacklightMode() {
        for (BacklightMode mode : BacklightMode.values()) {
            if (mode.getMode() == sBacklightMode) {
                return mode;
            }
        }
        return BacklightMode.NONE;
    }

    ViewConfig getViewConfig() {
        return new ViewConfig();
    }

    int getOffset(Orientation orientation) {
        return sOffsets[orientation.getOrientation()];
    }

    float[] getACT(Orientation orientation) {
        return copy(sACT[orientation.getOrientation()]);
    }

    void setBacklightMode(BacklightMode backlightMode) {
        sBacklightMode = backlightMode.getMode();
    }

    void setBacklightRatios(BacklightMode backlightMode, float perspectiveWeight, float mislightWeight) {
        sBacklightRatios[backlightMode.getMode()] = new float[]{perspectiveWeight, mislightWeight};
    }

    void setOffset(Orientation orientation, int offset) {
        sOffsets[orientation.getOrientation()] = offset;
    }

    void setACT(Orientation orientation, float actA, float actT) {
        sACT[orientation.getOrientation()] = new float[]{actA, actT};
    }

    float[] getBacklightRatios(BacklightMode backlightMode) {
        return copy(sBacklightRatios[backlightMode.getMode()]);
    }
}
