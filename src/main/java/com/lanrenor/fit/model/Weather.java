/*
 * Weather response with an error code that defaults to 0 and a list of results, where each result
 * holds a list of WeatherDayInfo days. Every day field defaults to a single space rather than to
 * empty or null.
 */
package com.lanrenor.fit.model;

import java.util.ArrayList;

public class Weather {
    public int error = 0;
    public ArrayList<WeatherResult> results;

    public class WeatherResult {
        public ArrayList<WeatherDayInfo> weather_data;
    }

    public class WeatherDayInfo {
        public String date = " ";
        public String dayPictureUrl = " ";
        public String nightPictureUrl = " ";
        public String weather = " ";
        public String wind = " ";
        public String temperature = " ";
    }
}
