// Stand-in for MPAndroidChart's AxisBase: an axis line with its labels, grid lines and optional fixed range.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class AxisBase extends ComponentBase {
    private Float axisMinimum, axisMaximum;
    private boolean drawGridLines = true;
    private int axisLineColor = Color.GRAY;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The fixed minimum, or null to follow the data. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /** This chart keeps no limit lines, so there is nothing to remove. */
    public void removeAllLimitLines() {
    }
}
