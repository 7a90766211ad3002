/*
 * Turns a touched pie slice into a chart Highlight: the PieRadarHighlighter base resolves the
 * touch to an entry index, and getClosestHighlight takes that entry's y value from the chart's
 * single data set, with data-set index 0 and the touch coordinates.
 */
package com.app.chkfake.highlight;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.PieRadarHighlighter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import com.app.chkfake.charts.PieChart;

public class PieHighlighter extends PieRadarHighlighter<PieChart>
{

  public PieHighlighter (PieChart chart) {
    super(chart);
  }

  @Override
  protected Highlight getClosestHighlight(int index, float x, float y) {
    IDataSet set = mChart.getData().getDataSet();


      com.github.mikephil.charting.data.BaseEntry entry = set.getEntryForIndex(index);
      Highlight high = new Highlight(index,
              entry.getY(), x, y, 0,
              set.getAxisDependency());
      return high;
  }

}
