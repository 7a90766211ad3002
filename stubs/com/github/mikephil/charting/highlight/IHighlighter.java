/**
 * Stand-in for MPAndroidChart 3.0's IHighlighter (MPAndroidChart is not served here): finds what
 * a touch at a point highlights.
 */
package com.github.mikephil.charting.highlight;

public interface IHighlighter {

    /**
     * Null when the touch highlights nothing.
     */
    Highlight getHighlight(float x, float y);
}
