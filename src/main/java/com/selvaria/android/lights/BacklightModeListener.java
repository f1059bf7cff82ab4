/*
 * Callback that receives the new backlight mode and why it changed.
 */
package com.selvaria.android.lights;

public interface BacklightModeListener {
    void onBacklightModeChanged(LeiaDisplayManager.BacklightMode backlightMode, BacklightModeChangedReason backlightModeChangedReason);
}
