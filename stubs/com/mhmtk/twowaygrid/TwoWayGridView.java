/**
 * Stand-in for TwoWayGridView's TwoWayGridView (the library is not served here): a grid of the
 * adapter's views in rows of android:numColumns columns (or as many as fit), scrolled vertically
 * with the finger; a tap on an item tells the item click listener.
 */
package com.mhmtk.twowaygrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    public static final int AUTO_FIT = -1;

    private ListAdapter adapter;
    private int numColumns = AUTO_FIT;
    private int columnsInUse = 1;
    private float downX;
    private float downY;
    private int downScrollY;
    private boolean scrolling;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillFromAdapter();
        }

        @Override
        public void onInvalidated() {
            fillFromAdapter();
        }
    };

    public TwoWayGridView(Context context) {
        super(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.numColumns});
        numColumns = a.getInt(0, AUTO_FIT);
        a.recycle();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillFromAdapter();
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        requestLayout();
    }

    /**
     * One child per item, made anew by the adapter.
     */
    private void fillFromAdapter() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each item view is made anew, with no view passed for reuse. TwoWayGridView
                // instead hands recycled views back to the adapter.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, i, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        if (numColumns > 0) {
            columnsInUse = numColumns;
        } else if (count > 0) {
            View first = getChildAt(0);
            int itemWidth = first.getLayoutParams().width;
            if (itemWidth < 0) {
                first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemWidth = first.getMeasuredWidth();
            }
            columnsInUse = Math.max(1, available / Math.max(1, itemWidth));
        } else {
            columnsInUse = 1;
        }
        int columnWidth = Math.max(0, available / columnsInUse);
        int contentHeight = 0;
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int childHeightSpec = params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % columnsInUse == columnsInUse - 1 || i == count - 1) {
                contentHeight += rowHeight;
                rowHeight = 0;
            }
        }
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnWidth = Math.max(0, (r - l - getPaddingLeft() - getPaddingRight()) / columnsInUse);
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = i % columnsInUse;
            int left = getPaddingLeft() + column * columnWidth;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (column == columnsInUse - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * A drag scrolls the grid within its content; a tap clicks the item under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only vertical drags scroll here, and scrolling stops when the finger lifts, with no
        // fling. TwoWayGridView can also be set to scroll horizontally, and it keeps flinging
        // after a swipe.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downScrollY = getScrollY();
                scrolling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    scrolling = true;
                }
                if (scrolling) {
                    int maxScroll = Math.max(0, contentBottom() - getHeight());
                    scrollTo(0, Math.max(0, Math.min(maxScroll, downScrollY + (int) (downY - event.getY()))));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!scrolling) {
                    performClick();
                    int position = pointToPosition((int) downX, (int) downY + getScrollY());
                    if (position >= 0) {
                        performItemClick(getChildAt(position), position, adapter.getItemId(position));
                    }
                }
                scrolling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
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
     * The position of the item at the point in content coordinates, or -1.
     */
    public int pointToPosition(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private int contentBottom() {
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            bottom = Math.max(bottom, getChildAt(i).getBottom());
        }
        return bottom + getPaddingBottom();
    }
}
