/*
 * Adds alarm fields to a request under the parameter names the server expects, each setter storing
 * one value through put; the status goes out as its decimal text.
 */
package com.lanrenor.fit.factory;

/** Alarm add, edit, switch and delete. */
public class ClockRequestFactory extends RequestFactory {

    public void setAlamId(String alamId) {
        put("alam_id", alamId);
    }

    public void setAlamStatus(int alamStatus) {
        put("alam_active", String.valueOf(alamStatus));
    }

    public void setAlamHour(String alamHour) {
        put("alam_hour", alamHour);
    }

    public void setAlamMinutes(String alamMinutes) {
        put("alam_minutes", alamMinutes);
    }

    public void setAlamCycle(String alamCycle) {
        put("alam_cycle", alamCycle);
    }
}
