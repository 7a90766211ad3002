/**
 * Stand-in for MPAndroidChart 3.0's Entry (MPAndroidChart is not served here): a point of a data
 * set.
 */
package com.github.mikephil.charting.data;

public class Entry extends BaseEntry {

    private float x;

    public Entry(float x, float y) {
        super(y);
        this.x = x;
    }

    public float getX() {
        return x;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + getY();
    }
}
