package com.lanrenor.fit.factory;

/**
 * Sedentary reminder and heart-rate detection settings (same fields). The on/off switch goes as
 * "active" (the settings bean carries it as both sign and active) so a signature field named
 * "sign" can't clash with it.
 */
public class SedentaryFactory extends RequestFactory {

    public void setStartHour(String startHour) {
        put("start_hour", startHour);
    }

    public void setStartMinutes(String startMinutes) {
        put("start_minutes", startMinutes);
    }

    public void setEndHour(String endHour) {
        put("end_hour", endHour);
    }

    public void setEndMinutes(String endMinutes) {
        put("end_minutes", endMinutes);
    }

    public void setInterval(String interval) {
        put("interval", interval);
    }

    public void setActive(int active) {
        put("active", String.valueOf(active));
    }
}
