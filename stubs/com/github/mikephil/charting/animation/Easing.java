/**
 * Stand-in for MPAndroidChart 3.0's Easing (MPAndroidChart is not served here): the easing curves
 * of chart animations.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear,
        EaseInOutQuad
    }

    /**
     * The eased progress for a linear progress t from 0 to 1.
     */
    public static float ease(EasingOption option, float t) {
        switch (option) {
            case EaseInOutQuad:
                return t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
            default:
                return t;
        }
    }
}
