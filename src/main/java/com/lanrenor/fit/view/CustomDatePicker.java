/*
 * Holds five wheels indexed YEAR to MINUTE. For each field, value is the current pick and low is
 * the first number that field's wheel lists. Wheel index i therefore means low + i. show must run
 * before ok is useful: it sets value from the given time, clamps it into start..end and has
 * refresh build every wheel. Turning a wheel calls refresh from the next field on. refresh
 * re-clamps every field and rebuilds only the wheels after the one that moved.
 */
package com.lanrenor.fit.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenor.fit.view.loopview.LoopView;
import com.lanrenor.fit.view.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Bottom dialog with year, month, day, hour and minute wheels, limited to the range given to the
 * constructor; "ok" hands the picked time to the ResultHandler as "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Indexes into value, low, start, end and columns. refresh walks the fields in this order and
     * compare ranks them in it.
     */
    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4;

    private final ResultHandler handler;
    /**
     * Both come from parse. start defaults to 1900-01-01 00:00 and end to the time of
     * construction.
     */
    private final int[] start;
    private final int[] end;
    /**
     * value holds the current pick per field. low holds the first number each wheel lists, so
     * index i on a wheel means low + i.
     */
    private final int[] value = new int[5];
    private final int[] low = new int[5];
    private final LoopView[] columns = new LoopView[5];
    private final Dialog dialog;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        handler = resultHandler;
        start = parse(startDate, new int[]{1900, 1, 1, 0, 0});
        end = parse(endDate, now());
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < columns.length; i++) {
            final int field = i;
            columns[i] = new LoopView(context);
            columns[i].setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Only the wheels after this one are rebuilt, and only they can have their
                    // values pulled back into range.
                    value[field] = low[field] + index;
                    refresh(field + 1);
                }
            });
            wheels.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, android.R.string.cancel, pad);
        TextView ok = button(context, android.R.string.ok, pad);
        bar.addView(cancel);
        // A zero-width spacer with weight 1 pushes ok to the right edge.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(wheels);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden hour and minute wheels keep their values, so the string always carries
                // all five fields.
                handler.handle(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                        value[YEAR], value[MONTH], value[DAY], value[HOUR], value[MINUTE]));
                dialog.dismiss();
            }
        });
    }

    public void showSpecificTime(boolean show) {
        columns[HOUR].setVisibility(show ? View.VISIBLE : View.GONE);
        columns[MINUTE].setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDay(boolean show) {
        columns[DAY].setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIsLoop(boolean loop) {
        for (LoopView column : columns) {
            column.setLoop(loop);
        }
    }

    /**
     * Opens the dialog on the given time, read leniently ("yyyy-MM-dd", "yyyy-M-1", with or
     * without "HH:mm"); an unreadable time opens on the end of the range.
     */
    public void show(String current) {
        // Example: text holding only a year and a month reads as the first of that month at 00:00,
        // then is clamped into start..end.
        int[] date = parse(current, end);
        if (compare(date, start) < 0) {
            date = start;
        } else if (compare(date, end) > 0) {
            date = end;
        }
        System.arraycopy(date, 0, value, 0, value.length);
        // Starting from YEAR rebuilds all five wheels.
        refresh(YEAR);
        dialog.show();
    }

    /** Rebuilds the columns from the given field on, keeping each value inside the range. */
    private void refresh(int from) {
        // Each flag stays true only while every earlier field equals the range's start or end.
        // Only then is the next field bounded by start or end instead of its full span.
        boolean atStart = true, atEnd = true;
        for (int f = 0; f < value.length; f++) {
            // Example: when the picked year and month are end's, days run up to end's day. On that
            // day hours run up to end's hour, and on that hour minutes up to end's minute.
            int max = f == YEAR ? end[YEAR] : f == MONTH ? 12 : f == DAY ? daysInMonth(value[YEAR], value[MONTH]) : f == HOUR ? 23 : 59;
            // Away from the start boundary, months and days begin at 1 and hours and minutes at 0.
            int lo = atStart ? start[f] : f == MONTH || f == DAY ? 1 : 0;
            int hi = atEnd ? Math.min(end[f], max) : max;
            // Example: with day 31 picked, switching to a 30-day month calls refresh(DAY), and the
            // day becomes 30.
            value[f] = Math.max(lo, Math.min(value[f], hi));
            // Fields before from keep their wheels but still feed the boundary flags for the
            // fields after them.
            if (f >= from) {
                List<String> items = new ArrayList<>();
                for (int v = lo; v <= hi; v++) {
                    items.add(f == YEAR ? String.valueOf(v) : String.format(Locale.US, "%02d", v));
                }
                low[f] = lo;
                columns[f].setItems(items);
                columns[f].setInitPosition(value[f] - lo);
            }
            // Once any field leaves the boundary, every later field gets its full span.
            atStart &= value[f] == start[f];
            atEnd &= value[f] == end[f];
        }
    }

    private static TextView button(Context context, int text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(0xFF3F8FE8);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear removes the current time so only year and month count. Month is 1-based here,
        // hence the minus one. February of a leap year gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Lexicographic over year, month, day, hour and minute. b must be at least as long as a.
     */
    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }

    private static int[] now() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    /** Reads up to five numbers (y, M, d, H, m) separated by anything; missing parts are 1 or 0. */
    private static int[] parse(String text, int[] fallback) {
        // Splitting on runs of non-digits makes "-", " ", ":" and "/" all separators. Empty text
        // or a leading separator yields an empty first part, which takes the fallback.
        String[] parts = text == null ? new String[0] : text.trim().split("\\D+");
        if (parts.length == 0 || parts[0].length() == 0) {
            return fallback.clone();
        }
        int[] date = {0, 1, 1, 0, 0};
        try {
            for (int i = 0; i < Math.min(parts.length, date.length); i++) {
                // A number too large for int throws and returns the fallback. parse makes no range
                // checks, so a value such as month 13 passes through.
                date[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return fallback.clone();
        }
        return date;
    }
}
