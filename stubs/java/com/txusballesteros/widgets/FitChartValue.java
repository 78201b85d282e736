// Stand-in for the FitChart library (not served by any registry reached here), written from this
// project's callers: one coloured part of a FitChart ring.
package com.txusballesteros.widgets;

public class FitChartValue {
    final float value;
    final int color;

    public FitChartValue(float value, int color) {
        this.value = value;
        this.color = color;
    }
}
