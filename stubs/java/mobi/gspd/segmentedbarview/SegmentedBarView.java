// Stand-in for the SegmentedBarView library (not served by any registry reached here), written
// from this project's callers: a horizontal bar of coloured segments side by side.
package mobi.gspd.segmentedbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SegmentedBarView extends View {
    private final Paint paint = new Paint();
    private List<Segment> segments = new ArrayList<>();

    public SegmentedBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSegments(List<Segment> segments) {
        this.segments = new ArrayList<>(segments);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (Segment segment : segments) {
            total += segment.maxValue - segment.minValue;
        }
        float left = 0;
        for (Segment segment : segments) {
            float width = getWidth() * (segment.maxValue - segment.minValue) / total;
            paint.setColor(segment.color);
            // a one-pixel gap keeps neighbouring segments apart
            canvas.drawRect(left, 0, left + width - 1, getHeight(), paint);
            left += width;
        }
    }
}
