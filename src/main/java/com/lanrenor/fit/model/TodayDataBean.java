/*
 * Response bean whose TodayData holds bushu, sleep_hour and avg_rate, all as strings.
 */
package com.lanrenor.fit.model;

public class TodayDataBean extends BaseBean {


    public TodayData data;

    public class TodayData {
        public String bushu;
        public String sleep_hour;
        public String avg_rate;
    }
}
