package com.selvaria.android.lights;

import android.app.ActivityManager;

/**
 * Tells whether this app's own process is in the foreground, so that display changes are made
 * only by the app the user sees.
 */
class ForegroundTester {
    private ForegroundTester() {
    }

    static boolean checkAppIsInForeground() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        // Fills in this process's importance; anything but IMPORTANCE_FOREGROUND counts as not in
        // front.
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
