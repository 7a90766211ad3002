/**
 * Stand-in for MPAndroidChart 3.0's Description (MPAndroidChart is not served here): the text a
 * chart draws in its bottom right corner.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "Description Label";

    public String getText() {
        return text;
    }
}
