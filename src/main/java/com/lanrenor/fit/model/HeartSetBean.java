/*
 * Response bean whose HeartSet holds the sign and active flags, start and end hour and minute, and
 * interval, all as strings that stay null until filled.
 */
package com.lanrenor.fit.model;

public class HeartSetBean extends BaseBean {

    public HeartSet data;

    public class HeartSet {
        public String sign;
        public String active;
        public String start_hour;
        public String start_minutes;
        public String end_hour;
        public String end_minutes;
        public String interval;
    }

}
