/**
 * Stand-in for MPAndroidChart 3.0's YAxis (MPAndroidChart is not served here): the value axis.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /**
     * The side of the chart whose axis a data set is drawn against.
     */
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
