/*
 * The month field holds the first of the shown month at midnight. Scrolling moves it, and every
 * draw and every touch is worked out from it. Events sit in one list that is sorted on each add,
 * and getEvents scans all of them for each day, so a draw costs events times days. Touches map
 * back to the same 7×7 grid that onDraw uses: row 0 holds the weekday names and rows 1 to 6 hold
 * the days.
 */
package com.pelneza.whealthkit.helpers.compactcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.helpers.compactcalendarview.comparators.EventComparator;
import com.pelneza.whealthkit.helpers.compactcalendarview.domain.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Draws one month as a grid of days under a row of weekday names, weeks starting on the day set
 * by setFirstDayOfWeek. A day with an event gets an indicator in the event's colour and the
 * event's percentage under it. Seven equal rows share the view's height.
 */
public class CompactCalendarView extends View {
    /**
     * Any style value other than the two large ones draws the small dot.
     */
    public static final int SMALL_INDICATOR = 1;
    public static final int FILL_LARGE_INDICATOR = 2;
    public static final int NO_FILL_LARGE_INDICATOR = 3;

    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    /**
     * It also holds the first day of the week, and each clone of it carries that setting.
     */
    private final Calendar month = Calendar.getInstance();
    private final List<Event> events = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int indicatorStyle = SMALL_INDICATOR;
    private CompactCalendarViewListener listener;

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Only the day and the time are reset, and the month and year stay at the current ones.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
    }

    public void setFirstDayOfWeek(int dayOfWeek) {
        month.setFirstDayOfWeek(dayOfWeek);
        invalidate();
    }

    public void setEventIndicatorStyle(int style) {
        indicatorStyle = style;
        invalidate();
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    public void addEvents(List<Event> newEvents) {
        events.addAll(newEvents);
        // The whole list is sorted again on each add, so onDraw's first event for a day follows
        // EventComparator's order.
        Collections.sort(events, new EventComparator());
        invalidate();
    }

    public void removeAllEvents() {
        events.clear();
        invalidate();
    }

    /** The events that fall on the given day, earliest first. */
    public List<Event> getEvents(Date day) {
        // A day matches by year and day of year in the default time zone, so the time of day is
        // ignored.
        Calendar wanted = Calendar.getInstance();
        wanted.setTime(day);
        Calendar calendar = Calendar.getInstance();
        List<Event> dayEvents = new ArrayList<>();
        for (Event event : events) {
            calendar.setTimeInMillis(event.getTimeInMillis());
            if (calendar.get(Calendar.YEAR) == wanted.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR)) {
                dayEvents.add(event);
            }
        }
        return dayEvents;
    }

    public void showPreviousMonth() {
        scrollMonth(-1);
    }

    public void showNextMonth() {
        scrollMonth(1);
    }

    private void scrollMonth(int months) {
        // The day stays 1, so the result is always the first of a month. January minus one becomes
        // December of the year before.
        month.add(Calendar.MONTH, months);
        invalidate();
        if (listener != null) {
            listener.onMonthScroll(month.getTime());
        }
    }

    // Empty cells before the 1st: how far its weekday lies after the first day of the week.
    private int getFirstDayColumn() {
        // For example, with Monday (2) as the first day and the 1st on a Sunday (1), (1 - 2 + 7) %
        // 7 = 6 empty cells.
        return (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            int column = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / (getHeight() / 7f));
            // For example, with firstColumn 6, a tap at row 1 and column 6 gives 0 + 6 - 6 + 1 =
            // 1, and row 2 and column 0 gives 7 + 0 - 6 + 1 = 2.
            int day = (row - 1) * 7 + column - getFirstDayColumn() + 1;
            // Row 0, the header, and the blank cells before the 1st or after the last day give no
            // click.
            if (row >= 1 && day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Calendar clicked = (Calendar) month.clone();
                clicked.set(Calendar.DAY_OF_MONTH, day);
                listener.onDayClick(clicked.getTime());
            }
        }
        // Returning true for every event keeps the view receiving the ACTION_UP that follows a
        // press.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / 7f;
        float radius = Math.min(cellWidth, cellHeight) * 0.3f;
        float dayTextSize = 14 * density;
        float percentTextSize = 9 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dayTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_light));
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int column = 0; column < 7; column++) {
            // Calendar numbers Sunday as 1 through Saturday as 7, and getShortWeekdays is indexed
            // the same way. With Monday first, column 6 gives (2 - 1 + 6) % 7 + 1 = 1, which is
            // Sunday.
            int weekday = (month.getFirstDayOfWeek() - 1 + column) % 7 + 1;
            canvas.drawText(weekdays[weekday], (column + 0.5f) * cellWidth, cellHeight * 0.6f, paint);
        }

        Calendar day = (Calendar) month.clone();
        int firstColumn = getFirstDayColumn();
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // Cell index firstColumn + d - 1 runs left to right and then down. For example,
            // firstColumn 6 puts day 2 at index 7, which is column 0 of row 2. Day 31 then lands
            // at index 36, in row 6, the last row.
            float x = ((firstColumn + d - 1) % 7 + 0.5f) * cellWidth;
            float y = ((firstColumn + d - 1) / 7 + 1) * cellHeight + cellHeight * 0.4f;
            int dayColor = ContextCompat.getColor(getContext(), R.color.text);
            List<Event> dayEvents = getEvents(day.getTime());
            if (!dayEvents.isEmpty()) {
                // Only the first event of a day is drawn.
                Event event = dayEvents.get(0);
                // The event's colour is a resource id, resolved here into a colour value.
                int color = ContextCompat.getColor(getContext(), event.getColor());
                paint.setColor(color);
                if (indicatorStyle == FILL_LARGE_INDICATOR) {
                    canvas.drawCircle(x, y, radius, paint);
                    // On a filled circle, the day number is drawn in white.
                    dayColor = ContextCompat.getColor(getContext(), R.color.white);
                } else if (indicatorStyle == NO_FILL_LARGE_INDICATOR) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2 * density);
                    canvas.drawCircle(x, y, radius, paint);
                    // The style goes back to FILL so that the text drawn next is filled.
                    paint.setStyle(Paint.Style.FILL);
                } else {
                    canvas.drawCircle(x, y + radius * 0.75f, 2 * density, paint);
                }
                paint.setTextSize(percentTextSize);
                canvas.drawText(event.getPercentage() + "%", x, y + radius + percentTextSize, paint);
            }
            // The size and colour are set again for each day because the indicator code changes
            // them.
            paint.setTextSize(dayTextSize);
            paint.setColor(dayColor);
            canvas.drawText(String.valueOf(d), x, y + dayTextSize / 3, paint);
        }
    }
}
