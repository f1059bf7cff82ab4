/*
 * Adapts LeiaLightsManagerV5 to the LeiaDisplayManager interface, translating public modes and
 * orientations to the V5 manager's enums. Display configuration and backlight ratio reads follow
 * the V4 adapter, with the same null and -1 defaults and the same x/y layout. Mode requests,
 * listener registration and the lifecycle callbacks are handed to a BacklightModeStateMachine
 * built over the same manager, so this class keeps no listener set of its own. Setters, colour
 * profile and mode requests act only while ForegroundTester.checkAppIsInForeground() is true.
 */
package com.selvaria.android.lights;

import android.content.Context;

import java.util.Arrays;

public class LeiaDisplayManagerV5Impl implements LeiaDisplayManager {
    /**
     * Manager used for direct reads and writes; the state machine is given this same instance.
     */
    private LeiaLightsManagerV5 mLeiaLightsManager;
    /**
     * Receives mode requests, listener registrations and lifecycle events from this adapter.
     */
    private BacklightModeStateMachine mBacklightModeStateMachine;

    LeiaDisplayManagerV5Impl(Context context, LeiaLightsManagerV5 leiaLightsManagerV5) {
        mLeiaLightsManager = leiaLightsManagerV5;
        // Built from the caller's context and the same manager, so both objects act on one device
        // state.
        mBacklightModeStateMachine = new BacklightModeStateMachine(context, leiaLightsManagerV5);
    }

    @Override
    public String getPlatformVersion() {
        // Fixed string; unlike V4, no call reaches the manager.
        return "5.0";
    }

