// Stand-in for the MPAndroidChart library (not served by any registry reached here), written from
// this project's callers: a value axis from its minimum (0 unless set) to its maximum (the largest
// value unless set), with labelCount labels, drawn outside the chart (its one position here).
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean customMaximum;
    private float axisMinimum, axisMaximum;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** With force, exactly count labels spread evenly; else steps of whole granularities. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** Fits the range not set by the caller to the data; a range of nothing becomes one unit. */
    public void calculate(float dataMax) {
        if (!customMaximum) {
            axisMaximum = dataMax;
        }
        if (axisMaximum <= axisMinimum) {
            axisMaximum = axisMinimum + 1f;
        }
    }

    public List<Float> getLabelValues() {
        List<Float> values = new ArrayList<>();
        float range = axisMaximum - axisMinimum;
        if (forceLabels) {
            for (int i = 0; i < labelCount; i++) {
                values.add(axisMinimum + range * i / (labelCount - 1));
            }
        } else {
            float step = (float) Math.ceil(range / (labelCount - 1) / granularity) * granularity;
            for (float value = axisMinimum; value <= axisMaximum; value += step) {
                values.add(value);
            }
        }
        return values;
    }
}
