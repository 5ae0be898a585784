package com.lanrenor.fit;

import android.app.Activity;

import com.lanrenor.fit.activity.UpdateActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Nordic's DFU service, started by UpdateActivity to send the firmware to the watch. */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return UpdateActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return Constants.DBG_ENV;
    }
}
