/**
 * Stand-in for MPAndroidChart 3.0's BaseEntry (MPAndroidChart is not served here): a value on the
 * y axis.
 */
package com.github.mikephil.charting.data;

public abstract class BaseEntry {

    private float y;

    public BaseEntry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
