/*
 * TXNativeEvent subclass that carries a single integer downLoad_progress, tagged with the event
 * type passed to the constructor.
 */
package com.lanrenor.fit.model;

import com.mireno.android.event.TXNativeEvent;

public class VersionDownLoadProgress extends TXNativeEvent {


    public VersionDownLoadProgress(String eventType) {
        super(eventType);
    }

    public int downLoad_progress;
}
