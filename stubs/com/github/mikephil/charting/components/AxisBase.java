/**
 * Stand-in for MPAndroidChart 3.0's AxisBase (MPAndroidChart is not served here): an axis of a
 * chart.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
}
