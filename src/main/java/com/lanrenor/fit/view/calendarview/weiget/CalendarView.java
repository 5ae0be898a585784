/*
 * Draws one month as a seven-column grid under a weekday header. Each day shows its summed step
 * count from init and gets a filled circle when its steps reach the plan. The fluent setters parse
 * dotted strings into the browsable month range, the choosable day range, the shown month and the
 * chosen day; they don't call invalidate, so their effect appears at the next redraw. Days are
 * compared as integer keys year * 10000 + month * 100 + day, and months as year * 12 + month - 1.
 * A GestureDetector turns horizontal flings into month changes and taps into choices, and reports
 * each to its listener.
 */
package com.lanrenor.fit.view.calendarview.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lanrenor.fit.model.DayBushuListBean;
import com.lanrenor.fit.view.calendarview.bean.DateBean;
import com.lanrenor.fit.view.calendarview.listener.OnPagerChangeListener;
import com.lanrenor.fit.view.calendarview.listener.OnSingleChooseListener;
import com.lanrenor.fit.view.calendarview.utils.CalendarUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Month view (Sunday first) showing each day's steps: a day whose steps reach its plan is filled,
 * the chosen day is ringed. A horizontal swipe moves to the next or previous month within the
 * start/end range; tapping an enabled day chooses it.
 */
public class CalendarView extends View {

    private static final int REACHED = 0xFF4CC27A, CHOSEN = 0xFF3F8FE8, TEXT = 0xFF313131, GREY = 0xFFAFAFAF;

