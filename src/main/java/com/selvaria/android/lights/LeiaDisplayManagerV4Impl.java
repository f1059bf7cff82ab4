/*
 * Adapts LeiaLightsManagerV4 to the LeiaDisplayManager interface by translating the public
 * BacklightMode and Orientation values to and from the V4 manager's own enums. Reads are assembled
 * in getDisplayConfig and getBacklightRatios, which fill in fixed defaults when the manager
 * returns null or the -1 disparity marker. Each setter runs only while
 * ForegroundTester.checkAppIsInForeground() is true and otherwise does nothing. Mode changes go
 * through requestBacklightMode, which notifies this class's own listener set before switching the
 * manager, while the lifecycle callbacks are left empty.
 */
package com.selvaria.android.lights;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LeiaDisplayManagerV4Impl implements LeiaDisplayManager {
    /**
     * Single manager instance that every getter and setter forwards to; it is set once by the
     * package-private constructor.
     */
    private LeiaLightsManagerV4 mLeiaLightsManager;

    /**
     * Listeners notified by requestBacklightMode; the HashSet keeps one entry per equal listener,
     * gives no notification order, and nothing in this class removes an entry.
     */
    private Set<BacklightModeListener> mBacklightModeListeners = new HashSet<>();

    LeiaDisplayManagerV4Impl(LeiaLightsManagerV4 leiaLightsManagerV4) {
        mLeiaLightsManager = leiaLightsManagerV4;
    }

    @Override
    public String getPlatformVersion() {
        // The version comes from the V4 manager's static getVersion, so it needs no instance
        // state.
        return LeiaLightsManagerV4.getVersion();
    }

    @Override
    public BacklightMode getBacklightMode() {
        BacklightMode res;
        LeiaLightsManagerV4.BacklightMode backlightMode = mLeiaLightsManager.getBacklightMode();
        // MODE_TRANSITION is folded into MODE_3D, so callers only see the two public modes; any
        // other V4 constant throws, and a null mode from the manager throws NullPointerException
        // at the switch.
        switch (backlightMode) {
            case MODE_2D:
                res = BacklightMode.MODE_2D;
                break;
            case MODE_TRANSITION:
            case MODE_3D:
                res = BacklightMode.MODE_3D;
                break;
            default:
                throw new RuntimeException("Unexpected backlight mode " + backlightMode.name());
        }

        return res;
    }

    /**
     * Local copy of the manager's view configuration that keeps x and y in the manager's order;
     * getDisplayConfig does the swapping.
     */
    static class ViewConfig {
        static class Resolution {
            int x, y;

            Resolution(int x, int y) {
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString() {
                return "Resolution{" +
                        "x=" + x +
                        ", y=" + y +
                        '}';
            }
        }

        static class NumberOfViews {
            int x, y;

            NumberOfViews(int x, int y) {
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString() {
                return "NumberOfViews{" +
                        "x=" + x +
                        ", y=" + y +
                        '}';
            }
        }

        Resolution resolution;
        NumberOfViews numberOfViews;

        ViewConfig(int resolutionX, int resolutionY, int numberOfViewsX, int numberOfViewsY) {
            resolution = new Resolution(resolutionX, resolutionY);
            numberOfViews = new NumberOfViews(numberOfViewsX, numberOfViewsY);
        }

        @Override
        public String toString() {
            return "ViewConfig{" +
                    "resolution=" + resolution +
                    ", numberOfViews=" + numberOfViews +
                    '}';
        }
    }

    enum Orientation {
        LANDSCAPE,
        PORTRAIT
    }

    /**
     * Copies the four ints out of the manager's ViewConfig into a new local ViewConfig, so later
     * code does not touch the V4 nested types.
     */
    private ViewConfig getViewConfig() {
        LeiaLightsManagerV4.ViewConfig viewConfig = mLeiaLightsManager.getViewConfig();

        return new ViewConfig(
                viewConfig.resolution.x,
                viewConfig.resolution.y,
                viewConfig.numberOfViews.x,
                viewConfig.numberOfViews.y
        );
    }

    /**
     * Each local Orientation maps to the V4 constant of the same name; the default branch is not
     * reached for the two declared constants, and a null orientation throws NullPointerException.
     */
    private int getOffset(Orientation orientation) {
        int res;
        switch (orientation) {
            case LANDSCAPE: {
                res = mLeiaLightsManager.getOffset(LeiaLightsManagerV4.Orientation.LANDSCAPE);
                break;
            }
            case PORTRAIT: {
                res = mLeiaLightsManager.getOffset(LeiaLightsManagerV4.Orientation.PORTRAIT);
                break;
            }
            default:
                throw new RuntimeException();
        }
        return res;
    }

    /**
     * Returns the manager's sharpening pair as given, including null, which getDisplayConfig
     * replaces with defaults.
     */
    private float[] getACT(Orientation orientation) {
        float[] res;
        switch (orientation) {
            case LANDSCAPE: {
                res = mLeiaLightsManager.getACT(LeiaLightsManagerV4.Orientation.LANDSCAPE);
                break;
            }
            case PORTRAIT: {
                res = mLeiaLightsManager.getACT(LeiaLightsManagerV4.Orientation.PORTRAIT);
                break;
            }
            default:
                throw new RuntimeException();
        }

        return res;
    }

    private int getSystemDisparity() {
        int res = mLeiaLightsManager.getSystemDisparity();
        // -1 is treated as no stored disparity and replaced by 8; a stored 0 or any other value
        // passes through unchanged.
        if (res == -1) {
            res = 8;
        }
        return res;
    }

    @Override
    public DisplayConfig getDisplayConfig() {
        DisplayConfig displayConfig = new DisplayConfig();

        ViewConfig viewConfig = getViewConfig();
        int systemDisparity = getSystemDisparity();

        int portraitOffset = getOffset(Orientation.PORTRAIT);
        int landscapeOffset = getOffset(Orientation.LANDSCAPE);

        float[] portraitCoefficients = getACT(Orientation.PORTRAIT);
        float[] landscapeCoefficients = getACT(Orientation.LANDSCAPE);
        // Null means no stored coefficients; the two orientations get different defaults,
        // 0.09/0.035 for portrait and 0.08/0.03 for landscape.
        if (portraitCoefficients == null) {
            portraitCoefficients = new float[]{0.09F, 0.035F};
        }
        if (landscapeCoefficients == null) {
            landscapeCoefficients = new float[]{0.08F, 0.03F};
        }

        // Replace a known-bad landscape coefficient pair with the defaults
        if (landscapeCoefficients[0] == 0.002F && landscapeCoefficients[1] == 0.003F) {
            // The pair is overwritten inside the array the manager returned rather than in a new
            // array; the test is exact float equality, so a pair such as 0.0021F/0.003F is kept.
            landscapeCoefficients[0] = 0.08F;
            landscapeCoefficients[1] = 0.03F;
        }

        // Width and height are swapped relative to the lights manager
        displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);

        // Offsets are ints widened to float, portrait in x and landscape in y, the same layout
        // setAlignmentOffset writes back.
        displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float) portraitOffset, (float) landscapeOffset);

        // Arrays.asList boxes each float into a Float; the portrait pair becomes x and the
        // landscape pair y.
        displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(portraitCoefficients[0], portraitCoefficients[1]), Arrays.asList(landscapeCoefficients[0], landscapeCoefficients[1]));
        displayConfig.mSystemDisparity = systemDisparity;
        // View counts are swapped like the resolution: a manager count of x=4, y=1 is reported as
        // mNumViews (1, 4).
        displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);
        // Dot pitch is a fixed pair and is not read from the manager.
        displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554F, 0.04921875F);

        return displayConfig;
    }

    @Override
    public void registerBacklightModeListener(BacklightModeListener backlightModeListener) {
        mBacklightModeListeners.add(backlightModeListener);
    }

    @Override
    public void restoreDefaults() {
        // Unlike the setters below, a factory reset is not gated by the foreground check.
        mLeiaLightsManager.factoryReset();
    }

    @Override
    public void setBrightnessLevel(int value) {
        // Outside the foreground the call is dropped without error; each setter below follows the
        // same rule.
        if (ForegroundTester.checkAppIsInForeground()) {
            mLeiaLightsManager.setBrightnessLevel(value);
        }
    }

    @Override
    public void setAlignmentOffset(float offsetX, float offsetY) {
        if (ForegroundTester.checkAppIsInForeground()) {
            // offsetX goes to portrait and offsetY to landscape. The int cast truncates toward
            // zero, so 2.7 becomes 2 and -2.7 becomes -2.
            mLeiaLightsManager.setOffset(LeiaLightsManagerV4.Orientation.PORTRAIT, (int) offsetX);
            mLeiaLightsManager.setOffset(LeiaLightsManagerV4.Orientation.LANDSCAPE, (int) offsetY);
        }
    }

    @Override
    public void setViewSharpeningCoefficients(float portraitX, float portraitY, float landscapeX, float landscapeY) {
        if (ForegroundTester.checkAppIsInForeground()) {
            // Portrait is written first; if that write throws, the landscape pair is not written.
            mLeiaLightsManager.setACT(LeiaLightsManagerV4.Orientation.PORTRAIT, portraitX, portraitY);
            mLeiaLightsManager.setACT(LeiaLightsManagerV4.Orientation.LANDSCAPE, landscapeX, landscapeY);
        }
    }

    @Override
    public void setBacklightTransition(float currentRatio, float targetRatio) {
        if (ForegroundTester.checkAppIsInForeground()) {
            mLeiaLightsManager.setBacklightTransition(currentRatio, targetRatio);
        }
    }

    @Override
    public float[] getBacklightRatios(BacklightMode backlightMode) {
        LeiaLightsManagerV4.BacklightMode mode;
        // Maps the public mode to the V4 one before the manager is asked; a null mode throws
        // NullPointerException here.
        switch (backlightMode) {
            case MODE_2D:
                mode = LeiaLightsManagerV4.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                mode = LeiaLightsManagerV4.BacklightMode.MODE_3D;
                break;
            default:
                throw new RuntimeException();
        }

        float[] res = mLeiaLightsManager.getBacklightRatios(mode);
        // Null from the manager yields a fixed pair, {1.0, 0.1} for MODE_2D and {0.0, 1.0} for
        // MODE_3D; this switch needs no default because any other mode already threw above.
        if (res == null) {
            switch (backlightMode) {
                case MODE_2D:
                    res = new float[]{1.0F, 0.1F};
                    break;
                case MODE_3D:
                    res = new float[]{0.0F, 1.0F};
                    break;
            }
        }

        return res;
    }

    @Override
    public void setBacklightRatios(BacklightMode backlightMode, float perspectiveWeight, float mislightWeight) {
        if (ForegroundTester.checkAppIsInForeground()) {
            LeiaLightsManagerV4.BacklightMode mode;
            switch (backlightMode) {
                case MODE_2D:
                    mode = LeiaLightsManagerV4.BacklightMode.MODE_2D;
                    break;
                case MODE_3D:
                    mode = LeiaLightsManagerV4.BacklightMode.MODE_3D;
                    break;
                default:
                    throw new RuntimeException();
            }

            // Both weights are passed through unchanged for the chosen mode.
            mLeiaLightsManager.setBacklightRatios(mode, perspectiveWeight, mislightWeight);
        }
    }

    @Override
    public void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile, Context context) {
        if (ForegroundTester.checkAppIsInForeground()) {
            // On V4, colour profiles go through ColorProfileUtil with the caller's context instead
            // of the lights manager.
            ColorProfileUtil.setColorProfile(backlightMode, colorProfile, context);
        }
    }

    @Override
    public void setBacklightMode(BacklightMode backlightMode) {
        // Behaves exactly like requestBacklightMode, including the foreground check and listener
        // notification.
        requestBacklightMode(backlightMode);
    }

    @Override
    public void requestBacklightMode(BacklightMode backlightMode) {
        if (ForegroundTester.checkAppIsInForeground()) {
            // The current mode is read through getBacklightMode, so a manager in MODE_TRANSITION
            // counts as MODE_3D, and a MODE_3D request at that point changes nothing and notifies
            // nobody.
            BacklightMode existingBacklightMode = getBacklightMode();
            if (existingBacklightMode != backlightMode) {
                // Listeners are notified before the underlying mode is switched
                for (BacklightModeListener backlightModeListener : mBacklightModeListeners) {
                    // Each listener gets the requested mode with USER_REQUESTED; if one throws,
                    // the loop stops and the manager mode is left unchanged.
                    backlightModeListener.onBacklightModeChanged(backlightMode, BacklightModeChangedReason.USER_REQUESTED);
                }

                LeiaLightsManagerV4.BacklightMode mode;
                switch (backlightMode) {
                    case MODE_2D:
                        mode = LeiaLightsManagerV4.BacklightMode.MODE_2D;
                        break;
                    case MODE_3D:
                        mode = LeiaLightsManagerV4.BacklightMode.MODE_3D;
                        break;
                    default:
                        throw new RuntimeException();
                }

                // Reached only after every listener has returned.
                mLeiaLightsManager.setBacklightMode(mode);
            }
        }
    }

    /**
     * V4 needs no lifecycle work, so onResume, onPause and onWindowFocusedChanged are all empty.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onWindowFocusedChanged(boolean hasWindowFocus) {
    }
}
