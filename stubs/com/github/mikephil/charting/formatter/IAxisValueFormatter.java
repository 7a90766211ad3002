/**
 * Stand-in for MPAndroidChart 3.0's IAxisValueFormatter (MPAndroidChart is not served here): the
 * text drawn for a value on an axis.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
