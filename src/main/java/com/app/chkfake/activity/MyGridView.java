/*
 * Grid view that, under a wrap_content height, measures with a large AT_MOST bound so it takes the
 * full height of all its rows.
 */
package com.app.chkfake.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Expands to show all items when the height is wrap_content
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; only then is the height spec replaced, and
        // any other height is measured normally.
        if (layoutParams.height == -2) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
