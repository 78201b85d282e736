// Stand-in for the FitChart library (not served by any registry reached here), written from this
// project's callers: a ring that fills clockwise with values between a minimum and a maximum.
package com.txusballesteros.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FitChart extends View {
    private static final int TRACK_COLOR = 0xFFE0E0E0;
    private static final int VALUE_COLOR = 0xFF2E7D8C;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float minValue;
    private float maxValue = 100f;
    private List<FitChartValue> values = new ArrayList<>();

    public FitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        setValues(Collections.singletonList(new FitChartValue(value, VALUE_COLOR)));
    }

    // The stand-in draws no animation, so both forms show the value at once.
    public void setValue(float value, boolean animate) {
        setValue(value);
    }

    public void setValues(List<FitChartValue> values) {
        this.values = new ArrayList<>(values);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(TRACK_COLOR);
        canvas.drawArc(bounds, 0, 360, false, paint);
        float start = -90;
        for (FitChartValue value : values) {
            float sweep = Math.max(0, Math.min(360 - (start + 90), 360 * (value.value - minValue) / (maxValue - minValue)));
            paint.setColor(value.color);
            canvas.drawArc(bounds, start, sweep, false, paint);
            start += sweep;
        }
    }
}
