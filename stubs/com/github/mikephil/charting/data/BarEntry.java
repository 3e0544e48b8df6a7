// Stand-in for MPAndroidChart's BarEntry, written from this app's callers: the statistic bar
// fragments create BarEntry(x, y) and stacked BarEntry(x, float[]) (rhythm, bottle, diaper).
// For a stacked entry getY() is the sum of its values.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private final float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
        this.yVals = null;
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        this.yVals = vals;
    }

    /** The stacked values, or null for a simple entry. */
    public float[] getYVals() {
        return yVals;
    }

    private static float sum(float[] vals) {
        float total = 0f;
        if (vals != null) {
            for (float value : vals) {
                total += value;
            }
        }
        return total;
    }
}
