/*
 * Callback that receives the tapped view and the chosen day's year, month and day.
 */
package com.lanrenor.fit.view.calendarview.listener;

import android.view.View;

import com.lanrenor.fit.view.calendarview.bean.DateBean;

public interface OnSingleChooseListener {
    void onSingleChoose(View view, DateBean date);
}
