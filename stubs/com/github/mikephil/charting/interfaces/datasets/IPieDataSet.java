/**
 * Stand-in for MPAndroidChart 3.0's IPieDataSet (MPAndroidChart is not served here): the slices
 * of a pie chart and how they are drawn.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {

    /**
     * Space between slices, in dp.
     */
    float getSliceSpace();

    /**
     * How far a highlighted slice moves out, in dp.
     */
    float getSelectionShift();

    PieDataSet.ValuePosition getYValuePosition();

    float getValueLinePart1OffsetPercentage();

    float getValueLinePart1Length();

    float getValueLinePart2Length();
}
