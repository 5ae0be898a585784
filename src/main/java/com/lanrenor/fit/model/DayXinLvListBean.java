/*
 * Response bean in which data is a summary of max, min and average rates, and that summary holds a
 * list of DayXinlv entries, each timestamped by hearth_datetime with its own min, max and average.
 */
package com.lanrenor.fit.model;

import java.util.ArrayList;

public class DayXinLvListBean extends BaseBean{

    public DayXinLvList data;

    public class DayXinLvList{
        public int max_rate;
        public int min_rate;
        public int avg_rate;
        public ArrayList<DayXinlv> data;
    }
    public class DayXinlv{
        public long hearth_datetime;
        public int min_rate;
        public int max_rate;
        public int avg_rate;
    }
}
