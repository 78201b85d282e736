// Stand-in for the MPAndroidChart library (not served by any registry reached here), written from
// this project's callers: a view that draws its BarData as one bar per x slot (0 to n-1) with the
// value over each bar, the x labels under the chart through the XAxis ValueFormatter, and the
// left axis's y labels beside it (the project disables the right axis, the legend and the
// description, so the stand-in draws none of them).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;

public class BarChart extends View {
    private static final int BAR_COLOR = Color.rgb(79, 163, 179);
    private static final int LINE_COLOR = Color.rgb(220, 220, 220);
    private static final float BAR_WIDTH = 0.85f;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat format = new DecimalFormat("#.#");
    private final float density;
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    // The stand-in draws the whole range at once and does not zoom either way.
    public void setScaleEnabled(boolean enabled) {
    }

    /** Takes the data and fits each axis range left open to it; invalidate() redraws. */
    public void setData(BarData data) {
        this.data = data;
        // Only the left axis is fitted to the data here, to exactly the highest value;
        // MPAndroidChart fits both axes and by default leaves space above the highest value.
        axisLeft.calculate(data.getYMax());
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float text = 12 * density;
        paint.setTextSize(text);
        float labelWidth = paint.measureText("00000.0");
        float left = labelWidth;
        float right = getWidth() - text;
        float top = 2 * text;
        float bottom = getHeight() - 2 * text;
        drawYAxis(canvas, axisLeft, left, right, top, bottom, left - text / 2);

        int slots = 0;
        for (IBarDataSet set : data.getDataSets()) {
            slots = Math.max(slots, set.getEntryCount());
        }
        float slot = (right - left) / Math.max(slots, 1);
        float range = axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum();
        paint.setTextAlign(Paint.Align.CENTER);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float centre = left + (entry.getX() + 0.5f) * slot;
                float height = (entry.getY() - axisLeft.getAxisMinimum()) / range * (bottom - top);
                float barTop = Math.max(top, bottom - height);
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(LINE_COLOR);
                    canvas.drawLine(centre, top, centre, bottom, paint);
                }
                paint.setColor(BAR_COLOR);
                canvas.drawRect(centre - slot * BAR_WIDTH / 2, barTop, centre + slot * BAR_WIDTH / 2, bottom, paint);
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(set.getValueTextSize() * density);
                canvas.drawText(format.format(entry.getY()), centre, barTop - text / 3, paint);
                paint.setTextSize(text);
                if (xAxis.isEnabled()) {
                    // The x axis here has no default formatter, so a formatter must be set before
                    // drawing; MPAndroidChart's axes fall back to a default formatter when none is
                    // set.
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX()), centre, bottom + 1.3f * text, paint);
                }
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float left, float right, float top, float bottom, float labelX) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        paint.setTextAlign(Paint.Align.RIGHT);
        for (float value : axis.getLabelValues()) {
            float y = bottom - (value - axis.getAxisMinimum()) / range * (bottom - top);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(LINE_COLOR);
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(Color.GRAY);
            canvas.drawText(format.format(value), labelX, y + paint.getTextSize() / 3, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
    }
}
