package com.lanrenor.fit.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrenor.fit.view.loopview.LoopView;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** A user's touches the tests replay, with the frames the host would draw meanwhile. */
final class Input {

    /** Turns a wheel by rows (negative = up) with taps above or below its middle row. */
    static void turn(LoopView wheel, int rows) {
        float row = 36 * wheel.getResources().getDisplayMetrics().density;
        for (; rows != 0; rows -= Integer.signum(rows) * Math.min(2, Math.abs(rows))) {
            float y = wheel.getHeight() / 2f + Integer.signum(rows) * Math.min(2, Math.abs(rows)) * row;
            touch(wheel, wheel.getWidth() / 2f, y, wheel.getWidth() / 2f);
        }
    }

    /** Presses at (x, y), moves to toX and lifts; then lets 20 frames pass. */
    static void touch(View v, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        View root = v.getRootView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            root.draw(new Canvas(frame));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }
}
