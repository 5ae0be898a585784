/*
 * Draws a vertical wheel of text rows and turns drags, flings and taps into a pixel offset,
 * scrollY, where row i sits in the middle at i * itemHeight. Touch goes through a GestureDetector.
 * When the finger lifts with no fling running, settleTo animates to the nearest row (shifted by
 * any tapped rows) with an OverScroller. computeScroll steps through FLING, SETTLE and IDLE frame
 * by frame. finishSelection maps the settled offset to an item index, snaps scrollY to it and
 * posts the listener call. When looping, scrollY is unbounded and indices wrap modulo the item
 * count.
 */
package com.lanrenor.fit.view.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows VISIBLE_ROWS rows of text with the selected one in the middle, scrolls by drag
 * and fling, settles on the nearest row and then reports it to the listener.
 */
public class LoopView extends View {

    private static final int VISIBLE_ROWS = 7;
    /**
     * In FLING the scroller runs a fling that is followed by a settle. In SETTLE it runs the snap
     * to a row, after which the selection is reported.
     */
    private static final int IDLE = 0, FLING = 1, SETTLE = 2;

    private List<String> items = new ArrayList<>();
    private int selected;
    private boolean loop;
    private OnItemSelectedListener listener;

    private final float itemHeight;
    private float scrollY; // itemHeight * virtual index of the row in the middle
    private int mode = IDLE;
    private int tapRows; // rows between a tap and the middle, scrolled to on release
    private final OverScroller scroller;
    private final GestureDetector detector;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFC5C5C5);
        linePaint.setStrokeWidth(density);
        itemHeight = 36 * density;
        scroller = new OverScroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any running animation so the finger takes over, and asks the parent not to
                // intercept, so a scrolling container doesn't take the vertical drag.
                scroller.forceFinished(true);
                mode = IDLE;
                tapRows = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the distance since the last move and is positive when the finger moves up,
                // so later rows move toward the middle.
                scrollY = clamp(scrollY + dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // In loop mode the bounds are ±MAX_VALUE/2 so the fling can run either way without
                // int overflow. computeScroll clamps every frame, so with loop set but too few
                // rows to wrap, the wheel still stops at the ends.
                int max = loop ? Integer.MAX_VALUE / 2 : (int) maxScroll();
                // Velocity is negated: an upward fling (negative vy) scrolls forward.
                scroller.fling(0, (int) scrollY, 0, (int) -vy, 0, 0, loop ? -max : 0, max);
                mode = FLING;
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Counts rows between the tap and the middle, rounded. A tap 1.4 rows below the
                // middle gives 1, so the release settles one row further down.
                tapRows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        // A null list becomes an empty one.
        this.items = items == null ? new ArrayList<String>() : items;
        // Clamps the old selection into the new list and places the wheel there.
        setInitPosition(selected);
        requestLayout();
    }

    /** Places the wheel on a row without calling the listener; out-of-range positions are clamped. */
    public void setInitPosition(int position) {
        scroller.forceFinished(true);
        mode = IDLE;
        // With an empty list, min gives -1 and max lifts it to 0.
        selected = Math.max(0, Math.min(position, items.size() - 1));
        scrollY = selected * itemHeight;
        invalidate();
    }

    public int getSelectedItem() {
        return selected;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Lets the rows wrap around; only takes effect when there are more rows than fit on screen. */
    public void setLoop(boolean loop) {
        this.loop = loop;
        setInitPosition(selected);
    }

    private boolean looping() {
        // Looping needs more items than the seven visible rows.
        return loop && items.size() > VISIBLE_ROWS;
    }

    private float maxScroll() {
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    private float clamp(float y) {
        // Without looping, the offset is held between the first row (0) and the last row.
        return looping() ? y : Math.max(0, Math.min(y, maxScroll()));
    }

    private int indexOf(int virtual) {
        int n = items.size();
        // Java's % keeps the dividend's sign, so adding n and taking % again maps negatives into
        // range: with 5 items, -1 gives ((-1 % 5) + 5) % 5 = 4. Without looping the index passes
        // through unchanged.
        return looping() ? ((virtual % n) + n) % n : virtual;
    }

    private void settleTo(int virtual) {
        // Clamping makes a tap past either end settle on the first or last row.
        float target = clamp(virtual * itemHeight);
        // Within a pixel no animation starts and the selection is reported at once.
        if (Math.abs(target - scrollY) < 1) {
            scrollY = target;
            mode = IDLE;
            finishSelection();
        } else {
            // startScroll takes ints, so the end may be off by a fraction; finishSelection snaps
            // scrollY exactly.
            scroller.startScroll(0, (int) scrollY, 0, (int) (target - scrollY), 250);
            mode = SETTLE;
        }
        postInvalidateOnAnimation();
    }

    private void finishSelection() {
        if (items.isEmpty()) {
            return;
        }
        // Rounds to the nearest row and wraps it. Snapping scrollY to selected * itemHeight also
        // brings a looping wheel back into 0..maxScroll.
        selected = indexOf(Math.round(scrollY / itemHeight));
        scrollY = selected * itemHeight;
        final int index = selected;
        // Posting runs the listener on a later message-loop turn, not inside the current touch or
        // draw call.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onItemSelected(index);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A release after a plain drag or tap settles here. On a fling, onFling runs first inside
        // detector.onTouchEvent and sets FLING, so this step is skipped and computeScroll settles
        // after the fling.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mode == IDLE) {
            settleTo(Math.round(scrollY / itemHeight) + tapRows);
            tapRows = 0;
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The clamp bounds a non-looping fling or settle to the rows.
            scrollY = clamp(scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (mode == FLING) {
            // The fling has ended, so snap to the nearest row.
            settleTo(Math.round(scrollY / itemHeight));
        } else if (mode == SETTLE) {
            // The snap has ended, so report the row.
            mode = IDLE;
            finishSelection();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (String s : items) {
            width = Math.max(width, textPaint.measureText(s));
        }
        // Width is the widest item plus one row height of margin; height is exactly seven rows.
        setMeasuredDimension(resolveSize((int) (width + itemHeight), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float cx = getWidth() / 2f;
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, linePaint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, linePaint);
        if (items.isEmpty()) {
            return;
        }
        // The loop from center - half to center + half + 1 covers the whole height, plus the row
        // that is partly visible at the bottom.
        int center = (int) Math.floor(scrollY / itemHeight);
        int half = (int) (cy / itemHeight) + 1;
        float baseSize = textPaint.getTextSize();
        for (int v = center - half; v <= center + half + 1; v++) {
            int index = indexOf(v);
            // Out-of-range rows only occur without looping and are left blank.
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = cy + v * itemHeight - scrollY;
            // distance goes from 0 at the middle to 1 at the top or bottom edge. It fades text to
            // 30% alpha and shrinks it to 75% size.
            float distance = Math.min(1f, Math.abs(y - cy) / cy);
            textPaint.setColor(Math.abs(y - cy) < itemHeight / 2 ? 0xFF313131 : 0xFFAFAFAF);
            // Set after the colour, so this alpha replaces the colour's own.
            textPaint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            textPaint.setTextSize(baseSize * (1 - 0.25f * distance));
            canvas.drawText(items.get(index), cx, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            // Restores the base size so the next row and onMeasure's measureText start from it.
            textPaint.setTextSize(baseSize);
        }
    }
}
