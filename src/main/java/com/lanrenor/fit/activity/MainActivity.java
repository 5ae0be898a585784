/*
 * Main screen of the fitness app: it keeps four tabs and a ViewPager in step and drives the link
 * to a Bluetooth LE watch. On start it connects to the device saved as JSON under
 * BLUETOOTH_DEVICE, or scans for one. After an EVENT_CONNECTED event it verifies the user with the
 * stored bind code. Watch commands are built and parsed by JavaScript functions (cmd_A1, cmd_A2,
 * cmd_A5, cmd_A6, cmd_AB, cmd_C1, cmd_C2 and paras_cmd) in the WebView held by
 * BluetoothDeviceManager, and the built bytes are written to the watch through that manager.
 * Replies and requests arrive as EventBus events in onRecvNativeMessage, which chains verify,
 * bind, time sync, user-info sync and history fetch. Calls and other notifications reach the watch
 * in two-character packets paced through the main Handler, and a ten-minute poll can trigger a
 * user-info sync.
 */
package com.lanrenor.fit.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.adapter.MainTabFragmentAdapter;
import com.lanrenor.fit.factory.GeneralRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.CmdResultBean;
import com.lanrenor.fit.model.EventByte;
import com.lanrenor.fit.model.NotifyBean;
import com.lanrenor.fit.model.NotifyData;
import com.lanrenor.fit.model.UserInfoBean;
import com.lanrenor.fit.model.VersionBean;
import com.lanrenor.fit.utils.ClsUtils;
import com.lanrenor.fit.utils.CommAgreement;
import com.lanrenor.fit.utils.GetPhoneUserName;
import com.lanrenor.fit.utils.LocationUtils;
import com.lanrenor.fit.utils.NeNotificationService;
import com.lanrenor.fit.utils.NotificationCollectorMonitorService;
import com.lanrenor.fit.utils.NotificationListener;
import com.google.gson.Gson;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.log.ViseLog;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Requires KITKAT because evaluateJavascript, which every watch command here goes through, first
 * appears at that API level.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class MainActivity extends BaseActivity implements OnTabChangeListener, OnPageChangeListener {

    /**
     * The tab bar and the pager share the indices 0 to 3, and each one's listener moves the other
     * to the same index.
     */
    private TabHost tabHost;
    private ViewPager viewPagerMain;

    /**
     * Text of the notification item the watch last asked for. Together with currentLength, the
     * index of the next character to send, it forms the cursor of the packet loop in
     * handleMessage; currentLength returns to 0 whenever a final packet goes out.
     */
    private String currentContent = "";
    private int currentLength = 0;
    /**
     * Device chosen by the scan, or read from storage in initView or in the 0xa2 reply. The 0xa1
     * failure branch reads its address.
     */
    private BluetoothLeDevice bluetoothLeDevice;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_main, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断通知是否开启
        String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        // The settings screen opens when this app's listener is not enabled, also when no listener
        // is.
        if (TextUtils.isEmpty(flat) || !flat.contains(NotificationListener.class.getName())) {//未开启
            // Opening the settings screen does not wait for the user; start-up continues with the
            // services and the connection below.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent);
        }
        // The services are started on every creation. A startService call on a service that is
        // already running only delivers another start request.
        initService();
        // Either connects the saved device, rescans for a device left in update mode, or scans for
        // a new one.
        connectOrScan();
        // The first poll runs ten minutes (600 000 ms) after creation. The runnable then reposts
        // itself at the same interval until onDestroy removes it.
        pollHandler.postDelayed(pollRunnable, 10 * 60 * 1000);
    }

    private void initService() {
        Intent intent = new Intent(this, NeNotificationService.class);
        Intent intentMonitorService = new Intent(this, NotificationCollectorMonitorService.class);
        startService(intent);
        startService(intentMonitorService);
        ViseLog.i("initService-------------Status : " + NeNotificationService.isRunning());
    }

    private void connectOrScan() {
        // A user who disconnected on purpose is not reconnected automatically; the
        // EVENT_LOGIN_SUCCESS branch clears this flag.
        if (LanrenorApplication.isUserDisconnected) return;
        // Gson returns null for the empty default, so a missing saved device takes the scan
        // branch. With Bluetooth off, neither branch runs.
        BluetoothLeDevice bluetoothLeDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
        if (mBluetoothAdapter.isEnabled()) {
            if (bluetoothLeDevice != null) {
                // 上次升级未完成时重新扫描升级设备
                if (!LanrenorApplication.isUpdateStart && !LanrenorApplication.mFirstJudgeUpdate && TXShareFileUtil.getInstance().getString("UPDATE_BINDADDRESS", "").length() > 0 && TXShareFileUtil.getInstance().getString("UPDATE_UPDATEADDRESS", "").length() > 0 && !TXShareFileUtil.getInstance().getString("UPDATE_PROGRESS", "100").equals("100") && TXShareFileUtil.getInstance().getString("UPDATE_BINDADDRESS", "").equals(bluetoothLeDevice.getAddress())) {
                    // goScan starts a scan whose callback recognises the bound watch advertising
                    // as DfuTarg and then posts reLoadUpdate.
                    EventBus.getDefault().post(new TXNativeEvent("goScan"));
                } else if (!BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDevice)) {
                    // Stale GATT state is cleared before a new connect. The resulting
                    // EVENT_CONNECTED event later leads to verify through message 1020.
                    LanrenorApplication.getInstance().clearBluetoothGatt();
                    showLoading(getString(R.string.lanrenor_txt_114));
                    BluetoothDeviceManager.getInstance().connect(bluetoothLeDevice);
                } else {
                    // Already connected: verification is sent only when a USER_CODE is stored.
                    verify();
                }
            } else {
                // With no saved device, old "Lanrenor" bonds are removed before scanning. deviceChosen
                // must be false before startScan or no found device is accepted.
                removeLanrenorBonds();
                showLoading();
                deviceChosen = false;
                ViseBle.getInstance().startScan(periodScanCallback);
            }
        }
    }

    /**
     * Removes the pairing of every bonded device whose name contains "Lanrenor". A failure is only
     * printed, and the loop continues.
     */
    private void removeLanrenorBonds() {
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                // Devices without a name are skipped, because getName can return null for a bonded
                // device.
                if (device.getName() != null && device.getName().contains("Lanrenor")) {
                    try {
                        ClsUtils.removeBond(device.getClass(), device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a logged-in user (non-empty USER_CODE) refreshes user info here. A successful reply
        // also calls verifyUser, so a resume can verify through two paths.
        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
            getUserInfo();
            BluetoothLeDevice bluetoothLeDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
            if (mBluetoothAdapter.isEnabled()) {
                if (bluetoothLeDevice != null && BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDevice)) {
                    // isActive keeps this from repeating on every resume until the app goes to the
                    // background. No new verification starts while a history fetch is flagged by
                    // isGetWatchData.
                    if (!isActive && !LanrenorApplication.isGetWatchData) {
                        // Verification is marked pending, and message 1020 runs verify one second
                        // later through handleMessage.
                        LanrenorApplication.isVerifySuccess = false;
                        isActive = true;
                        mMainHandler.sendEmptyMessageDelayed(1020, 1000);
                    }
                }
            }
        }
    }

    /**
     * True from the resume that scheduled a verification until onStop finds the app in the
     * background.
     */
    private boolean isActive;

    @Override
    protected void onStop() {
        super.onStop();
        // Moving to another activity of this app keeps isActive set, because the process is still
        // reported as foreground.
        if (!isAppOnForeground()) {
            isActive = false;
        }
    }

    @Override
    protected void initView() {
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        registerPhoneStateReceiver();
        // Other screens listening on EventBus receive this event; onRecvNativeMessage below has no
        // branch for it.
        EventBus.getDefault().post(new TXNativeEvent("EVENT_CLOSE_ACTIVITY"));
        TXShareFileUtil.getInstance().putBoolean("IS_FIRST_START", false);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        viewPagerMain = (ViewPager) findViewById(R.id.viewPagerMain);
        // setup must run before addTab when the TabHost is looked up by id instead of coming from
        // a TabActivity.
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);
        // Each of the four tabs points at the same empty tabcontent. The visible pages come from
        // the ViewPager, and the index of each tab is used as a pager position.
        TabSpec tabTimeline = tabHost.newTabSpec("时间轴").setIndicator(getLayoutInflater().inflate(R.layout.tab_time_line, null)).setContent(android.R.id.tabcontent);
        tabHost.addTab(tabTimeline);

        TabSpec tabHistory = tabHost.newTabSpec("历史数据").setIndicator(getLayoutInflater().inflate(R.layout.tab_history_data, null)).setContent(android.R.id.tabcontent);
        tabHost.addTab(tabHistory);

        TabSpec tabMyDevice = tabHost.newTabSpec("我的设备").setIndicator(getLayoutInflater().inflate(R.layout.tab_my_device, null)).setContent(android.R.id.tabcontent);
        tabHost.addTab(tabMyDevice);

        TabSpec tabMine = tabHost.newTabSpec("个人中心").setIndicator(getLayoutInflater().inflate(R.layout.tab_mine, null)).setContent(android.R.id.tabcontent);
        tabHost.addTab(tabMine);

        tabHost.setCurrentTab(0);

        MainTabFragmentAdapter fragmentAdapter = new MainTabFragmentAdapter(getSupportFragmentManager());
        viewPagerMain.setAdapter(fragmentAdapter);
        viewPagerMain.addOnPageChangeListener(this);
        // An offscreen limit of 4 with four pages keeps every fragment alive, so switching tabs
        // does not recreate pages.
        viewPagerMain.setOffscreenPageLimit(4);

        findViewById(R.id.txtReconnect).setOnClickListener(this);
        // Loaded here so the 0xa1 branch has a device even before any scan runs; it is null when
        // nothing is saved.
        bluetoothLeDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
    }

    /**
     * Set when the first device is accepted, so later onDeviceFound calls made before the scan
     * stops cannot connect a second device. Every startScan in this class resets it to false
     * first.
     */
    boolean deviceChosen = false;
    private ScanCallback periodScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
            // The address test drops the last two characters of the found address. A found
            // AA:BB:CC:DD:EE:F2 matches a bound AA:BB:CC:DD:EE:F1 because the prefix
            // AA:BB:CC:DD:EE: is contained in it. A matching device is accepted at any signal
            // (floor -200 dBm). With no bound address yet, any device stronger than -60 dBm
            // qualifies, which favours a watch held close to the phone.
            int minRssi;
            boolean isBindMacAddress;
            if (LanrenorApplication.bindMacAddress.length() > 0) {
                if (LanrenorApplication.bindMacAddress.contains(bluetoothLeDevice.getAddress().substring(0, bluetoothLeDevice.getAddress().length() - 2))) {
                    isBindMacAddress = true;
                    minRssi = -200;
                } else {
                    isBindMacAddress = false;
                    minRssi = -80;
                }
            } else {
                isBindMacAddress = true;
                minRssi = -60;
            }
            System.out.println("MainActivity Founded Scan Device : "
                    + bluetoothLeDevice.getAddress() + " Bind Mac Address : " + LanrenorApplication.bindMacAddress + "  isBindMacAddress : " + isBindMacAddress);
            // 已绑定设备进入升级模式（DfuTarg）时转入升级流程
            if (!LanrenorApplication.mFirstJudgeUpdate && LanrenorApplication.bindMacAddress.length() > 0 && LanrenorApplication.bindMacAddress.contains(bluetoothLeDevice.getAddress().substring(0, bluetoothLeDevice.getAddress().length() - 2)) &&
                    !LanrenorApplication.bindMacAddress.equals(bluetoothLeDevice.getAddress()) && LanrenorApplication.updateMacAddress == ""
                    && !LanrenorApplication.isUpdateStart) {
                // A bound watch in update mode advertises as "DfuTarg" under an address that
                // differs only in its last octet. mFirstJudgeUpdate makes this hand-off happen
                // once, and a normal connect sets it too.
                if (bluetoothLeDevice != null && bluetoothLeDevice.getName() != null && bluetoothLeDevice.getName().contains("DfuTarg")) {
                    // The flag is set before the scan stops, so callbacks that arrive late do not
                    // enter this hand-off again.
                    LanrenorApplication.mFirstJudgeUpdate = true;
                    ViseLog.i("Founded Update Device:" + LanrenorApplication.bindMacAddress + " To :" + bluetoothLeDevice.getAddress());
                    // The DfuTarg address is kept in the application for the update flow that
                    // reLoadUpdate starts.
                    LanrenorApplication.updateMacAddress = bluetoothLeDevice.getAddress();
                    ViseLog.i("updateMacAddress___________________<>" + LanrenorApplication.updateMacAddress);
                    ViseBle.getInstance().stopScan(periodScanCallback);
                    EventBus.getDefault().post(new TXNativeEvent("reLoadUpdate"));
                    return;
                }
            }

            // When a bound address exists, devices whose address does not match it never pass this
            // test.
            if (isBindMacAddress && !deviceChosen) {
                // A device is accepted only if the hex text of its scan record contains the
                // sequence fffafa and its signal is stronger than minRssi.
                if (bluetoothLeDevice != null && CommAgreement.bytesToHexString(bluetoothLeDevice.getScanRecord()).contains("fffafa") && bluetoothLeDevice.getRssi() > minRssi) {
                    // Saved as JSON so later starts, onResume, ring and the reconnect button can
                    // reach the device without scanning.
                    TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", new Gson().toJson(bluetoothLeDevice));
                    MainActivity.this.bluetoothLeDevice = bluetoothLeDevice;
                    BluetoothDeviceManager.getInstance().connect(bluetoothLeDevice);
                    deviceChosen = true;
                    LanrenorApplication.mFirstJudgeUpdate = true;
                    ViseBle.getInstance().stopScan(periodScanCallback);
                }

            }
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            System.out.println("MainActivity scan finish");
            // Finishing the scan only stops it. Only a timeout hides the loading dialog and tells
            // the user.
            ViseBle.getInstance().stopScan(periodScanCallback);
        }

        @Override
        public void onScanTimeout() {
            System.out.println("MainActivity scan timeout");
            // On timeout nothing is saved, so goScan or the next start scans again.
            hideLoading();
            ViseBle.getInstance().stopScan(periodScanCallback);
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_118));
        }
    });


    @Override
    public void onResponseSuccess(String requestTag, Object responseObj) {
        // Every response is cast to JSONObject. user_info, the tag used by getUserInfo, is the
        // only tag handled.
        JSONObject responseJson = (JSONObject) responseObj;
        // The plan is stored as the step target read by synUserInfo. Verification follows directly
        // here, without the USER_CODE check in verify.
        if (requestTag.equals("user_info")) {
            UserInfoBean userInfoBean = new Gson().fromJson(responseJson.toString(), UserInfoBean.class);
            // A non-zero code leaves USER_INFO and BUSHU_TAG unchanged, and no verification
            // follows.
            if (userInfoBean.code == 0) {
                TXShareFileUtil.getInstance().putString("USER_INFO", responseJson.toString());
                TXShareFileUtil.getInstance().putString("BUSHU_TAG", userInfoBean.data.plan);
                verifyUser();
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    public void registerPhoneStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(mBroadcastReceiver, intentFilter);  //注册BroadcastReceiver
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("PhoneStateReceiver", "PhoneStateReceiver action: " + action);
            Log.d("PhoneStateReceiver", "PhoneStateReceiver getResultData: " + getResultData());
            // Outgoing calls are only logged together with their number.
            if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) { //        呼出
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.d("PhoneStateReceiver", "PhoneStateReceiver EXTRA_PHONE_NUMBER: " + phoneNumber);
            } else {
                //去电话状态
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                Log.d("PhoneStateReceiver", "PhoneStateReceiver onReceive state: " + state);
                String extraIncomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Log.d("PhoneStateReceiver", "PhoneStateReceiver onReceive extraIncomingNumber: " + extraIncomingNumber);
                // Ringing posts a NotifyBean of type ring, which onRecvNativeMessage stores so
                // that the watch can later request its source, caller name and number. IDLE and
                // OFFHOOK both write the same fixed command string, so answering and hanging up
                // reach the watch alike.
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                    LanrenorApplication.isGetRing = true;
                    Log.d("PhoneStateReceiver", "PhoneStateReceiver onReceive endCall");
                    NotifyBean ringNotify = new NotifyBean("ring");
                    // hite_type 0 is copied into the first cmd_AB packet by the ring branch of
                    // onRecvNativeMessage.
                    ringNotify.notify.hite_type = "0";
                    ringNotify.notify.from = getString(R.string.lanrenor_txt_157);
                    // The caller's display name is looked up from the incoming number, and the
                    // number itself becomes the content.
                    ringNotify.notify.user = GetPhoneUserName.getContentUserName(MainActivity.this, extraIncomingNumber);
                    ringNotify.notify.content = extraIncomingNumber;
                    EventBus.getDefault().post(ringNotify);
                } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                    //摘机   挂机
                    BluetoothDeviceManager.getInstance().write("\"6606AB01000000FF17\"");
                } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {  //通话中(RINGING到用户摘机为OFFHOOK，用户挂机为IDLE)
                    //摘机   挂机
                    BluetoothDeviceManager.getInstance().write("\"6606AB01000000FF17\"");
                }
            }

        }
    };

    Handler pollHandler = new Handler();
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The poll does nothing while a history fetch is flagged or while isReGetWatchData60m
            // is false. Otherwise mLastGetWatchData is stamped before 0xa5 is posted, which leads
            // to synUserInfo.
            if (!LanrenorApplication.isGetWatchData && LanrenorApplication.getInstance().isReGetWatchData60m()) {
                LanrenorApplication.mLastGetWatchData = System.currentTimeMillis();
                EventBus.getDefault().post(new TXNativeEvent("0xa5"));
            }
            ViseLog.i("Runnable Task___________________" + LanrenorApplication.getInstance().isReGetWatchData60m());
            // Reposted every time, so the poll keeps running every ten minutes until onDestroy
            // removes the callback.
            pollHandler.postDelayed(this, 10 * 60 * 1000);
        }
    };


    /**
     * Shared entry point for message 1020 and connectOrScan. With no USER_CODE stored, nothing is
     * sent to the watch.
     */
    private void verify() {
        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
            verifyUser();
        }
    }

    @Override
    protected void initData() {


    }

    /**
     * Returns true when a running process named after this package reports IMPORTANCE_FOREGROUND.
     * A null process list counts as background.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void getUserInfo() {
        GeneralRequestFactory requestFactory = new GeneralRequestFactory();
        // optype 2 and the stored user code form the query, and the tag user_info routes the reply
        // to onResponseSuccess.
        requestFactory.setOptype(2);
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = requestFactory.getUrlWithQueryString(Constants.URL_USER_INFO);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "user_info");
    }

    /**
     * Posts one sound-and-vibrate notification whose id is the app_name resource id;
     * cancelNotification removes it by that same id.
     */
    private void setNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))  // 设置大图标
                .setSmallIcon(R.mipmap.ic_launcher)  // 设置小图标
                .setTicker(getString(R.string.app_name))  // 设置通知时在状态栏显示的通知内容
                .setContentTitle(getString(R.string.app_name))  // 设置通知标题
                .setContentText(getString(R.string.app_name))  // 设置通知内容
                .setWhen(System.currentTimeMillis())  // 设置通知时间
                .setPriority(Notification.PRIORITY_DEFAULT)  // 设置该通知优先级
                .setAutoCancel(true)  // 设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(true)  // ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)  // 使用默认的声音和振动
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 1, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));  // 设置通知栏点击意图
        Notification notification = notificationBuilder.build();
        notificationManager.notify(R.string.app_name, notification);
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.string.app_name);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A page swipe moves the tab bar, and onTabChanged then points the pager at the same
        // index.
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onTabChanged(String tabId) {
        viewPagerMain.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        // The base class handles each event first; then the type string selects one branch.
        super.onRecvNativeMessage(event);
        if (event.eventType.equals("goConnect")) {
            // Waits three seconds before running connectOrScan again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectOrScan();
                }
            }, 3000);
        } else if (event.eventType.equals("goScan")) {
            // Same scan start as in connectOrScan, with a different loading text. The callback
            // then either connects a matching device or hands a DfuTarg device to reLoadUpdate.
            removeLanrenorBonds();
            this.showLoading(MainActivity.this.getString(R.string.lanrenor_txt_156));
            deviceChosen = false;
            ViseBle.getInstance().startScan(periodScanCallback);
        } else if (event.eventType.equals("EVENT_CONNECTED")) {
            // A connection stops any running scan and schedules verify two seconds later through
            // message 1020.
            ViseBle.getInstance().stopScan(periodScanCallback);
            mMainHandler.sendEmptyMessageDelayed(1020, 2000);
        } else if (event.eventType.equals("0xa2")) {
            // 0xa2 carries the watch's reply after verification; paras_cmd parses its hex payload,
            // quoted by jsString.
            String jsCmd = "javascript:paras_cmd(" + jsString(((EventByte) event).hexDataStr) + ")";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(jsCmd, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String cmdResultData) {
                    // The first two and last two characters of the returned value are dropped and
                    // every backslash is removed before Gson reads the rest as a CmdResultBean.
                    String cmdResult = cmdResultData.substring(2, cmdResultData.length() - 2).replace("\\", "");
                    CmdResultBean cmdResultBean = new Gson().fromJson(cmdResult, CmdResultBean.class);
                    // The saved device is re-read and replaces the field, so the field is null
                    // when nothing is saved.
                    bluetoothLeDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
                    // Code 0 means the watch accepted the bind code: record it as the bound device
                    // and mark no update as pending ("100" is what connectOrScan checks). Any other
                    // code forgets the device so the next start scans again.
                    if (cmdResultBean.code == 0) {
                        EventBus.getDefault().post(new TXNativeEvent("refresh_history_info"));
                        if (LanrenorApplication.isConnectBroken) {
                            TXToastUtil.getInstance().showMessage(MainActivity.this.getString(R.string.lanrenor_txt_115));
                            LanrenorApplication.isConnectBroken = false;
                        }
                        // bind sends cmd_A1 with the stored bind code before the address is
                        // recorded.
                        bind();
                        if (bluetoothLeDevice != null) {
                            TXShareFileUtil.getInstance().putString("BINDADDRESS", bluetoothLeDevice.getAddress());
                            LanrenorApplication.bindMacAddress = bluetoothLeDevice.getAddress();
                        }
                        TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
                        TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                        TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");
                        LanrenorApplication.isVerifySuccess = true;
                    } else {
                        // A connected device is disconnected, and both the saved device and
                        // BINDADDRESS are cleared. If the device is not connected, only the saved
                        // device is cleared and BINDADDRESS stays.
                        if (bluetoothLeDevice != null && BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDevice)) {
                            BluetoothDeviceManager.getInstance().disconnect(bluetoothLeDevice);
                            TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
                            TXShareFileUtil.getInstance().putString("BINDADDRESS", "");
                        } else {
                            if (bluetoothLeDevice != null) {
                                TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
                            }
                        }
                        TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
                        TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                        TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");
                        TXToastUtil.getInstance().showMessage(MainActivity.this.getString(R.string.lanrenor_txt_152));
                    }
                }
            });
        } else if (event.eventType.equals("0xa1")) {
            // For 0xa1 the watch id and hardware version are stored and refresh_watch_info is
            // posted whatever the code is.
            String jsCmd = "javascript:paras_cmd(" + jsString(((EventByte) event).hexDataStr) + ")";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(jsCmd, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String cmdResultData) {
                    String cmdResult = cmdResultData.substring(2, cmdResultData.length() - 2).replace("\\", "");
                    CmdResultBean cmdResultBean = new Gson().fromJson(cmdResult, CmdResultBean.class);
                    TXShareFileUtil.getInstance().putString("WATCH_ID", cmdResultBean.watch_id);
                    TXShareFileUtil.getInstance().putString("WATCH_VERSION", cmdResultBean.hard_version);
                    EventBus.getDefault().post(new TXNativeEvent("refresh_watch_info"));
                    if (cmdResultBean.code == 0) {
                        // Success continues the chain with a time sync through cmd_A5.
                        synTime();
                    } else {
                        // On failure the field's address is stored as BINDADDRESS. The field was
                        // last set in initView, by the scan or by the 0xa2 reply.
                        TXShareFileUtil.getInstance().putString("BINDADDRESS", bluetoothLeDevice.getAddress());
                        TXToastUtil.getInstance().showMessage(MainActivity.this.getString(R.string.lanrenor_txt_116));
                    }
                }
            });
        } else if (event.eventType.equals("0xa5")) {
            // This branch and the next two each start one command: user-info sync (cmd_A6), watch
            // display info (cmd_C1) and history data (cmd_C2).
            synUserInfo();
        } else if (event.eventType.equals("0xa6")) {
            getWatchInfo();
        } else if (event.eventType.equals("0xC1")) {
            getHistoryDataFromWatch();
        } else if (event.eventType.equals("EVENT_LOGIN_SUCCESS")) {
            // A fresh login allows automatic reconnects again and fetches user info, which
            // verifies the user on success.
            LanrenorApplication.isUserDisconnected = false;
            getUserInfo();
        } else if (event.eventType.equals("ring")) {
            // This branch must stay ahead of the instanceof test, because a ring event is also a
            // NotifyBean. The bean is kept in notifyBean so that later 0xAB requests can read its
            // from, user and content.
            ViseLog.i("ring-------------------》");
            notifyBean = (NotifyBean) event;
            NotifyData notifyData = new NotifyData();
            notifyData.hite_type = notifyBean.notify.hite_type;
            ring(notifyData);
        } else if (event instanceof NotifyBean) {
            notifyBean = ((NotifyBean) event);
            NotifyData notifyData = new NotifyData();
            notifyData.hite_type = notifyBean.notify.hite_type;
            // Other notifications send their first packet with endpack 1. Ring events leave
            // endpack at whatever a new NotifyData holds.
            notifyData.endpack = 1;
            ring(notifyData);
        } else if (event.eventType.equals("0xAB")) {
            // 0xAB is the watch asking for one item of the stored notification. item_type selects
            // the text and the handler message that runs the packet loop: 1004 for source, 1003
            // for user, 1001 for content.
            String jsCmd = "javascript:paras_cmd(" + jsString(((EventByte) event).hexDataStr) + ")";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(jsCmd, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String cmdResultData) {
                    String cmdResult = cmdResultData.substring(2, cmdResultData.length() - 2).replace("\\", "");
                    ViseLog.i("0xAB--------------------》" + cmdResult);
                    notifyFromWatch = new Gson().fromJson(cmdResult, NotifyData.class);
                    if (notifyFromWatch != null) {
                        // pack_id restarts at 0 for every requested item.
                        notifyFromWatch.pack_id = 0;
                        // 手表请求的内容类型：1 来源，2 用户，3 内容
                        if (notifyFromWatch.item_type == 1) {
                            currentContent = notifyBean.notify.from;
                            mMainHandler.sendEmptyMessage(1004);
                        } else if (notifyFromWatch.item_type == 2) {
                            currentContent = notifyBean.notify.user;
                            mMainHandler.sendEmptyMessage(1003);
                        } else if (notifyFromWatch.item_type == 3) {
                            currentContent = notifyFromWatch.contents = notifyBean.notify.content;
                            mMainHandler.sendEmptyMessage(1001);
                        }
                    }
                }
            });
        } else if (event.eventType.equals("reLoadUpdate")) {
            // Marks an update as running and opens Update2Activity in offline mode at step 0.
            LanrenorApplication.mDfuing = true;
            LanrenorApplication.isUpdateStart = true;
            Intent intent = new Intent(MainActivity.this, Update2Activity.class);
            VersionBean versionBean = new VersionBean();
            // The url extra comes from the newly built VersionBean only when its data is set;
            // otherwise it is empty.
            if (versionBean.data != null) {
                intent.putExtra("url", versionBean.data.download_url);
            } else {
                intent.putExtra("url", "");
            }
            intent.putExtra("is_offline_update", true);
            intent.putExtra("int_offline_steps", 0);
            startActivity(intent);
        }
    }

    // 按每包两个字符分包发送通知内容到手表
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean handleMessage(Message msg) {
        // Messages 1001, 1003 and 1004 send the next packet of content, user and source. 1002
        // resends the current packet unchanged, and 1020 runs verify.
        switch (msg.what) {
            case 1001:
                // A null text is treated as empty and then goes out as a single final packet.
                if (currentContent == null) {
                    currentContent = "";
                }
                // The content is written back into notifyBean, so every later 1001 message reads
                // the same text.
                currentContent = notifyBean.notify.content = currentContent.replace("", "");
                int length = notifyBean.notify.content.length();
                // Text of at most two characters goes out as one final packet (pack_id 0, endpack
                // 1). Its contents were already set by the 0xAB branch.
                if (length <= 2) {
                    notifyFromWatch.endpack = 1;
                    notifyFromWatch.pack_id = 0;
                    ring(notifyFromWatch);
                    currentLength = 0;
                } else {
                    notifyFromWatch.contents = "";
                    // For the content ABCDE the loop sends AB (pack 0) and CD (pack 1) with
                    // endpack 0, then E (pack 2) with endpack 1, and the cursor returns to 0. For
                    // ABCD, CD still has endpack 0, so a third, empty packet with endpack 1 closes
                    // the item.
                    if (currentLength + 2 <= length) {
                        // This test keeps substring from starting past the end of the text.
                        if (currentContent.length() >= currentLength) {
                            notifyFromWatch.contents = currentContent.substring(currentLength, currentLength + 2);
                        }
                        notifyFromWatch.endpack = 0;
                        // The next 1001 message is not posted here. ring's callback posts it 500
                        // ms later while endpack is 0.
                        ring(notifyFromWatch);
                        currentLength += 2;
                    } else {
                        if (currentContent.length() >= currentLength) {
                            notifyFromWatch.contents = currentContent.substring(currentLength, length);
                        }
                        notifyFromWatch.endpack = 1;
                        currentLength = 0;
                        ring(notifyFromWatch);
                    }
                    // ring has already built its command text, so each packet carries the index it
                    // had before this increment.
                    notifyFromWatch.pack_id++;
                }
                break;
            case 1002:
                // Resends notifyFromWatch as it stands, without moving the cursor.
                ring(notifyFromWatch);
                break;
            // Same loop as 1001, for the caller name. The text is not written back into
            // notifyBean, and contents is preset to the whole text for the short case.
            case 1003:
                if (currentContent == null) {
                    currentContent = "";
                }
                String replaceStr = currentContent.replace("", "");
                length = replaceStr.length();
                notifyFromWatch.contents = replaceStr;
                if (length <= 2) {
                    notifyFromWatch.endpack = 1;
                    notifyFromWatch.pack_id = 0;
                    ring(notifyFromWatch);
                    currentLength = 0;
                } else {
                    notifyFromWatch.contents = "";
                    if (currentLength + 2 <= length) {
                        if (replaceStr.length() >= currentLength) {
                            notifyFromWatch.contents = replaceStr.substring(currentLength, currentLength + 2);
                        }
                        notifyFromWatch.endpack = 0;
                        ring(notifyFromWatch);
                        currentLength += 2;
                    } else {
                        if (replaceStr.length() >= currentLength) {
                            notifyFromWatch.contents = replaceStr.substring(currentLength, length);
                        }
                        notifyFromWatch.endpack = 1;
                        currentLength = 0;
                        ring(notifyFromWatch);
                    }
                    notifyFromWatch.pack_id++;
                }
                break;
            // Same loop again, for the notification source. currentLength is shared by all three
            // loops and returns to 0 whenever a final packet is sent.
            case 1004:
                if (currentContent == null) {
                    currentContent = "";
                }
                replaceStr = currentContent.replace("", "");
                length = replaceStr.length();
                notifyFromWatch.contents = replaceStr;
                if (length <= 2) {
                    notifyFromWatch.pack_id = 0;
                    notifyFromWatch.endpack = 1;
                    ring(notifyFromWatch);
                    currentLength = 0;
                } else {
                    notifyFromWatch.contents = "";
                    if (currentLength + 2 <= length) {
                        if (replaceStr.length() >= currentLength) {
                            notifyFromWatch.contents = replaceStr.substring(currentLength, currentLength + 2);
                        }
                        notifyFromWatch.endpack = 0;
                        ring(notifyFromWatch);
                        currentLength += 2;
                    } else {
                        if (replaceStr.length() >= currentLength) {
                            notifyFromWatch.contents = replaceStr.substring(currentLength, length);
                        }
                        notifyFromWatch.endpack = 1;
                        currentLength = 0;
                        ring(notifyFromWatch);
                    }
                    notifyFromWatch.pack_id++;
                }
                break;
            case 1020:
                // Scheduled by onResume (1 s delay) and by EVENT_CONNECTED (2 s delay).
                verify();
                break;
            default:
                break;
        }
        return false;
    }

    private boolean mExitConfirm = false;
    private long mLastTime = 0;

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two Back presses within 2000 ms exit; the first press only shows a toast and
            // consumes the key. With presses at 10 000 and 11 500 ms, the second goes to default
            // handling. A press at 13 000 after one at 10 000 resets the flag and shows the toast
            // again.
            long dTime = event.getEventTime();
            if (dTime - mLastTime > 2000) {
                mExitConfirm = false;
            }
            mLastTime = dTime;
            if (!mExitConfirm) {
                mExitConfirm = true;
                Toast.makeText(MainActivity.this, getString(R.string.lanrenor_txt_117), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    /**
     * Last notification posted on EventBus. Its from, user and content answer the watch's 0xAB
     * requests.
     */
    private NotifyBean notifyBean;
    /**
     * The watch's last 0xAB request. It is reused and changed in place as the packet for each
     * chunk.
     */
    private NotifyData notifyFromWatch;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtReconnect:
                // Reconnects the saved device if there is one; otherwise the user is sent to
                // OpenBluetoothRemindActivity.
                BluetoothLeDevice bleDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
                if (bleDevice != null) {
                    showLoading();
                    BluetoothDeviceManager.getInstance().connect(bleDevice);
                } else {
                    startActivity(new Intent(MainActivity.this, OpenBluetoothRemindActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
        // Stops the repeating poll and unregisters the phone-state receiver registered in
        // initView.
        pollHandler.removeCallbacks(pollRunnable);
        unregisterReceiver(mBroadcastReceiver);
    }

    private void bind() {
        // The bind code is read under the same key that verifyUser uses. jsString quotes it, and
        // the comma separates it from the flag argument "1".
        String bindCode = jsString(TXShareFileUtil.getInstance().getString("BIND_CODE ", "")) + ",";
        String flag = "\"1\"";
        String js = "javascript:cmd_A1(" + bindCode + flag + ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_A1 js response-------------" + value);
                // Each sent command is also appended to cmd.txt in the log directory with a
                // millisecond time stamp.
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getMillisStamp(new Date()) + "----->发送绑定--" + value);
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

    private void synTime() {
        // The current local time goes out as a quoted 14-digit yyyyMMddHHmmss string after type
        // "2".
        String time = "\"" + TXDateUtil.date2Str(new Date(), "yyyyMMddHHmmss") + "\"";
        String type = "\"2\"";
        String js = "javascript:cmd_A5(" + type + "," + time + ")";
        ViseLog.i("-------------" + js);
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_A5 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getMillisStamp(new Date()) + "----->发送同步时间" + value);
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

    private void getHistoryDataFromWatch() {
        String js = "javascript:cmd_C2()";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_C2 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getMillisStamp(new Date()) + "----->发送获取运动数据--" + value);
                BluetoothDeviceManager.getInstance().write(value);
                // isGetWatchData is set only after the command is written. onResume and the poll
                // skip their work while it is true.
                LanrenorApplication.isGetWatchData = true;
            }
        });
    }

    private void verifyUser() {
        // The result goes through writeUnverified, unlike the other commands, which use write.
        String bindCode = jsString(TXShareFileUtil.getInstance().getString("BIND_CODE ", ""));
        String js = "javascript:cmd_A2(" + bindCode + ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                BluetoothDeviceManager.getInstance().writeUnverified(value);
            }
        });
    }

    private void synUserInfo() {
        String userinfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        UserInfoBean userInfoBean = new Gson().fromJson(userinfo, UserInfoBean.class);
        // sysLanguage is 1 for a language code ending in zh and 0 for any other.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        int sysLanguage = 0;
        if (language.endsWith("zh")) {
            sysLanguage = 1;
        }
        // Nothing is sent when no user info has been stored yet.
        if (userInfoBean != null) {
            // The value 男 maps to 01 and any other value to 02.
            String sex = "\"" + (userInfoBean.data.sex.equals("男") ? "01" : "02") + "\",";
            String age = jsString(userInfoBean.data.age) + ",";
            String tall = jsString(userInfoBean.data.tall) + ",";
            String weight = jsString(userInfoBean.data.weight) + ",";
            // parseInt throws on a height that is not a whole number. Step length is height * 0.15
            // + 35, truncated: a height of 170 gives 25.5 + 35 = 60.5, sent as 60.
            double tallValue = Integer.parseInt(userInfoBean.data.tall);
            String stepLength = "\"" + (int) (tallValue * 0.15 + 35.0) + "\",";
            // The step target is the plan stored by onResponseSuccess, or 10000 if none was ever
            // stored.
            String bushu = jsString(TXShareFileUtil.getInstance().getString("BUSHU_TAG", "10000")) + ",";
            String lang = "\"" + sysLanguage + "\",";
            String light = jsString(TXShareFileUtil.getInstance().getString("LIGHT_STATUS", "1"));
            String unit = "\"3\",";
            // Argument order for cmd_A6: sex, age, height, weight, step length, unit "3", step
            // target, language, light status (default "1"). Only the last argument has no trailing
            // comma.
            String js = "javascript:cmd_A6(" + sex + age + tall + weight + stepLength + unit + bushu + lang + light + ")";
            System.out.println("method_syn_info-------------" + js);
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    System.out.println("cmd_A6 js response-------------" + value);
                    BluetoothDeviceManager.getInstance().write(value);
                }
            });
        }
    }

    private void getWatchInfo() {
        String js = "javascript:cmd_C1()";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getMillisStamp(new Date()) + "----->发送获取手表显示信息--" + value);
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

    /**
     * Builds a double-quoted JavaScript string literal: JSONObject.quote escapes quotes,
     * backslashes and control characters, and U+2028 and U+2029 are escaped too because older
     * JavaScript engines end a string literal at them. The number 5 becomes "5", and null becomes
     * "null".
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private void ring(NotifyData notifyData) {
        // The arguments of cmd_AB are, in order: hite_type, op_type, item_type, contents, pack_id,
        // endpack, each quoted by jsString.
        String hite_type = jsString(notifyData.hite_type) + ",";
        String op_type = jsString(notifyData.op_type) + ",";
        String item_type = jsString(notifyData.item_type) + ",";
        String contents = jsString(notifyData.contents.replace("", "")) + ",";
        String pack_id = jsString(notifyData.pack_id) + ",";
        String endpack = jsString(notifyData.endpack);
        String js = "javascript:cmd_AB(" + hite_type + op_type + item_type + contents + pack_id + endpack + ")";
        ViseLog.i(js);
        BluetoothLeDevice bleDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
        // If the saved device is not connected, a connect is started and the calling thread is
        // blocked for 500 ms. The command is then evaluated whether or not the connect has
        // finished.
        if (bleDevice != null && !BluetoothDeviceManager.getInstance().isConnected(bleDevice)) {
            BluetoothDeviceManager.getInstance().connect(bleDevice);
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_AB js response" + value + " notifyBean item_type:" + notifyData.item_type + " endpack:" + notifyData.endpack);
                BluetoothDeviceManager.getInstance().write(value);
                // 未发送完时继续发送下一包
                if (notifyData.item_type == 3 && notifyData.endpack == 0) {
                    // Each unfinished packet schedules the next chunk of the same item 500 ms
                    // later: item 3 through 1001, item 1 through 1004 and item 2 through 1003.
                    mMainHandler.sendEmptyMessageDelayed(1001, 500);
                }
                if (notifyData.item_type == 1 && notifyData.endpack == 0) {
                    mMainHandler.sendEmptyMessageDelayed(1004, 500);
                }
                if (notifyData.item_type == 2 && notifyData.endpack == 0) {
                    mMainHandler.sendEmptyMessageDelayed(1003, 500);
                }
            }
        });
    }

}
