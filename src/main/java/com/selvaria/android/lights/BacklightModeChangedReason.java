/*
 * Reasons attached to each backlight mode change sent to listeners.
 */
package com.selvaria.android.lights;

public enum BacklightModeChangedReason {
    USER_REQUESTED,
    OVERHEAT,
    FOCUS_CHANGED,
    OVERBRIGHT,
    UNKNOWN
}
