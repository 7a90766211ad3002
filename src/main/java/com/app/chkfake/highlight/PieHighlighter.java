package com.app.chkfake.highlight;

import c.d.b.a.f.b_2;
import c.d.b.a.f.e_2;
import c.d.b.a.g.a.d_2;

import com.app.chkfake.charts.PieChart;

public class PieHighlighter extends e_2<PieChart>
{

  public PieHighlighter (PieChart chart) {
    super(chart);
  }

  @Override
  protected b_2 b(int index, float x, float y) {
    d_2 set = a.getData().v();


      c.d.b.a.d.b_2 entry = set.d0(index);
      b_2 high = new b_2(index,
              entry.c(), x, y, 0,
              set.T());
      return high;
  }

}
