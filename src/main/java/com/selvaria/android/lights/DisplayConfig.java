/*
 * Holds the panel's geometry and tuning values: dot pitch, resolution, view counts, alignment
 * offset, sharpening coefficients and system disparity. Package code fills these through
 * package-private fields and the constructor. The derived getters combine the stored pairs into a
 * physical size, a per-view resolution and a five-tap sharpening kernel per axis. Until the fields
 * are set they are null, and the derived getters then throw NullPointerException.
 */
package com.selvaria.android.lights;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DisplayConfig {
    XyPair<Float> mAlignmentOffset;
    XyPair<Float> mDotPitchInMm;
    XyPair<Integer> mNumViews;
    XyPair<Integer> mPanelResolution;
    int mSystemDisparity;
    XyPair<List<Float>> mViewSharpeningCoefficients;

    DisplayConfig() {
    }

    public XyPair<Float> getDotPitchInMm() {
        return this.mDotPitchInMm;
    }

    public XyPair<Integer> getPanelResolution() {
        return this.mPanelResolution;
    }

    public XyPair<Integer> getNumViews() {
        return this.mNumViews;
    }

    public XyPair<Float> getAlignmentOffset() {
        return this.mAlignmentOffset;
    }

    public XyPair<List<Float>> getViewSharpeningCoefficients() {
        return this.mViewSharpeningCoefficients;
    }

    public int getSystemDisparity() {
        return this.mSystemDisparity;
    }

    public XyPair<Integer> getDisplaySizeInMm() {
        // Pixels times millimetres per pixel, truncated by the cast. For example, 2560 px × 0.1 mm
        // gives 256 mm.
        int sizeXInMm = (int) (getPanelResolution().x * getDotPitchInMm().x);
        int sizeYInMm = (int) (getPanelResolution().y * getDotPitchInMm().y);
        return new XyPair<>(sizeXInMm, sizeYInMm);
    }

    public XyPair<Integer> getViewResolution() {
        // Integer division drops any remainder, so 2560 / 4 gives 640. A view count of zero throws
        // ArithmeticException.
        int viewResX = getPanelResolution().x / getNumViews().x;
        int viewResY = getPanelResolution().y / getNumViews().y;
        return new XyPair<>(viewResX, viewResY);
    }

    public XyPair<List<Float>> getViewSharpeningKernel() {
        // Uses the first two coefficients of each axis list. A shorter list throws, and extra
        // entries are ignored.
        List<Float> sharpenedKernelX = viewSharpeningCoefficientsToKernel(this.mViewSharpeningCoefficients.x.get(0), this.mViewSharpeningCoefficients.x.get(1));
        List<Float> sharpenedKernelY = viewSharpeningCoefficientsToKernel(this.mViewSharpeningCoefficients.y.get(0), this.mViewSharpeningCoefficients.y.get(1));
        return new XyPair<>(sharpenedKernelX, sharpenedKernelY);
    }

    private List<Float> viewSharpeningCoefficientsToKernel(float a1, float a2) {
        // Dividing by norm makes the kernel sum to 1. For a1 = 0.1 and a2 = 0.05, norm = 0.7 and
        // the kernel is about [-0.071, -0.143, 1.429, -0.143, -0.071]. When norm is 0, float
        // division yields infinities or NaN.
        float norm = 1.0f - (2.0f * a1) - (2.0f * a2);
        List<Float> kernel = new ArrayList<>(5);
        kernel.add((-a2) / norm);
        kernel.add((-a1) / norm);
        kernel.add(1.0f / norm);
        kernel.add((-a1) / norm);
        kernel.add((-a2) / norm);
        return kernel;
    }

    @Override
    public String toString() {
        return "DisplayConfig{\n  mDotPitchInMm=" + this.mDotPitchInMm + ",\n  mPanelResolution=" + this.mPanelResolution + ",\n  mNumViews=" + this.mNumViews + ",\n  mAlignmentOffset=" + this.mAlignmentOffset + ",\n  mViewSharpeningCoefficients=" + this.mViewSharpeningCoefficients + ",\n  mSystemDisparity=" + this.mSystemDisparity + ",\n}";
    }

    /**
     * An immutable pair of references used for the per-axis values above.
     */
    public static class XyPair<T> {
        public final T x;
        public final T y;

        public XyPair(T x, T y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "{x=" + arrayToStringHelper(this.x) + ", y=" + arrayToStringHelper(this.y) + "}";
        }

        private String arrayToStringHelper(T object) {
            // float[] values print element by element. A null x or y throws NullPointerException
            // here.
            return object instanceof float[] ? Arrays.toString((float[]) object) : object.toString();
        }
    }
}
