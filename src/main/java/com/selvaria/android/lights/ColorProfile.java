package com.selvaria.android.lights;

/**
 * Color profiles an app can choose for a backlight mode. Each holds the platform's code for it,
 * which is also its position among the V5 platform profiles.
 */
public enum ColorProfile {
    PROFILE_2D_NONE(0),
    PROFILE_2D_D75(1),
    PROFILE_2D_D75V(2),
    PROFILE_2D_D75S(3),
    PROFILE_2D_EVT1(4),
    PROFILE_3D_BOOST(5);

    /**
     * The value sent to the platform or a system setting; PROFILE_2D_D75S writes 3.
     */
    final int mSystemCode;

    ColorProfile(int systemCode) {
        mSystemCode = systemCode;
    }
}
