package com.app.chkfake.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.app.chkfake.highlight.PieHighlighter;

/**
 * The result pie chart. It is the library's PieChart with the app's PieHighlighter, which finds
 * the touched slice of the chart's data set.
 */
public class PieChart extends com.github.mikephil.charting.charts.PieChart {

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mHighlighter = new PieHighlighter(this);
    }
}
