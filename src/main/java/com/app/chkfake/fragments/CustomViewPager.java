/*
 * Makes a ViewPager's page-change animation run for a fixed length of time. The constructor uses
 * reflection to swap the pager's private mScroller for a FixedSpeedScroller. That scroller ignores
 * any duration passed to startScroll and uses its own value instead: 700 ms unless
 * setScrollDuration changes it.
 */
package com.app.chkfake.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    private FixedSpeedScroller scroller = null;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    // Replaces the pager's internal scroller so the scroll duration can be controlled.
    private void initScroller() {
        try {
            // The lookup depends on ViewPager's private field being named mScroller. If the lookup
            // or the set throws, the pager keeps its stock scroller.
            Field fld = ViewPager.class.getDeclaredField("mScroller");
            fld.setAccessible(true);
            scroller = new FixedSpeedScroller(this.getContext(), new DecelerateInterpolator());
            fld.set(this, scroller);
        } catch (Exception e) {
        }
    }

    public void setScrollDuration(int duration) {
        scroller.setDuration(duration);
    }

    private class FixedSpeedScroller extends Scroller {

        /**
         * Scroll duration in milliseconds, the unit Scroller.startScroll uses.
         */
        private int duration = 700;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The caller's duration is dropped in favour of the stored one, so every scroll the
            // pager starts takes the same time.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The four-argument form also uses the stored duration instead of Scroller's own
            // default.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

}