    @Override
    public BacklightMode getBacklightMode() {
        BacklightMode res;
        LeiaLightsManagerV5.BacklightMode backlightMode = mLeiaLightsManager.getBacklightMode();
        // MODE_TRANSITION reads as MODE_3D; other constants throw, and a null from the manager
        // throws NullPointerException.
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
     * Local copy of the manager's view configuration in the manager's x/y order; getDisplayConfig
     * swaps the axes.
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
     * Copies the four ints into a local ViewConfig so later code does not touch the V5 nested
     * types.
     */
    private ViewConfig getViewConfig() {
        LeiaLightsManagerV5.ViewConfig viewConfig = mLeiaLightsManager.getViewConfig();

        return new ViewConfig(
                viewConfig.resolution.x,
                viewConfig.resolution.y,
                viewConfig.numberOfViews.x,
                viewConfig.numberOfViews.y
        );
    }

    /**
     * Maps each local Orientation to the V5 constant of the same name; a null orientation throws
     * NullPointerException.
     */
    private int getOffset(Orientation orientation) {
        int res;
        switch (orientation) {
            case LANDSCAPE: {
                res = mLeiaLightsManager.getOffset(LeiaLightsManagerV5.Orientation.LANDSCAPE);
                break;
            }
            case PORTRAIT: {
                res = mLeiaLightsManager.getOffset(LeiaLightsManagerV5.Orientation.PORTRAIT);
                break;
            }
            default:
                throw new RuntimeException();
        }
        return res;
    }

    private float[] getACT(Orientation orientation) {
        float[] res;
        switch (orientation) {
            case LANDSCAPE: {
                res = mLeiaLightsManager.getACT(LeiaLightsManagerV5.Orientation.LANDSCAPE);
                break;
            }
            case PORTRAIT: {
                res = mLeiaLightsManager.getACT(LeiaLightsManagerV5.Orientation.PORTRAIT);
                break;
            }
            default:
                throw new RuntimeException();
        }

        return res;
    }

    private int getSystemDisparity() {
        int res = mLeiaLightsManager.getSystemDisparity();
        // -1 marks an unset disparity and becomes 8; all other values, including 0, pass through.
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
        // Null coefficients get per-orientation defaults, 0.09/0.035 for portrait and 0.08/0.03
        // for landscape.
        if (portraitCoefficients == null) {
            portraitCoefficients = new float[]{0.09F, 0.035F};
        }
        if (landscapeCoefficients == null) {
            landscapeCoefficients = new float[]{0.08F, 0.03F};
        }

        // Replace a known-bad landscape coefficient pair with the defaults
        if (landscapeCoefficients[0] == 0.002F && landscapeCoefficients[1] == 0.003F) {
            // Written into the array the manager returned; only the exact pair 0.002F/0.003F
            // triggers this.
            landscapeCoefficients[0] = 0.08F;
            landscapeCoefficients[1] = 0.03F;
        }

        // A manager resolution of x=1280, y=720 is reported here as (720, 1280).
        displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);
        // Integer offsets widened to float, portrait in x and landscape in y, matching
        // setAlignmentOffset.
        displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float) portraitOffset, (float) landscapeOffset);
        // Reads indexes 0 and 1 of each pair, so a manager array with fewer than two entries
        // throws ArrayIndexOutOfBoundsException.
        displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(portraitCoefficients[0], portraitCoefficients[1]), Arrays.asList(landscapeCoefficients[0], landscapeCoefficients[1]));
        displayConfig.mSystemDisparity = systemDisparity;
        // View counts are swapped the same way as the resolution.
        displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);
        // Fixed dot pitch, not read from the manager.
        displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554F, 0.04921875F);

        return displayConfig;
    }

    @Override
    public void registerBacklightModeListener(BacklightModeListener backlightModeListener) {
        // Listeners are held by the state machine, not by this adapter.
        mBacklightModeStateMachine.registerBacklightModeListener(backlightModeListener);
    }

    @Override
    public void restoreDefaults() {
        // Not gated by the foreground check, unlike the setters below.
        mLeiaLightsManager.factoryReset();
    }

    @Override
    public void setBrightnessLevel(int value) {
        // Outside the foreground the call is dropped silently; the other setters follow the same
        // rule.
        if (ForegroundTester.checkAppIsInForeground()) {
            mLeiaLightsManager.setBrightnessLevel(value);
        }
    }

    @Override
    public void setAlignmentOffset(float offsetX, float offsetY) {
        if (ForegroundTester.checkAppIsInForeground()) {
            // The int cast truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2.
            mLeiaLightsManager.setOffset(LeiaLightsManagerV5.Orientation.PORTRAIT, (int) offsetX);
            mLeiaLightsManager.setOffset(LeiaLightsManagerV5.Orientation.LANDSCAPE, (int) offsetY);
        }
    }

    @Override
    public void setViewSharpeningCoefficients(float portraitX, float portraitY, float landscapeX, float landscapeY) {
        if (ForegroundTester.checkAppIsInForeground()) {
            // Portrait is written before landscape; if the first write throws, the second is
            // skipped.
            mLeiaLightsManager.setACT(LeiaLightsManagerV5.Orientation.PORTRAIT, portraitX, portraitY);
            mLeiaLightsManager.setACT(LeiaLightsManagerV5.Orientation.LANDSCAPE, landscapeX, landscapeY);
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
        LeiaLightsManagerV5.BacklightMode mode;
        switch (backlightMode) {
            case MODE_2D:
                mode = LeiaLightsManagerV5.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                mode = LeiaLightsManagerV5.BacklightMode.MODE_3D;
                break;
            default:
                throw new RuntimeException();
        }

        float[] res = mLeiaLightsManager.getBacklightRatios(mode);
        // Null from the manager yields {1.0, 0.1} for MODE_2D and {0.0, 1.0} for MODE_3D.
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
            LeiaLightsManagerV5.BacklightMode mode;
            switch (backlightMode) {
                case MODE_2D:
                    mode = LeiaLightsManagerV5.BacklightMode.MODE_2D;
                    break;
                case MODE_3D:
                    mode = LeiaLightsManagerV5.BacklightMode.MODE_3D;
                    break;
                default:
                    throw new RuntimeException();
            }

            // Weights are passed through unchanged for the mapped mode.
            mLeiaLightsManager.setBacklightRatios(mode, perspectiveWeight, mislightWeight);
        }
    }

    @Override
    public void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile, Context context) {
        if (ForegroundTester.checkAppIsInForeground()) {
            LeiaLightsManagerV5.BacklightMode mode;
            switch (backlightMode) {
                case MODE_2D:
                    mode = LeiaLightsManagerV5.BacklightMode.MODE_2D;
                    break;
                case MODE_3D:
                    mode = LeiaLightsManagerV5.BacklightMode.MODE_3D;
                    break;
                default:
                    throw new RuntimeException();
            }

            // mSystemCode is used as an index into the V5 ColorProfile constants in declaration
            // order, so code 0 selects the first constant, and a code outside the range throws
            // ArrayIndexOutOfBoundsException.
            LeiaLightsManagerV5.ColorProfile systemColorProfile = LeiaLightsManagerV5.ColorProfile.values()[colorProfile.mSystemCode];
            mLeiaLightsManager.setColorProfile(mode, systemColorProfile);
        }
    }

    @Override
    public void setBacklightMode(BacklightMode backlightMode) {
        // Same path as requestBacklightMode, including the foreground check.
        requestBacklightMode(backlightMode);
    }

    @Override
    public void requestBacklightMode(BacklightMode backlightMode) {
        if (ForegroundTester.checkAppIsInForeground()) {
            // Unlike V4, there is no comparison with the current mode here; every foreground
            // request is handed to the state machine.
            mBacklightModeStateMachine.requestBacklightMode(backlightMode);
        }
    }

    @Override
    public void onResume() {
        // The host must forward onResume, onPause and window-focus changes for the state machine
        // to see them.
        mBacklightModeStateMachine.onResume();
    }

    @Override
    public void onPause() {
        mBacklightModeStateMachine.onPause();
    }

    @Override
    public void onWindowFocusedChanged(boolean hasWindowFocus) {
        mBacklightModeStateMachine.onWindowFocusedChanged(hasWindowFocus);
    }
}
