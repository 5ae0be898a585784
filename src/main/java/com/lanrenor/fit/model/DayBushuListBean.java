/*
 * Response bean in which data is a DayBushuList summary with bushu, cal, distance and done_rate,
 * and that summary holds a list of DayBushu entries, each timestamped by sport_datetime with its
 * own bushu and xplan.
 */
package com.lanrenor.fit.model;

import java.util.ArrayList;

public class DayBushuListBean extends BaseBean {

    public DayBushuList data;

    public class DayBushuList {
        public String bushu;
        public double cal;
        public double distance;
        public double done_rate;
        public ArrayList<DayBushu> data;
    }

    public class DayBushu {
        public long sport_datetime;
        public int bushu;
        public double xplan;
    }
}
