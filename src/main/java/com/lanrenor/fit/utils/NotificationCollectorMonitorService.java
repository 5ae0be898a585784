/*
 * Each start checks whether NotificationListener is running and, when it is not, toggles the
 * component so the system binds it again. START_STICKY asks the system to restart this service
 * after it is killed.
 */
package com.lanrenor.fit.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

/**
 * Keeps NotificationListener bound: when the system runs no instance of it, toggling the component
 * makes the system bind it again.
 */
public class NotificationCollectorMonitorService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ComponentName listener = new ComponentName(this, NotificationListener.class);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // MAX_VALUE asks for every entry. On newer Android versions the list holds only the
        // caller's own services, which still include the listener.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (listener.equals(info.service)) {
                return START_STICKY;
            }
        }
        PackageManager pm = getPackageManager();
        // Disable, then enable, both with DONT_KILL_APP so the app's process keeps running. The
        // state change prompts the system to rebind the listener.
        pm.setComponentEnabledSetting(listener, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(listener, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
