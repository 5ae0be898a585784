/*
 * TXNativeEvent subclass that carries a Notify with content, user, from and hite_type strings. The
 * Notify is created along with the event, so callers can fill its fields right after construction.
 */
package com.lanrenor.fit.model;

import com.mireno.android.event.TXNativeEvent;

public class NotifyBean extends TXNativeEvent {
    public Notify notify = new Notify();

    public NotifyBean(String eventType) {
        super(eventType);
    }


    public class Notify {
        public String content="";
        public String user="";
        public String from="";

        public String hite_type  = "0";
    }
}
