/**
 * Stand-in for MPAndroidChart 3.0's PieRadarHighlighter (MPAndroidChart is not served here): a
 * touch inside the chart's circle highlights the slice at the touch's angle.
 */
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.PieRadarChartBase;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class PieRadarHighlighter<T extends PieRadarChartBase> implements IHighlighter {

    protected T mChart;

    public PieRadarHighlighter(T chart) {
        this.mChart = chart;
    }

    @Override
    public Highlight getHighlight(float x, float y) {
        float touchDistanceToCenter = mChart.distanceToCenter(x, y);
        if (touchDistanceToCenter > mChart.getRadius()) {
            return null;
        }
        float angle = mChart.getAngleForPoint(x, y);
        if (mChart instanceof PieChart) {
            angle /= mChart.getAnimator().getPhaseY();
        }
        int index = mChart.getIndexForAngle(angle);
        IDataSet<?> set = mChart.getData() == null ? null : mChart.getData().getMaxEntryCountSet();
        if (index < 0 || set == null || index >= set.getEntryCount()) {
            return null;
        }
        return getClosestHighlight(index, x, y);
    }

    /**
     * The highlight of the entry at the index, touched at the point.
     */
    protected abstract Highlight getClosestHighlight(int index, float x, float y);
}
