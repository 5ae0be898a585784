// Stand-in for MPAndroidChart's LineChart: draws its data sets plainly as lines over the axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private float left, top, right, bottom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return getData();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        left = 30 * dp;
        top = 16 * dp;
        right = getWidth() - 30 * dp;
        bottom = getHeight() - (getLegend().isEnabled() ? 36 : 20) * dp;
        if (right <= left || bottom <= top) return;
        if (isDrawGridBackgroundEnabled()) rect(canvas, 0xfff0f0f0, left, top, right, bottom);
        LineData data = getData();
        float[] x = range(data, null, getXAxis());
        float[] yl = range(data, YAxis.AxisDependency.LEFT, getAxisLeft());
        float[] yr = range(data, YAxis.AxisDependency.RIGHT, getAxisRight());
        yAxis(canvas, getAxisLeft(), yl, left, Paint.Align.RIGHT);
        yAxis(canvas, getAxisRight(), yr, right, Paint.Align.LEFT);
        xAxis(canvas, getXAxis(), x);
        // With no data, the axes are still drawn over the default {0, 1} ranges, unlike
        // MPAndroidChart, which shows its no-data text instead of the chart.
        if (data == null) return;
        float legendX = left;
        for (LineDataSet set : data.getDataSets()) {
            float[] y = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? yl : yr;
            Path path = new Path();
            float px = 0, py = 0;
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry e = set.getEntries().get(i);
                float sx = left + (right - left) * (e.getX() - x[0]) / (x[1] - x[0]);
                float sy = bottom - (bottom - top) * (e.getY() - y[0]) / (y[1] - y[0]);
                if (i == 0) path.moveTo(sx, sy);
                else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) path.cubicTo((px + sx) / 2, py, (px + sx) / 2, sy, sx, sy);
                else path.lineTo(sx, sy);
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(sx, sy, 3 * dp, paint);
                }
                // Values are printed with String.valueOf, so 12 shows as "12.0"; MPAndroidChart
                // formats them through a value formatter.
                if (data.isDrawValuesEnabled()) text(canvas, String.valueOf(e.getY()), set.getColor(), 9, sx, sy - 4 * dp, Paint.Align.CENTER);
                px = sx;
                py = sy;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);
            if (getLegend().isEnabled()) {
                rect(canvas, set.getColor(), legendX, getHeight() - 12 * dp, legendX + 8 * dp, getHeight() - 4 * dp);
                legendX += 10 * dp + text(canvas, set.getLabel(), getLegend(), legendX + 10 * dp, getHeight() - 4 * dp, Paint.Align.LEFT) + 8 * dp;
            }
        }
    }

    // {min, max} of an axis: its fixed bounds, else the data's (x values when side is null); never empty.
    private static float[] range(LineData data, YAxis.AxisDependency side, AxisBase axis) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                if (side != null && set.getAxisDependency() != side) continue;
                for (Entry e : set.getEntries()) {
                    float v = side == null ? e.getX() : e.getY();
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
        }
        if (axis.getAxisMinimum() != null) min = axis.getAxisMinimum();
        if (axis.getAxisMaximum() != null) max = axis.getAxisMaximum();
        if (min > max) min = max = 0;
        return new float[]{min, min == max ? min + 1 : max};
    }

    // Axis line at x with 5 labels (and grid lines) over its range.
    private void yAxis(Canvas canvas, YAxis axis, float[] r, float x, Paint.Align align) {
        if (!axis.isEnabled()) return;
        for (int i = 0; i <= 4; i++) {
            float y = bottom - (bottom - top) * i / 4;
            if (axis.isDrawGridLinesEnabled()) line(canvas, 0xffdddddd, left, y, right, y);
            text(canvas, label(r, i), axis, x + (align == Paint.Align.LEFT ? 4 : -4) * dp, y + 3 * dp, align);
        }
        line(canvas, axis.getAxisLineColor(), x, top, x, bottom);
    }

    private void xAxis(Canvas canvas, XAxis axis, float[] r) {
        if (!axis.isEnabled()) return;
        boolean atTop = axis.getPosition() == XAxis.XAxisPosition.TOP;
        float y = atTop ? top : bottom;
        for (int i = 0; i <= 4; i++) {
            float x = left + (right - left) * i / 4;
            if (axis.isDrawGridLinesEnabled()) line(canvas, 0xffdddddd, x, top, x, bottom);
            text(canvas, label(r, i), axis, x, y + (atTop ? -4 : 12) * dp, Paint.Align.CENTER);
        }
        line(canvas, axis.getAxisLineColor(), left, y, right, y);
    }

    private static String label(float[] r, int quarter) {
        // Labels are rounded to whole numbers, so the range {0, 1} gives 0, 0, 1, 1, 1 (0.5 rounds
        // up), unlike MPAndroidChart, which picks round steps and shows decimals where needed.
        return String.valueOf(Math.round(r[0] + (r[1] - r[0]) * quarter / 4));
    }

    private float text(Canvas canvas, String s, ComponentBase style, float x, float y, Paint.Align align) {
        return text(canvas, s, style.getTextColor(), style.getTextSize(), x, y, align);
    }

    // Returns the text's width.
    private float text(Canvas canvas, String s, int color, float sizeDp, float x, float y, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(sizeDp * dp);
        paint.setTextAlign(align);
        canvas.drawText(String.valueOf(s), x, y, paint);
        return paint.measureText(String.valueOf(s));
    }

    private void line(Canvas canvas, int color, float x0, float y0, float x1, float y1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setColor(color);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    private void rect(Canvas canvas, int color, float l, float t, float r, float b) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(l, t, r, b, paint);
    }
}
