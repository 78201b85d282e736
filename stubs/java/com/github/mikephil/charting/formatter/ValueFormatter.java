// Stand-in for the MPAndroidChart library (not served by any registry reached here), written from
// this project's callers: turns an axis value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
