package com.mireno.android.event;

/**
 * An app-wide event posted on EventBus; screens match {@link #eventType} exactly.
 */
public class TXNativeEvent {

    public String eventType;

    public TXNativeEvent(String eventType) {
        this.eventType = eventType;
    }
}
