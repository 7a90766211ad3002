/**
 * Stand-in for MPAndroidChart 3.0's PieData (MPAndroidChart is not served here): the one data set
 * of a pie chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieData extends ChartData<IPieDataSet> {

    public PieData(IPieDataSet dataSet) {
        super(listOf(dataSet));
    }

    public IPieDataSet getDataSet() {
        return mDataSets.get(0);
    }

    /**
     * The sum of the slices' values.
     */
    public float getYValueSum() {
        float sum = 0f;
        IPieDataSet set = getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += set.getEntryForIndex(i).getY();
        }
        return sum;
    }
}
