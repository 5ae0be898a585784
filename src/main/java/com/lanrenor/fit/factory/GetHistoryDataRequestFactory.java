package com.lanrenor.fit.factory;

/** Step, sleep and heart-rate queries over a time range ("yyyy-MM-dd[ HH:mm:ss]"). */
public class GetHistoryDataRequestFactory extends RequestFactory {

    public void setStartTime(String startTime) {
        put("start_time", startTime);
    }

    public void setEndTime(String endTime) {
        put("end_time", endTime);
    }
}
