// Stand-in for the MPAndroidChart library (not served by any registry reached here), written from
// this project's callers: the legend, drawn by BarChart under the chart while enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
