/*
 * Checks LeiaDisplayManagerV2Impl against the LeiaLightsManager static fields it reads and writes.
 * Before each test LeiaLightsManager is reset, and LeiaSDK's cached manager is nulled by
 * reflection so that getDisplayManager looks the platform up again. A listener then records each
 * backlight change in heard as mode and reason. The first test covers what the V2 manager carries
 * out, and the second covers the calls expected to have no visible effect.
 */
package com.selvaria.android.lights;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The display jobs on a V2 tablet, whose system class LeiaDisplayManagerV2Impl reaches by
 * reflection. Runs on its own classpath with the V2 stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class V2DisplayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private LeiaDisplayManager manager;

    @Before
    public void newTablet() throws ReflectiveOperationException {
        LeiaLightsManager.reset();
        // LeiaSDK keeps the first manager it returns in sLeiaDisplayManager; nulling it makes each
        // test build one against the freshly reset fields.
        Field cached = LeiaSDK.class.getDeclaredField("sLeiaDisplayManager");
        cached.setAccessible(true);
        cached.set(null, null);
        manager = LeiaSDK.getDisplayManager(app);
        manager.registerBacklightModeListener((mode, reason) -> heard.add(mode + " " + reason));
    }

    @Test
    public void servesTheDisplayJobsOnAV2Tablet() {
        assertEquals(LeiaDisplayManagerV2Impl.class, manager.getClass());
        assertEquals("2.0", manager.getPlatformVersion());

        manager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
        // The repeated request adds nothing to heard, so the listener hears only changes.
        manager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
        assertEquals(Arrays.asList("MODE_3D USER_REQUESTED"), heard);
        // After a MODE_3D request the platform field holds 3.
        assertEquals(3, LeiaLightsManager.sBacklightMode);
        assertEquals(LeiaDisplayManager.BacklightMode.MODE_3D, manager.getBacklightMode());

        // The expected offset x=3, y=-2 matches the last two calibration entries, the last one as
        // x; the disparity is read back as the scaling value 6.
        LeiaLightsManager.sXYCalibration = new int[]{9, -2, 3};
        LeiaLightsManager.sSystemScaling = 6;
        DisplayConfig config = manager.getDisplayConfig();
        assertEquals("{x=1440, y=2560}", config.getPanelResolution().toString());
        assertEquals("{x=4, y=4}", config.getNumViews().toString());
        assertEquals("{x=3.0, y=-2.0}", config.getAlignmentOffset().toString());
        assertEquals("{x=[0.002, 0.003], y=[0.09, 0.035]}", config.getViewSharpeningCoefficients().toString());
        assertEquals(6, config.getSystemDisparity());

        manager.setBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_3D, 0.2f, 0.7f);
        manager.setBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_2D, 0.9f, 0.3f);
        assertArrayEquals(new float[]{0.2f, 0.7f}, manager.getBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_3D), 0f);
        // 2D ratios read back as {1.0, 0.1} while the values set land in sRatios[2], which the
        // next assertion checks directly.
        assertArrayEquals(new float[]{1.0f, 0.1f}, manager.getBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_2D), 0f);
        assertArrayEquals(new float[]{0.9f, 0.3f}, LeiaLightsManager.sRatios[2], 0f);

        manager.setBrightnessLevel(120);
        assertEquals(120, LeiaLightsManager.sBrightnessLevel);
    }

    @Test
    public void leavesWhatV2CannotDoUntouched() {
        // None of these calls is expected to change what is read back: the offset stays zero, the
        // 2D request raises no event and the platform field stays 2.
        manager.setAlignmentOffset(4f, 5f);
        manager.setViewSharpeningCoefficients(0.1f, 0.05f, 0.07f, 0.02f);
        manager.restoreDefaults();
        manager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_2D);
        assertEquals("{x=0.0, y=0.0}", manager.getDisplayConfig().getAlignmentOffset().toString());
        assertEquals(0, heard.size());
        assertEquals(2, LeiaLightsManager.sBacklightMode);
    }
}
