package com.selvaria.android.lights;

/**
 * Stand-in for the tablet's display platform, which these machines lack: which platform version
 * the system has, and the panel's state, kept in memory. The stand-in LeiaLightsManager,
 * LeiaLightsManagerV4 and LeiaLightsManagerV5 are handles onto this one panel.
 */
class StandInTablet {
    static int sPlatformVersion;
    static int sBacklightMode;
    static float[][] sBacklightRatios;
    static int[] sOffsets;
    static float[][] sACT;
    static int sSystemDisparity;
    static int sBrightnessLevel;
    static float[] sBacklightTransition;
    static int[] sColorProfiles;
    static boolean s3DModeAvailable;

    static {
        reset(5);
    }

    /**
     * Gives the tablet the platform of this version (0: none, as on an ordinary phone) and a
     * panel as it leaves the factory: on V3 with the factory's ratios, ACT pairs and disparity.
     */
    static void reset(int platformVersion) {
        sPlatformVersion = platformVersion;
        restoreFactoryState();
    }

    private static void restoreFactoryState() {
        sBacklightMode = 2;
        sBacklightRatios = new float[4][];
        sOffsets = new int[2];
        sACT = new float[2][];
        sSystemDisparity = -1;
        sBrightnessLevel = 0;
        sBacklightTransition = null;
        sColorProfiles = new int[4];
        s3DModeAvailable = true;
        if (sPlatformVersion == 3) {
            // The V3 platform answers its own factory values; V4 and V5 answer unset (null, -1).
            sBacklightRatios[2] = new float[]{1.0f, 0.1f};
            sBacklightRatios[3] = new float[]{0.0f, 1.0f};
            sACT = new float[][]{{0.08f, 0.03f}, {0.09f, 0.035f}};
            sSystemDisparity = 8;
        }
    }

    /** Throws, as the system does, when the tablet lacks the platform of this version. */
    StandInTablet(int platformVersion) {
        if (sPlatformVersion < platformVersion) {
            throw new RuntimeException("stub! no platform " + platformVersion);
        }
    }

    static String platformVersion() {
        if (sPlatformVersion == 0) {
            throw new RuntimeException("stub!");
        }
        return sPlatformVersion + ".0";
    }

    static float[] copy(float[] values) {
        return values == null ? null : values.clone();
    }

    int getSystemDisparity() {
        return sSystemDisparity;
    }

    void setBrightnessLevel(int level) {
        sBrightnessLevel = level;
    }

    void setBacklightTransition(float ratio2d, float ratio3d) {
        sBacklightTransition = new float[]{ratio2d, ratio3d};
    }

    boolean is3DModeAvailable() {
        return s3DModeAvailable;
    }

    void factoryReset() {
        restoreFactoryState();
    }
}
