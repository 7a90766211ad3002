/*
 * Draws a page indicator for a ViewPager: one outlined circle per adapter page, and one filled
 * circle placed at the current page plus the scroll fraction. setViewPager registers this view as
 * the pager's listener. Each scroll or selection callback updates currentPage and pageOffset,
 * redraws, and is then passed on to the optional outer listener. Both the measured size and the
 * circle positions come from the page count and the radius.
 */
package com.app.chkfake.customUi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.traceology.delarue.R;

/**
 * A row of circles under a ViewPager, one per page: the pages are outlined and the current page is
 * filled, the fill following the pager while it scrolls. Page changes are passed on to the
 * listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * The fraction, from 0 up to 1, of the way from currentPage toward the next page during a
     * scroll.
     */
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // The default radius is 3 dp in pixels, for example 6 px at density 2. The outline stroke
        // is 1 dp.
        radius = 3 * density;
        int color = ContextCompat.getColor(context, R.color.app_color_primary);
        pagePaint.setStyle(Paint.Style.STROKE);
        pagePaint.setStrokeWidth(density);
        pagePaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
    }

    /**
     * Follows this pager from now on, in place of any earlier one.
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so it stops moving this indicator. The new pager must
        // not be null.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        // A new pager may have a different page count, and the measured width depends on it.
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float strokeWidth = pagePaint.getStrokeWidth();
        // The width fits count diameters, plus a one-radius gap between neighbours, plus the
        // stroke. For 3 pages, radius 6 and stroke 2 with no padding, this is 36 + 12 + 2 = 50 px.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * radius + Math.max(count - 1, 0) * radius + strokeWidth);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + strokeWidth);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Circles are 3 radii apart and the row is centred in the view.
        float spacing = 3 * radius;
        float rowWidth = (count - 1) * spacing;
        // left is the centre of the first circle. With width 50, no padding and radius 6, rowWidth
        // is 36 and left is 7.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, centerY, radius, pagePaint);
        }
        // For currentPage 1 and pageOffset 0.5 with the numbers above, the fill is drawn at x = 7
        // + 1.5 * 18 = 34, halfway between the second and third circles.
        canvas.drawCircle(left + (currentPage + pageOffset) * spacing, centerY, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Selection snaps the fill onto the chosen circle.
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
