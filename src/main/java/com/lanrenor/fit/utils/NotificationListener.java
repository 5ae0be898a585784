/*
 * A notification listener that converts posted status-bar notifications into NotifyBean objects
 * and posts them on the default EventBus. It skips them when either stored reminder switch is off
 * or when the application's isGetRing flag is set. Call-category notifications become a call alert
 * with hite_type "0", and all others split their ticker text into user and content. Removed
 * notifications are only logged, and isRun scans the running tasks for this application's package.
 */
package com.lanrenor.fit.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.lanrenor.fit.model.NotifyBean;
import com.mireno.android.utils.TXShareFileUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationListener extends NotificationListenerService {

    private static final String TAG = "NotificationListener";

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Any exception thrown while building the removal log line is swallowed.
        if (sbn != null) {
            try {
                Log.i(TAG, "Notification removed");
                Log.e(TAG, "=4==onNotificationRemoved" + "   ID :" + sbn.getId()
                        + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
            } catch (Exception e) {

            }

        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        if (sbn == null) return;
        //当前是否开启了消息推送
        if (!TXShareFileUtil.getInstance().getBoolean("REMIND_STATUS", true)) {
            return;
        }
        if (!TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS", true)) {
            return;
        }


        // isGetRing works as a one-shot skip. The first notification that arrives while it is set
        // clears the flag and is dropped without posting.
        if(LanrenorApplication.isGetRing){
            LanrenorApplication.isGetRing = false;
            return;
        }

        Log.i(TAG, "Notification posted");

        Log.e(TAG, "=2==onNotificationPosted" + "   ID :" + sbn.getId() + "\t"
                + sbn.getUser().toString() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());

        // Notifications with no ticker text stop here. The empty-ticker branch further down is
        // therefore reached only when tickerText is non-null but empty.
        if (sbn.getNotification().tickerText == null) return;
        isRun(getApplicationContext());
        NotifyBean notifyBean = new NotifyBean("");
        notifyBean.notify.hite_type = "2";

        // Packages are matched exactly. Notifications from com.android.server.telecom return
        // without posting, and unknown packages get a single space as the source.
        if (sbn.getPackageName().equals("com.tencent.mm")) {
            notifyBean.notify.from = getString(R.string.weixin);
        } else if (sbn.getPackageName().equals("com.tencent.mobileqq")) {
            notifyBean.notify.from = getString(R.string.qq);
        } else if (sbn.getPackageName().equals("com.android.mms")) {
            notifyBean.notify.from = getString(R.string.sms);

        } else if (sbn.getPackageName().equals("com.android.server.telecom")) {
            //来电
            return;
        } else {
            notifyBean.notify.from = " ";
        }

        if (sbn != null && sbn.getNotification() != null) {

            // The call check runs before the ticker split. A call notification therefore posts a
            // fixed string resource as content and leaves user unset.
            if (!TextUtils.isEmpty(sbn.getNotification().category) && sbn.getNotification().category.equals(Notification.CATEGORY_CALL)) {
                // 来电 发送来电提醒
                notifyBean.notify.hite_type = "0";
                notifyBean.notify.content = getString(R.string.lanrenor_txt_157);
                EventBus.getDefault().post(notifyBean);
            } else {
                if (!TextUtils.isEmpty(sbn.getNotification().tickerText)) {
                    try {
                        //"用户:内容" 形式的提示文字拆分为用户和内容
                        if (sbn.getNotification().tickerText.toString().contains(":")) {
                            notifyBean.notify.user = sbn.getNotification().tickerText.toString().split(":", 2)[0];
                            notifyBean.notify.content = sbn.getNotification().tickerText.toString().split(":", 2)[1];
                        } else {
                            notifyBean.notify.user = " ";
                            notifyBean.notify.content = sbn.getNotification().tickerText.toString();
                        }
                    } catch (Exception e) {
                    }
                    EventBus.getDefault().post(notifyBean);

                } else {
                    //没有具体内容，那么显示“有消息推过来”。
                    notifyBean.notify.user = " ";
                    notifyBean.notify.content = getString(R.string.recmessage);
                    EventBus.getDefault().post(notifyBean);
                }
            }
        }

    }

    /**
     * Scans up to 100 running tasks for one whose top or base activity belongs to com.lanrenor.fit.
     */
    public boolean isRun(Context context) {
        boolean isApp = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 tasks are requested. isApp stays false when none match, including when the
        // list is empty.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
        //检查正在运行的任务中是否有本应用的Activity
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            // A task counts when either its top or its base activity comes from the package. The
            // loop stops at the first such task.
            if (info.topActivity.getPackageName().equals("com.lanrenor.fit") ||
                    info.baseActivity.getPackageName().equals("com.lanrenor.fit") ) {
                isApp = true;
                Log.i("ActivityService isRun()", info.topActivity.getPackageName() + " info.baseActivity.getPackageName()="
                        + info.baseActivity.getPackageName());
                break;
            }
        }
        Log.i("ActivityService isRun()", "...isAppRunning......" + isApp);
        return isApp;
    }

}
