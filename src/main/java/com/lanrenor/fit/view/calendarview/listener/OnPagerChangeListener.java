package com.lanrenor.fit.view.calendarview.listener;

public interface OnPagerChangeListener {
    /** date: {year, month (1-12), 1} of the month now shown. */
    void onPagerChanged(int[] date);
}
