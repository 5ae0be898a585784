/*
 * Response bean whose data field holds a list of Clock alarm entries, each with id, active flag,
 * hour, minutes and cycle stored as strings that default to empty.
 */
package com.lanrenor.fit.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ClockListBean extends BaseBean {

    public ArrayList<Clock> data;

    public class Clock implements Serializable {

        public String alam_id = "";
        public String alam_active = "";
        public String alam_hour = "";
        public String alam_minutes = "";
        public String alam_cycle = "";
    }
}
