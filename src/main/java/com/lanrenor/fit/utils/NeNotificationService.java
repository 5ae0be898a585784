/*
 * An accessibility service that turns notification events into NotifyBean objects and posts them
 * on the default EventBus. Two stored on/off switches gate this. onServiceConnected stores the
 * running instance in a static field and sets which events to receive, and onDestroy clears that
 * field, so the static isRunning check can only succeed between those two calls.
 * onAccessibilityEvent reads the title and text extras, picks a source label from the posting
 * package, and fills user and content before posting.
 */
package com.lanrenor.fit.utils;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lanrenor.fit.R;
import com.lanrenor.fit.model.NotifyBean;
import com.mireno.android.utils.TXShareFileUtil;
import com.vise.log.ViseLog;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NeNotificationService  extends AccessibilityService {

    /**
     * Set in onServiceConnected and cleared in onDestroy. Null means no connected instance, which
     * isRunning reports as not running.
     */
    private static NeNotificationService service;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Window state and content events are subscribed in onServiceConnected but pass through
        // here unused. Only notification events whose parcelable data is a Notification are
        // handled.
        if(event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
        {//通知
            Parcelable parcelable = event.getParcelableData();
            if(parcelable instanceof Notification) {
                //当前是否开启了消息推送
                if (!TXShareFileUtil.getInstance().getBoolean("REMIND_STATUS", true)) {
                    return;
                }
                if (!TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS", true)) {
                    return;
                }

                Notification notification = (Notification) parcelable;
                String packageName = (String) event.getPackageName();

                Object titleExtra = notification.extras.get(Notification.EXTRA_TITLE);
                Object textExtra = notification.extras.get(Notification.EXTRA_TEXT);

                // A notification missing either extra is skipped entirely. The empty-text branch
                // below is therefore reached only for a text extra whose string form is empty.
                if(titleExtra == null || textExtra == null)
                    return;

                String title = titleExtra.toString();
                String text = textExtra.toString();
                ViseLog.e("From package: " + packageName + "title: " + title + "  text: " + text);

                // Every bean from this service gets hite_type "2". The from field is chosen by
                // exact package-name match, and any other package gets a single space.
                NotifyBean notifyBean = new NotifyBean("");
                notifyBean.notify.hite_type ="2";

                if (packageName.equals("com.tencent.mm")) {
                    notifyBean.notify.from = getString(R.string.weixin);
                } else if (packageName.equals("com.tencent.mobileqq")) {
                    notifyBean.notify.from = getString(R.string.qq);
                } else if (packageName.equals("com.android.mms")) {
                    notifyBean.notify.from = getString(R.string.sms);
                } else {
                    notifyBean.notify.from = " ";

                }

                if(!TextUtils.isEmpty(text)){
                    // A null or empty title becomes a single space.
                    notifyBean.notify.user = TextUtils.isEmpty(title)?" ":title;
                    notifyBean.notify.content = text;
                    EventBus.getDefault().post(notifyBean);
                }else{
                    //没有具体内容，那么显示“有消息推过来”。
                    notifyBean.notify.user = TextUtils.isEmpty(title)?" ":title;
                    // Empty text is replaced by the recmessage string resource, so content is
                    // never empty when the bean is posted.
                    notifyBean.notify.content = getString(R.string.recmessage);
                    EventBus.getDefault().post(notifyBean);
                }

            }
        }
    }

    @Override
    public void onInterrupt() {
        ViseLog.e("onInterrupt");
    }

    @Override
    protected void onServiceConnected() {
        ViseLog.e("onServiceConnected");
        service=this;
        AccessibilityServiceInfo info=new AccessibilityServiceInfo();
        //监听通知状态、窗口状态和窗口内容变化事件.
        info.eventTypes=AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
        //辅助功能反馈类型,为通用反馈.
        info.feedbackType=AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Events of one type are delivered at most once per 100 milliseconds.
        info.notificationTimeout= 100;
        this.setServiceInfo(info);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        service=null;
    }


    /**
     * Returns true only when three things hold: an instance is connected, it has service info, and
     * its id appears among the enabled generic-feedback accessibility services. The loop stops at
     * the first matching id.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isRunning(){
        if(service==null){
            return false;
        }
        AccessibilityManager accessibilityManager=(AccessibilityManager)service.getSystemService(ACCESSIBILITY_SERVICE);
        AccessibilityServiceInfo info=service.getServiceInfo();
        if(info==null){
            return false;
        }
        List<AccessibilityServiceInfo> list=accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
        Iterator<AccessibilityServiceInfo> iterator =list.iterator();

        boolean isEnabled=false;
        while (iterator.hasNext()){
            AccessibilityServiceInfo enabledInfo=iterator.next();
            if(enabledInfo.getId().equals(info.getId())){
                isEnabled=true;
                break;
            }
        }
        if(!isEnabled){
            return false;
        }
        return true;
    }
}
