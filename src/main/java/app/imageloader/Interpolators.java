/*
 * Three cubic easing curves as TimeInterpolator constants, each mapping progress in 0..1 to an
 * eased fraction.
 */
package app.imageloader;

import android.animation.TimeInterpolator;

/**
 * 插值器
 */
public abstract class Interpolators {

    public static final TimeInterpolator accelerateCubic = new TimeInterpolator() {
        @Override
        public float getInterpolation(float input) {
            float _input = input / 1.0F;
            // Pure t cubed, e.g. 0.5 gives 0.125.
            return 1.0F * _input * _input * _input + 0.0F;
        }
    };

    public static final TimeInterpolator decelerateCubic = new TimeInterpolator() {

        @Override
        public float getInterpolation(float input) {
            // Shifting to t-1 makes (t-1)^3+1 rise fast and then flatten, e.g. 0.5 gives 0.875.
            input = input / 1.0F - 1.0F;
            return 1.0F * (input * input * input + 1.0F) + 0.0F;
        }
    };

    public static final TimeInterpolator accelerateDecelerateCubic = new TimeInterpolator() {

        @Override
        public float getInterpolation(float input) {
            // Input is doubled; the first half follows 0.5*(2t)^3 and the second half
            // 0.5*((2t-2)^3+2), and the two halves meet at 0.5, e.g. 0.25 gives 0.0625.
            input /= 0.5F;
            if(input < 1.0F) {
                return 0.5F * input * input * input + 0.0F;
            } else {
                input = input - 2.0F;
                return 0.5F * (input * input * input + 2.0F) + 0.0F;
            }
        }
    };
}
