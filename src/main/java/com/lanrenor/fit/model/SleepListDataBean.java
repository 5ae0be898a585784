/*
 * Response bean in which SleepListData holds sum_hour, avg_hour, qxcs, sleep_short and sleep_long
 * along with a list of SleepData entries. Each SleepData entry is timestamped by sleep_datetime
 * and starts with every field at zero.
 */
package com.lanrenor.fit.model;

import java.util.ArrayList;

public class SleepListDataBean extends BaseBean {

    public SleepListData data;

    public class SleepListData {
        public double sum_hour;
        public double avg_hour;
        public double qxcs;
        public double sleep_short;
        public double sleep_long;
        public ArrayList<SleepData> data;
    }

    public class SleepData {
        public int sleep_status = 0;
        public long sleep_datetime = 0;
        public double sleep_short = 0;
        public double sleep_long = 0;
        public double qx_hour = 0;
    }
}
