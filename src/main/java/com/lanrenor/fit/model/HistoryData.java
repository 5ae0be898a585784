/*
 * One history record with a data type, a record time string, bushu, heart-rate average, minimum
 * and maximum, active minutes, avg_rate and sleepStatus. getString renders every field on one
 * comma-separated line for logging or display.
 */
package com.lanrenor.fit.model;

import com.mireno.android.utils.TXDateUtil;

public class HistoryData extends BaseBean {
    public int datatype;
    public String rec_time;
    public int bushu;
    public int Heart_rate_avg;
    public int Heart_rate_min;
    public int Heart_rate_max;
    public String active_minutes;
    public int avg_rate;
    public int sleepStatus;

    /**
     * Fields are appended in a fixed order, and rec_time is first parsed by TXDateUtil.str2Date
     * with the pattern yyyy-MM-dd HH:mm:ss. If any step throws, the empty catch swallows it and
     * whatever text was built before the failure is returned, so the result can be cut short.
     */
    public String getString() {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("datatype : " + datatype + ", ");
            sb.append("rec_time : " + TXDateUtil.str2Date(rec_time, "yyyy-MM-dd HH:mm:ss") + ", ");
            sb.append("bushu : " + bushu + ", ");
            sb.append("Heart_rate_avg : " + Heart_rate_avg + ", ");
            sb.append("Heart_rate_max : " + Heart_rate_max + ", ");
            sb.append("Heart_rate_min : " + Heart_rate_min + ", ");
            sb.append("active_minutes : " + active_minutes + ", ");
            sb.append("avg_rate : " + avg_rate + ", ");
            sb.append("sleepStatus : " + sleepStatus + " ");
        } catch (Exception ex) {

        }
        return sb.toString();
    }

}
