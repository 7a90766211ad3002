/**
 * Stand-in for MPAndroidChart 3.0's PieRadarChartBase (MPAndroidChart is not served here): a round
 * chart that turns with the finger, keeps turning and slows down after release, and highlights
 * the value under a tap.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class PieRadarChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private float mRotationAngle = 270f;
    private float mRawRotationAngle = 270f;
    protected boolean mRotateEnabled = true;

    private float mTouchStartX;
    private float mTouchStartY;
    private float mStartAngle;
    private boolean mDragging;
    private float mLastAngle;
    private long mLastAngleTime;
    private float mAngularVelocity;
    private long mDecelerationLastTime;
    private Highlight mLastHighlighted;
    private final Runnable mDecelerationStep = new Runnable() {
        @Override
        public void run() {
            decelerate();
        }
    };

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The angle, in degrees clockwise from the right, at which the first value starts.
     */
    public void setRotationAngle(float angle) {
        mRawRotationAngle = angle;
        mRotationAngle = getNormalizedAngle(angle);
        invalidate();
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public float getRawRotationAngle() {
        return mRawRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotateEnabled;
    }

    /**
     * The index of the value drawn at the angle, or -1.
     */
    public abstract int getIndexForAngle(float angle);

    /**
     * The radius of the chart's circle, in pixels.
     */
    public abstract float getRadius();

    public PointF getCenterOffsets() {
        RectF content = mViewPortHandler.getContentRect();
        return new PointF(content.centerX(), content.centerY());
    }

    public float distanceToCenter(float x, float y) {
        PointF c = getCenterOffsets();
        return (float) Math.hypot(x - c.x, y - c.y);
    }

    /**
     * The angle of the point around the centre, in degrees clockwise from the right.
     */
    public float getAngleForPoint(float x, float y) {
        PointF c = getCenterOffsets();
        double tx = x - c.x;
        double ty = y - c.y;
        double length = Math.sqrt(tx * tx + ty * ty);
        if (length == 0) {
            return 0f;
        }
        double angle = Math.toDegrees(Math.acos(ty / length));
        if (x > c.x) {
            angle = 360f - angle;
        }
        angle = angle + 90f;
        if (angle > 360f) {
            angle = angle - 360f;
        }
        return (float) angle;
    }

    /**
     * Touches are handled here directly, with no touch-enabled switch; MPAndroidChart passes them
     * to its touch listener only while touch is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mDecelerationStep);
                mAngularVelocity = 0f;
                mTouchStartX = x;
                mTouchStartY = y;
                mDragging = false;
                mStartAngle = getAngleForPoint(x, y) - mRawRotationAngle;
                mLastAngle = mRawRotationAngle;
                mLastAngleTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once the finger passes the system touch slop here;
                // MPAndroidChart's touch listener uses a fixed 8 dp instead.
                if (!mDragging && mRotateEnabled
                        && Math.hypot(x - mTouchStartX, y - mTouchStartY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    setRotationAngle(getAngleForPoint(x, y) - mStartAngle);
                    long time = event.getEventTime();
                    if (time > mLastAngleTime) {
                        // The speed comes from the last two move events only; MPAndroidChart
                        // averages the angle samples of the last second, so the spin after release
                        // can differ from the library's.
                        mAngularVelocity = (mRawRotationAngle - mLastAngle) * 1000f / (time - mLastAngleTime);
                        mLastAngle = mRawRotationAngle;
                        mLastAngleTime = time;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    performClick();
                    onTap(x, y);
                } else if (mAngularVelocity != 0f) {
                    mDecelerationLastTime = event.getEventTime();
                    // The chart keeps turning whenever there is speed; the library does so only
                    // while drag deceleration is enabled, which is its default.
                    postOnAnimation(mDecelerationStep);
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * A tap on a value highlights it; a tap on the highlighted value or beside the values clears
     * the highlight. The listener is told either way.
     */
    private void onTap(float x, float y) {
        if (!isHighlightPerTapEnabled()) {
            return;
        }
        Highlight h = getHighlightByTouchPoint(x, y);
        if (h == null || h.equalTo(mLastHighlighted)) {
            highlightValue(null, true);
            mLastHighlighted = null;
        } else {
            highlightValue(h, true);
            mLastHighlighted = h;
        }
    }

    private void decelerate() {
        long now = AnimationUtils.currentAnimationTimeMillis();
        mAngularVelocity *= getDragDecelerationFrictionCoef();
        float timeInterval = (now - mDecelerationLastTime) / 1000f;
        setRotationAngle(mRawRotationAngle + mAngularVelocity * timeInterval);
        mDecelerationLastTime = now;
        if (Math.abs(mAngularVelocity) >= 0.001) {
            postOnAnimation(mDecelerationStep);
        } else {
            mAngularVelocity = 0f;
        }
    }

    /**
     * The angle brought into [0, 360).
     */
    protected static float getNormalizedAngle(float angle) {
        while (angle < 0f) {
            angle += 360f;
        }
        return angle % 360f;
    }
}
