/*
 * Runs the display manager on each platform version the way an app or Unity would, against
 * StandInTablet's static fields. onTablet resets the tablet to a version and clears LeiaSDK's
 * cached manager, so a test can switch tablets midway. A listener added on each lookup appends
 * mode and reason to heard, and tests compare heard with an exact sequence of backlight events.
 * Robolectric shadows supply the rest of the system. setForeground sets this process's importance,
 * broadcast sends a platform intent and drains the main looper, and AppOpsManager and
 * Settings.System hold the write-settings access and stored color modes.
 */
package com.selvaria.android.lights;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The display jobs as an app or Unity runs them, from LeiaSDK.getDisplayManager or
 * SimpleDisplayQuery, on the stand-in tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every manager built in one test, so events from successive onTablet calls
     * accumulate in order.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void newTablet() {
        // Each test starts on a version 5 tablet.
        onTablet(5);
    }

    /** Gives the tablet this platform (0: none) and lets LeiaSDK look it up anew. */
    private LeiaDisplayManager onTablet(int platformVersion) {
        // Both the tablet and LeiaSDK's cache are reset before the lookup; clearing only the
        // tablet would leave getDisplayManager returning the manager built for the old version.
        StandInTablet.reset(platformVersion);
        try {
            Field cached = LeiaSDK.class.getDeclaredField("sLeiaDisplayManager");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        LeiaDisplayManager manager = LeiaSDK.getDisplayManager(app);
        // On version 0 no manager is returned, so no listener is added and null is passed back.
        if (manager != null) {
            manager.registerBacklightModeListener((mode, reason) -> heard.add(mode + " " + reason));
        }
        return manager;
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Given this process's pid so that the entry describes the app itself.
        process.pid = Process.myPid();
        // Any importance other than IMPORTANCE_FOREGROUND fails the foreground check; CACHED is
        // used for that.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private void broadcast(String action, String extra) {
        // The action gets the com.selvaria.broadcast. prefix; when an extra is named it is put
        // with value 1 and selects the reason the listener hears.
        Intent intent = new Intent("com.selvaria.broadcast." + action);
        if (extra != null) {
            intent.putExtra(extra, 1);
        }
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to registered receivers before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsTheNewestPlatformTheTabletHasAndKeepsIt() {
        // Two lookups with no reset between them return the same object, showing that the manager
        // is cached.
        LeiaDisplayManager v5 = LeiaSDK.getDisplayManager(app);
        assertEquals(LeiaDisplayManagerV5Impl.class, v5.getClass());
        assertSame(v5, LeiaSDK.getDisplayManager(app));
        // onTablet clears the cache, so each lookup after it yields the manager class and version
        // string for the new tablet.
        assertEquals(LeiaDisplayManagerV4Impl.class, onTablet(4).getClass());
        assertEquals("4.0", LeiaSDK.getDisplayManager(app).getPlatformVersion());
        assertEquals(LeiaDisplayManagerV3Impl.class, onTablet(3).getClass());
        assertEquals("3.0", LeiaSDK.getDisplayManager(app).getPlatformVersion());
        // With no platform, getDisplayManager returns null.
        assertNull(onTablet(0));
    }

    @Test
    public void switchesTheBacklightOnV5() {
        LeiaDisplayManager manager = LeiaSDK.getDisplayManager(app);
        // Both requestBacklightMode and setBacklightMode are expected to report USER_REQUESTED.
        manager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
        assertEquals(LeiaDisplayManager.BacklightMode.MODE_3D, manager.getBacklightMode());
        assertEquals(3, StandInTablet.sBacklightMode);
        manager.setBacklightMode(LeiaDisplayManager.BacklightMode.MODE_2D);
        assertEquals(Arrays.asList("MODE_3D USER_REQUESTED", "MODE_2D USER_REQUESTED"), heard);
        assertEquals(2, StandInTablet.sBacklightMode);
    }

    @Test
    public void v5ShowsThreeDOnlyWhileRequestedAvailableFocusedAndInFront() {
        LeiaDisplayManager manager = LeiaSDK.getDisplayManager(app);
        manager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
        // The expected trace maps temperature to OVERHEAT, overbright to OVERBRIGHT and a
        // broadcast with no extra to UNKNOWN; each disable drops to 2D and each enable returns to
        // the requested 3D.
        broadcast("3DMODE_DISABLED", "temperature");
        broadcast("3DMODE_ENABLED", "overbright");
        broadcast("3DMODE_DISABLED", null);
        broadcast("3DMODE_ENABLED", null);
        // Losing window focus drops to 2D and regaining it brings back 3D, both reported as
        // FOCUS_CHANGED.
        manager.onWindowFocusedChanged(false);
        manager.onWindowFocusedChanged(true);
        // The eighth expected event, MODE_3D FOCUS_CHANGED, comes from onPause after this change.
        StandInTablet.sBacklightMode = 2; // changed behind the app's back
        manager.onPause();
        assertEquals(Arrays.asList("MODE_3D USER_REQUESTED", "MODE_2D OVERHEAT", "MODE_3D OVERBRIGHT",
                "MODE_2D UNKNOWN", "MODE_3D UNKNOWN", "MODE_2D FOCUS_CHANGED", "MODE_3D FOCUS_CHANGED",
                "MODE_3D FOCUS_CHANGED"), heard);

        // Out of the foreground a 2D request and an overheat broadcast add no events, and the
        // platform field stays at 3.
        setForeground(false);
        manager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_2D);
        broadcast("3DMODE_DISABLED", "temperature");
        assertEquals(8, heard.size());
        assertEquals(3, StandInTablet.sBacklightMode);
        setForeground(true);
        // Back in front, onResume reports the 2D request made in the background as the ninth
        // event, index 8, with reason FOCUS_CHANGED.
        manager.onResume();
        assertEquals("MODE_2D FOCUS_CHANGED", heard.get(8));
    }

    @Test
    public void switchesTheBacklightOnV4AndV3() {
        // Each version adds two events, because the repeated 3D request adds none; heard ends with
        // a 3D and a 2D entry per version.
        for (int version = 3; version <= 4; version++) {
            LeiaDisplayManager manager = onTablet(version);
            manager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
            assertEquals(3, StandInTablet.sBacklightMode);
            manager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
            manager.setBacklightMode(LeiaDisplayManager.BacklightMode.MODE_2D);
            assertEquals(LeiaDisplayManager.BacklightMode.MODE_2D, manager.getBacklightMode());
        }
        assertEquals(Collections.nCopies(2, Arrays.asList("MODE_3D USER_REQUESTED", "MODE_2D USER_REQUESTED")),
                Arrays.asList(heard.subList(0, 2), heard.subList(2, 4)));

        StandInTablet.sBacklightMode = 1; // a transition
        // Returns the V4 manager cached by the last onTablet call in the loop; with the platform
        // field at 1 it still reports MODE_3D, so a 3D request adds no event.
        LeiaDisplayManager v4 = LeiaSDK.getDisplayManager(app);
        assertEquals(LeiaDisplayManager.BacklightMode.MODE_3D, v4.getBacklightMode());
        v4.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
        // Out of the foreground a 2D request changes neither heard nor the field, which stays at
        // 1.
        setForeground(false);
        v4.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_2D);
        assertEquals(4, heard.size());
        assertEquals(1, StandInTablet.sBacklightMode);
    }

    @Test
    public void readsThePanel() {
        // Offsets {-2, 3} are expected back as x=3.0, y=-2.0, the two entries swapped.
        StandInTablet.sOffsets = new int[]{-2, 3};
        DisplayConfig config = LeiaSDK.getDisplayManager(app).getDisplayConfig();
        assertEquals("{x=1440, y=2560}", config.getPanelResolution().toString());
        assertEquals("{x=4, y=4}", config.getNumViews().toString());
        assertEquals("{x=3.0, y=-2.0}", config.getAlignmentOffset().toString());
        assertEquals("{x=[0.09, 0.035], y=[0.08, 0.03]}", config.getViewSharpeningCoefficients().toString());
        assertEquals(8, config.getSystemDisparity());
        assertEquals("{x=71, y=126}", config.getDisplaySizeInMm().toString());
        // View resolution is the panel divided by the view counts: 1440 / 4 = 360 and 2560 / 4 =
        // 640.
        assertEquals("{x=360, y=640}", config.getViewResolution().toString());
        List<Float> kernel = config.getViewSharpeningKernel().x;
        // Worked numbers: 0.75 is 1 minus twice the sum of 0.09 and 0.035, so the five taps,
        // centre 1/0.75 and pairs -0.09/0.75 and -0.035/0.75, sum to 1 and mirror about index 2.
        assertEquals(1 / 0.75f, kernel.get(2), 1e-5f);
        assertEquals(-0.09f / 0.75f, kernel.get(1), 1e-5f);
        assertEquals(-0.035f / 0.75f, kernel.get(0), 1e-5f);
        assertEquals(kernel.get(0), kernel.get(4));
    }

    @Test
    public void v4AndV5ReplaceTheKnownBadLandscapePairWhileV3PairsPortraitFirst() {
        // The expected x pair is the second row of sACT, while y stays {0.08, 0.03} and does not
        // take the first row {0.002, 0.003}.
        StandInTablet.sACT = new float[][]{{0.002f, 0.003f}, {0.1f, 0.05f}};
        assertEquals("{x=[0.1, 0.05], y=[0.08, 0.03]}",
                LeiaSDK.getDisplayManager(app).getDisplayConfig().getViewSharpeningCoefficients().toString());

        LeiaDisplayManager v3 = onTablet(3);
        StandInTablet.sOffsets = new int[]{-2, 3};
        // On V3 the offsets {-2, 3} come out as x=3, y=-2, as on V5.
        DisplayConfig config = v3.getDisplayConfig();
        assertEquals("{x=3.0, y=-2.0}", config.getAlignmentOffset().toString());
        SimpleDisplayQuery query = new SimpleDisplayQuery(app);
        assertArrayEquals(new float[]{0.09f, 0.035f}, query.getViewSharpening(), 0f);
        assertEquals(8, query.GetSystemDisparity());
        assertArrayEquals(new float[]{1.0f, 0.1f}, v3.getBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_2D), 0f);

        List<Float> x = config.getViewSharpeningCoefficients().x;
        List<Float> y = config.getViewSharpeningCoefficients().y;
        // Writing back exactly what was read must leave getDisplayConfig unchanged, which holds
        // only if set and get pair x and y the same way.
        v3.setAlignmentOffset(config.getAlignmentOffset().x, config.getAlignmentOffset().y);
        v3.setViewSharpeningCoefficients(x.get(0), x.get(1), y.get(0), y.get(1));
        assertEquals(config.toString(), v3.getDisplayConfig().toString());
    }

    @Test
    public void tunesThePanelAndRestoresItsDefaults() {
        LeiaDisplayManager manager = LeiaSDK.getDisplayManager(app);
        assertArrayEquals(new float[]{1.0f, 0.1f}, manager.getBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_2D), 0f);
        manager.setBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_3D, 0.2f, 0.7f);
        // The offset 3.9, -2.9 is expected back as 3.0, -2.0, so the fractional part is dropped
        // toward zero.
        manager.setAlignmentOffset(3.9f, -2.9f);
        manager.setViewSharpeningCoefficients(0.1f, 0.05f, 0.07f, 0.02f);
        manager.setBrightnessLevel(180);
        manager.setBacklightTransition(0.3f, 0.6f);
        assertArrayEquals(new float[]{0.2f, 0.7f}, manager.getBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_3D), 0f);
        DisplayConfig config = manager.getDisplayConfig();
        assertEquals("{x=3.0, y=-2.0}", config.getAlignmentOffset().toString());
        assertEquals("{x=[0.1, 0.05], y=[0.07, 0.02]}", config.getViewSharpeningCoefficients().toString());
        assertEquals(180, StandInTablet.sBrightnessLevel);
        assertArrayEquals(new float[]{0.3f, 0.6f}, StandInTablet.sBacklightTransition, 0f);

        // restoreDefaults is expected to undo every setting made above, including clearing the
        // transition to null.
        manager.restoreDefaults();
        assertArrayEquals(new float[]{0.0f, 1.0f}, manager.getBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_3D), 0f);
        assertEquals("{x=0.0, y=0.0}", manager.getDisplayConfig().getAlignmentOffset().toString());
        assertEquals(0, StandInTablet.sBrightnessLevel);
        assertNull(StandInTablet.sBacklightTransition);
    }

    @Test
    public void v4AndV5TuneNothingOutOfTheForeground() {
        // Each pass ends back in the foreground, since onTablet does not reset the process
        // importance that the next pass starts from.
        for (int version = 4; version <= 5; version++) {
            LeiaDisplayManager manager = onTablet(version);
            setForeground(false);
            manager.setBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_3D, 0.2f, 0.7f);
            manager.setAlignmentOffset(3f, 2f);
            manager.setViewSharpeningCoefficients(0.1f, 0.05f, 0.07f, 0.02f);
            manager.setBrightnessLevel(180);
            manager.setBacklightTransition(0.3f, 0.6f);
            manager.setColorProfile(LeiaDisplayManager.BacklightMode.MODE_2D, ColorProfile.PROFILE_2D_D75, app);
            // Every platform field is expected untouched, and the 2D color mode setting is still
            // absent, read with the default -1.
            assertNull(StandInTablet.sBacklightRatios[3]);
            assertArrayEquals(new int[2], StandInTablet.sOffsets);
            assertNull(StandInTablet.sACT[0]);
            assertEquals(0, StandInTablet.sBrightnessLevel);
            assertNull(StandInTablet.sBacklightTransition);
            assertArrayEquals(new int[4], StandInTablet.sColorProfiles);
            assertEquals(-1, Settings.System.getInt(app.getContentResolver(), "backlight_colormode_2d", -1));
            setForeground(true);
        }
    }

    @Test
    public void setsColorProfilesThroughThePlatformOrTheSystemSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // On V5 the profile goes to the platform: PROFILE_3D_BOOST's code 5 is expected in
        // sColorProfiles[3].
        LeiaSDK.getDisplayManager(app).setColorProfile(LeiaDisplayManager.BacklightMode.MODE_3D, ColorProfile.PROFILE_3D_BOOST, activity);
        assertEquals(5, StandInTablet.sColorProfiles[3]);

        // V4 and V3 are expected to write Settings.System instead: the 2D key gets
        // PROFILE_2D_D75S's code 3 and the 3D key gets PROFILE_2D_D75V's code 2, while the
        // platform array stays all zero.
        onTablet(4).setColorProfile(LeiaDisplayManager.BacklightMode.MODE_2D, ColorProfile.PROFILE_2D_D75S, activity);
        onTablet(3).setColorProfile(LeiaDisplayManager.BacklightMode.MODE_3D, ColorProfile.PROFILE_2D_D75V, activity);
        assertEquals(3, Settings.System.getInt(app.getContentResolver(), "backlight_colormode_2d", -1));
        assertEquals(2, Settings.System.getInt(app.getContentResolver(), "backlight_colormode_3d", -1));
        assertArrayEquals(new int[4], StandInTablet.sColorProfiles);
    }

    @Test
    public void withoutWriteSettingsPermissionOpensTheSettingsScreenAndWritesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MODE_ERRORED for OPSTR_WRITE_SETTINGS leaves the app without write-settings access.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        onTablet(4).setColorProfile(LeiaDisplayManager.BacklightMode.MODE_2D, ColorProfile.PROFILE_2D_D75, activity);
        // Rather than writing, the manager is expected to start the system screen for
        // write-settings access with a package: URI for this app.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, opened.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());
        assertEquals(-1, Settings.System.getInt(app.getContentResolver(), "backlight_colormode_2d", -1));
    }

    @Test
    public void answersUnitysQueriesByOrientation() {
        StandInTablet.sOffsets = new int[]{-2, 3};
        StandInTablet.sSystemDisparity = 6;
        SimpleDisplayQuery query = new SimpleDisplayQuery(app);
        // Robolectric's default configuration is portrait, so width comes first.
        assertTrue(query.isCurrentlyInPortraitOrientation());
        assertArrayEquals(new int[]{1440, 2560}, query.getScreenResolution());
        assertArrayEquals(new int[]{4, 4}, query.getNumAvailableViews());
        assertArrayEquals(new int[]{360, 640}, query.getViewResolution());
        assertEquals(3f, query.getAlignmentOffset(), 0f);
        assertArrayEquals(new float[]{0.09f, 0.035f}, query.getViewSharpening(), 0f);
        assertEquals(6, query.GetSystemDisparity());

        // In landscape the width and height swap, the alignment offset becomes the y value -2 and
        // sharpening moves to the second pair.
        RuntimeEnvironment.setQualifiers("land");
        assertArrayEquals(new int[]{2560, 1440}, query.getScreenResolution());
        assertArrayEquals(new int[]{640, 360}, query.getViewResolution());
        assertEquals(-2f, query.getAlignmentOffset(), 0f);
        assertArrayEquals(new float[]{0.08f, 0.03f}, query.getViewSharpening(), 0f);

        // On a tablet with no platform every query is expected to answer zeros rather than fail.
        onTablet(0);
        SimpleDisplayQuery none = new SimpleDisplayQuery(app);
        assertArrayEquals(new int[]{0, 0}, none.getScreenResolution());
        assertArrayEquals(new int[]{0, 0}, none.getNumAvailableViews());
        assertArrayEquals(new int[]{0, 0}, none.getViewResolution());
        assertEquals(0f, none.getAlignmentOffset(), 0f);
        assertArrayEquals(new float[]{0f, 0f}, none.getViewSharpening(), 0f);
        assertEquals(0, none.GetSystemDisparity());
    }
}
