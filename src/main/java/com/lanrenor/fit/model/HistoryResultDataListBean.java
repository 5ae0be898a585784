/*
 * Response bean whose data is a list of per-day summary rows, each holding bushu, plan and
 * done_rate as strings, heart-rate figures, sleep figures and a today timestamp.
 * HistoryRequestData is a static nested class, so rows can be created without an enclosing bean.
 */
package com.lanrenor.fit.model;

import java.util.ArrayList;

public class HistoryResultDataListBean extends BaseBean {
    public ArrayList<HistoryRequestData> data;

    public static class HistoryRequestData {
        public String bushu;
        public String plan;
        public String done_rate;
        public int avg_rate;
        public int max_rate;
        public int min_rate;
        public double qx_hour;
        public double sleep_short;
        public double sleep_long;
        public long today;

        /**
         * Every field starts at zero, and the string fields start as "0" rather than null, so a
         * row that was never filled reads as all zeros.
         */
        public HistoryRequestData(){
            bushu = "0";
            plan = "0";
            done_rate = "0";
            avg_rate = 0;
            max_rate = 0;
            min_rate = 0;
            qx_hour = 0;
            sleep_short = 0;
            sleep_long = 0;
            today = 0;
        }
    }
}
