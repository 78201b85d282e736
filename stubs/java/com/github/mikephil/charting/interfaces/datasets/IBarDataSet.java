// Stand-in for the MPAndroidChart library (not served by any registry reached here), written from
// this project's callers: what BarChart reads of a data set when it draws.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    float getYMax();

    void setValueTextSize(float size);

    float getValueTextSize();
}
