// Stand-in for the MPAndroidChart library (not served by any registry reached here), written from
// this project's callers: the chart's description. The callers give it no text, so BarChart draws
// nothing for it; they only switch it off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