    /**
     * The defaults leave paging unbounded until setStartEndDate is called.
     */
    private int firstMonth = 0, lastMonth = Integer.MAX_VALUE; // year * 12 + month - 1
    /**
     * The defaults leave every day enabled. Because month * 100 + day stays below 10000, these
     * keys order the same way the days do.
     */
    private int disableBefore = 0, disableAfter = Integer.MAX_VALUE; // year * 10000 + month * 100 + day
    /**
     * The month shown (month is 1-12); it starts at today's month.
     */
    private int year, month;
    /**
     * Key of the ringed day. 0 matches no cell, because key(day) is at least day.
     */
    private int chosen;
    private final Map<Integer, int[]> steps = new HashMap<>(); // day key -> {steps, plan}
    private OnPagerChangeListener pagerChangeListener;
    private OnSingleChooseListener singleChooseListener;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The array is indexed by Calendar.SUNDAY..SATURDAY (1..7) and index 0 is an empty entry,
     * which is why onDraw adds Calendar.SUNDAY.
     */
    private final String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
    private final GestureDetector detector;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        int[] today = CalendarUtil.getCurrentDate();
        year = today[0];
        month = today[1];
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture, so the later fling and tap callbacks reach
                // this listener.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling whose vertical speed is at least its horizontal speed is left unhandled.
                if (Math.abs(vx) <= Math.abs(vy)) {
                    return false;
                }
                // A leftward fling (negative vx) goes to the next month. The single month index
                // lets the year roll over: for year y, month 12 the index is 12y + 11; adding one
                // gives 12(y + 1), which decodes to year y + 1, month 1.
                int target = year * 12 + month - 1 + (vx < 0 ? 1 : -1);
                // Outside the range the fling is still consumed, but nothing changes.
                if (target >= firstMonth && target <= lastMonth) {
                    year = target / 12;
                    month = target % 12 + 1;
                    invalidate();
                    if (pagerChangeListener != null) {
                        pagerChangeListener.onPagerChanged(new int[]{year, month, 1});
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The row comes from the distance below the header in 56 dp cells. The column
                // comes from x in sevenths of the width, capped at 6 for a touch on the right
                // edge. Subtracting the first weekday turns the cell into a day: with the 1st on a
                // Wednesday (offset 3), row 1 column 2 gives 7 + 2 - 3 + 1 = 7.
                int row = (int) ((e.getY() - headerHeight()) / cellHeight());
                int day = row * 7 + Math.min(6, (int) (e.getX() * 7 / getWidth())) - firstWeekday() + 1;
                // Header taps, blank cells before the 1st or after the last day, and disabled days
                // are refused. The y check is needed because a touch just above the header gives a
                // fraction in (-1, 0) that truncates to row 0.
                if (e.getY() < headerHeight() || day < 1 || day > daysInMonth() || disabled(key(day))) {
                    return false;
                }
                // Storing the key rings this day on the redraw and removes the ring from any other
                // day.
                chosen = key(day);
                invalidate();
                if (singleChooseListener != null) {
                    singleChooseListener.onSingleChoose(CalendarView.this, new DateBean(year, month, day));
                }
                return true;
            }
        });
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        singleChooseListener = listener;
    }

    /** Months that can be shown, as "y.m". */
    public CalendarView setStartEndDate(String start, String end) {
        // parse fills a missing month with 1, so "y" alone means January of y.
        int[] s = parse(start), e = parse(end);
        firstMonth = s[0] * 12 + s[1] - 1;
        lastMonth = e[0] * 12 + e[1] - 1;
        return this;
    }

    /** Days that can be chosen, as "y.m.d"; days outside are greyed. */
    public CalendarView setDisableStartEndDate(String start, String end) {
        int[] s = parse(start), e = parse(end);
        // Both ends are inclusive in disabled().
        disableBefore = s[0] * 10000 + s[1] * 100 + s[2];
        disableAfter = e[0] * 10000 + e[1] * 100 + e[2];
        return this;
    }

    /** The month shown, as "y.m". */
    public CalendarView setInitDate(String date) {
        // The month isn't checked against the start/end range, and the pager listener isn't
        // called.
        int[] d = parse(date);
        year = d[0];
        month = d[1];
        return this;
    }

    /** The chosen day, as "y.m.d". */
    public CalendarView setSingleDate(String date) {
        int[] d = parse(date);
        // Same form as key(day), so onDraw rings this day whenever its month is shown.
        chosen = d[0] * 10000 + d[1] * 100 + d[2];
        return this;
    }

    /** Shows the given days' steps (entries of the same day are added up) against their plans. */
    public void init(ArrayList<DayBushuListBean.DayBushu> list) {
        // Replaces all earlier data.
        steps.clear();
        Calendar calendar = Calendar.getInstance();
        for (DayBushuListBean.DayBushu day : list) {
            // sport_datetime is taken as seconds since the epoch and bucketed into a local-time
            // day key.
            calendar.setTimeInMillis(day.sport_datetime * 1000L);
            int key = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
            int[] old = steps.get(key);
            // Entries on the same day add their steps and keep the larger plan. For example, 3000
            // steps with plan 8000 followed by 6000 with plan 5000 give {9000, 8000}.
            steps.put(key, new int[]{(old == null ? 0 : old[0]) + day.bushu, Math.max(old == null ? 0 : old[1], (int) day.xplan)});
        }
        invalidate();
    }

    /**
     * Splits on literal dots (the regex escapes '.') and fills up to three fields over the default
     * {0, 1, 1}. Extra fields are ignored, and a non-number throws NumberFormatException. "5.3"
     * gives {5, 3, 1}.
     */
    private static int[] parse(String date) {
        String[] parts = date.split("\\.");
        int[] result = {0, 1, 1};
        for (int i = 0; i < Math.min(parts.length, 3); i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    private int key(int day) {
        return year * 10000 + month * 100 + day;
    }

    private boolean disabled(int key) {
        return key < disableBefore || key > disableAfter;
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday, which is the number of empty cells before the
     * 1st in a Sunday-first row.
     */
    private int firstWeekday() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day, so only the date set below counts.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // getActualMaximum follows leap years, so month 2 gives 28 or 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private float headerHeight() {
        return 32 * density;
    }

    private float cellHeight() {
        return 56 * density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to View's own handling for events the detector doesn't consume.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 dp per column and six rows, the most a Sunday-first month can span. For
        // example, 31 days starting on a Saturday end in cell 36, which is row 5.
        setMeasuredDimension(resolveSize((int) (7 * 48 * density), widthMeasureSpec),
                resolveSize((int) (headerHeight() + 6 * cellHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = cellHeight();
        float header = headerHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(13 * density);
        paint.setColor(GREY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(weekdays[Calendar.SUNDAY + i], (i + 0.5f) * cellWidth, header * 0.65f, paint);
        }
        // The first weekday is the number of leading empty cells. cell % 7 gives the column and
        // cell / 7 gives the row.
        int offset = firstWeekday();
        // Sizing the radius from the smaller cell side keeps circles inside their cell on narrow
        // or short layouts.
        float radius = Math.min(cellWidth, cellHeight) * 0.28f;
        for (int day = 1; day <= daysInMonth(); day++) {
            int cell = offset + day - 1;
            float cx = (cell % 7 + 0.5f) * cellWidth;
            float top = header + (cell / 7) * cellHeight;
            float cy = top + cellHeight * 0.38f;
            int key = key(day);
            int[] daySteps = steps.get(key);
            // Only positive step counts can be reached, so zero steps against a zero plan stay
            // unfilled.
            boolean reached = daySteps != null && daySteps[0] > 0 && daySteps[0] >= daySteps[1];
            if (reached) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(REACHED);
                canvas.drawCircle(cx, cy, radius, paint);
            }
            // The ring sits 2 dp outside the fill, so both show on a chosen day that was reached.
            if (key == chosen) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                paint.setColor(CHOSEN);
                canvas.drawCircle(cx, cy, radius + 2 * density, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(15 * density);
            // Text is white on the fill, grey for a disabled day, and the normal text colour
            // otherwise.
            paint.setColor(reached ? Color.WHITE : disabled(key) ? GREY : TEXT);
            // Shifting by half of descent + ascent centres the digits vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            if (daySteps != null) {
                paint.setTextSize(10 * density);
                // The step count is drawn near the bottom of the cell in the fill colour when
                // reached.
                paint.setColor(reached ? REACHED : GREY);
                canvas.drawText(String.valueOf(daySteps[0]), cx, top + cellHeight * 0.9f, paint);
            }
        }
    }
}
