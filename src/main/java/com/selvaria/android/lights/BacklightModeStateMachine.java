/*
 * Decides whether the backlight should run in 3D or 2D and applies that choice through the lights
 * manager. Three flags feed the decision: whether 3D was requested, whether the system reports 3D
 * as available by broadcast, and whether the window has focus. The app must also pass the
 * foreground check. Every trigger goes through idempotentUpdateBacklightMode: a request, a
 * broadcast, pause, resume or a focus change. That method writes the mode only when it differs
 * from the cached or live device mode. It then tells each registered listener the mode read back,
 * with a reason.
 */
package com.selvaria.android.lights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class BacklightModeStateMachine {
    private static final String ACTION_3DMODE_AVAILABLE = "com.selvaria.broadcast.3DMODE_ENABLED";
    private static final String ACTION_3DMODE_UNAVAILABLE = "com.selvaria.broadcast.3DMODE_DISABLED";
    private boolean mHasFocus;
    private boolean mIs3DRequested;
    private boolean mIs3dAvailable;
    private LeiaLightsManagerV5 mLeiaLightManager;
    /**
     * A HashSet, so registering the same listener twice still notifies it once.
     */
    private final Set<BacklightModeListener> mListeners = new HashSet<>();
    private LeiaLightsManagerV5.BacklightMode mLastBacklightMode;

    BacklightModeStateMachine(Context context, LeiaLightsManagerV5 deviceLightManager) {
        // Focus is assumed until onWindowFocusedChanged says otherwise.
        this.mHasFocus = true;
        this.mLeiaLightManager = deviceLightManager;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_3DMODE_AVAILABLE);
        filter.addAction(ACTION_3DMODE_UNAVAILABLE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                String action = intent.getAction();
                if (ACTION_3DMODE_UNAVAILABLE.equals(action)) {
                    mIs3dAvailable = false;
                } else if (ACTION_3DMODE_AVAILABLE.equals(action)) {
                    mIs3dAvailable = true;
                }
                Bundle extra = intent.getExtras();
                // Extras pick the reason. A "temperature" key wins over "overbright". No extras,
                // or neither key, gives UNKNOWN.
                if (extra != null && extra.keySet().contains("temperature")) {
                    idempotentUpdateBacklightMode(BacklightModeChangedReason.OVERHEAT);
                } else if (extra == null || !extra.keySet().contains("overbright")) {
                    idempotentUpdateBacklightMode(BacklightModeChangedReason.UNKNOWN);
                } else {
                    idempotentUpdateBacklightMode(BacklightModeChangedReason.OVERBRIGHT);
                }
            }
        }, filter);
        // Seeded from the manager so availability is correct before any broadcast arrives.
        this.mIs3dAvailable = deviceLightManager.is3DModeAvailable();
        this.mLastBacklightMode = this.mLeiaLightManager.getBacklightMode();
    }

    void requestBacklightMode(LeiaDisplayManager.BacklightMode requestedBacklightMode) {
        boolean requested3D = requestedBacklightMode == LeiaDisplayManager.BacklightMode.MODE_3D;
        // Only a change in the 3D wish triggers an update. Requesting MODE_2D twice in a row does
        // nothing the second time.
        if (this.mIs3DRequested != requested3D) {
            this.mIs3DRequested = requested3D;
            idempotentUpdateBacklightMode(BacklightModeChangedReason.USER_REQUESTED);
        }
    }

    private void idempotentUpdateBacklightMode(BacklightModeChangedReason reason) {
        LeiaLightsManagerV5.BacklightMode targetBacklightMode;
        // Outside the foreground nothing is written and no listener is told, although flags such
        // as mHasFocus have already been updated.
        if (ForegroundTester.checkAppIsInForeground()) {
            if (this.mIs3DRequested && this.mIs3dAvailable && this.mHasFocus) {
                targetBacklightMode = LeiaLightsManagerV5.BacklightMode.MODE_3D;
            } else {
                targetBacklightMode = LeiaLightsManagerV5.BacklightMode.MODE_2D;
            }
            // Checking the live mode as well as the cached one reapplies the target if the device
            // mode was changed elsewhere.
            if (this.mLastBacklightMode != targetBacklightMode || this.mLeiaLightManager.getBacklightMode() != targetBacklightMode) {
                this.mLeiaLightManager.setBacklightMode(targetBacklightMode);
                // Reads the mode back rather than assuming the set took effect, so listeners get
                // the actual mode.
                this.mLastBacklightMode = this.mLeiaLightManager.getBacklightMode();
                // Any mode other than MODE_3D is reported as MODE_2D.
                notifyListeners(this.mLastBacklightMode == LeiaLightsManagerV5.BacklightMode.MODE_3D ? LeiaDisplayManager.BacklightMode.MODE_3D : LeiaDisplayManager.BacklightMode.MODE_2D, reason);
            }
        }
    }

    void registerBacklightModeListener(BacklightModeListener backlightModeListener) {
        this.mListeners.add(backlightModeListener);
    }

    /**
     * Pause and resume change no flags. They only re-run the decision, so the outcome rests on the
     * foreground check.
     */
    void onPause() {
        idempotentUpdateBacklightMode(BacklightModeChangedReason.FOCUS_CHANGED);
    }

    void onResume() {
        idempotentUpdateBacklightMode(BacklightModeChangedReason.FOCUS_CHANGED);
    }

    void onWindowFocusedChanged(boolean hasFocus) {
        this.mHasFocus = hasFocus;
        idempotentUpdateBacklightMode(BacklightModeChangedReason.FOCUS_CHANGED);
    }

    private void notifyListeners(LeiaDisplayManager.BacklightMode backlightMode, BacklightModeChangedReason reason) {
        for (BacklightModeListener listener : this.mListeners) {
            // HashSet admits one null entry, which is skipped here.
            if (listener != null) {
                listener.onBacklightModeChanged(backlightMode, reason);
            }
        }
    }
}
