/*
 * TXNativeEvent subclass that carries a hex string payload, tagged with the event type passed to
 * the constructor.
 */
package com.lanrenor.fit.model;

import com.mireno.android.event.TXNativeEvent;

public class EventByte extends TXNativeEvent {
    public String hexDataStr;

    public EventByte(String eventType) {
        super(eventType);
    }
}
