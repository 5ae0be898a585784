package com.lanrenor.fit.view.calendarview.bean;

import java.io.Serializable;

/**
 * A day of the month view, passed on in intents.
 */
public class DateBean implements Serializable {

    private final int[] solar;

    public DateBean(int year, int month, int day) {
        solar = new int[]{year, month, day};
    }

    /** {year, month (1-12), day} */
    public int[] getSolar() {
        return solar;
    }
}
