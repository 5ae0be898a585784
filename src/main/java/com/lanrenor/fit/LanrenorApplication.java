/*
 * Keeps the app-wide watch connection state in static fields and turns Bluetooth events into app
 * events. onCreate sets up image caching, analytics, logging, the device manager and crash
 * collection, then registers this object on the xsnow bus so that showConnectedDevice and
 * showDeviceNotifyData receive ConnectEvent and NotifyDataEvent. A successful connection stores
 * the device and its GATT handle. getChannel then finds the command service and the upgrade
 * service and binds write, notify or indicate channels, depending on isUpdateStart. Notification
 * payloads are sorted by their byte at index 2 and reposted to the greenrobot EventBus as
 * EventByte or TXNativeEvent. One fixed response also starts periodScanCallback, which looks for
 * the bound device in its upgrade mode.
 */
package com.lanrenor.fit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.util.Log;

import cn.testin.analysis.data.TestinDataApi;
import cn.testin.analysis.data.TestinDataConfig;

import com.android.internal.telephony.ITelephony;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.ConnectEvent;
import com.lanrenor.fit.model.EventByte;
import com.lanrenor.fit.model.NotifyDataEvent;
import com.lanrenor.fit.utils.CommAgreement;
import com.lanrenor.fit.utils.HexUtil;
import com.cysavo.cn.clog.CollectLog;
import com.mireno.android.AbsApplication;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXImageUtil;
import com.mireno.android.utils.TXToastUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.facebook.FacebookSdk;
import com.umeng.socialize.PlatformConfig;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.log.ViseLog;
import com.vise.log.inner.LogcatTree;
import com.vise.xsnow.event.BusManager;
import com.vise.xsnow.event.Subscribe;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * BluetoothGatt and the other GATT types used by the fields and getChannel need API 18, which is
 * JELLY_BEAN_MR2.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LanrenorApplication extends AbsApplication {

    /**
     * Read by the scan callback. Once it is non-empty, a found device matches when this string
     * contains the found address without its last two characters. For example, bound
     * "AA:BB:CC:DD:EE:10" matches found "AA:BB:CC:DD:EE:11" through the prefix "AA:BB:CC:DD:EE:".
     */
    public static String bindMacAddress = "";
    /**
     * Set by the scan callback to the address of the matching device whose name contains
     * "DfuTarg".
     */
    public static String updateMacAddress = "";

    public static String mHardware_Version = "";

    public static String mHardware_Version_new = "0202.04.026";

    /**
     * Set on each successful connection and not cleared on disconnect. Notifications are accepted
     * only from this address, and getChannel passes it to every bindChannel call.
     */
    public static BluetoothLeDevice mDevice;

    /**
     * Opened by the connection event and closed and nulled in clearBluetoothGatt. getChannel does
     * nothing while it is null.
     */
    public static BluetoothGatt mBluetoothGatt;
    /**
     * Filled by getChannel from the command service. The write characteristic and the notify
     * characteristic are kept separately.
     */
    public static BluetoothGattService mGattService;
    public static BluetoothGattCharacteristic mCharacteristic;
    public static BluetoothGattCharacteristic mCharacteristicNotice;

    /**
     * Filled by getChannel from the upgrade service, even when no upgrade is running.
     */
    public static BluetoothGattService mUpdateGattService;
    public static BluetoothGattCharacteristic mUpdateCharacteristic;

    public static boolean isVerifySuccess = false;//是否验证成功

    public static boolean isUserDisconnected = false;//是否用户主动断开连接
    /**
     * Starts true, and every disconnect or failed connection sets it true again. Nothing in this
     * class sets it false.
     */
    public static boolean isConnectBroken = true; //连接断开

    public static String elec_rate = "0";//电池百分比

    /**
     * While true, connection events show no toasts and do not post EVENT_CONNECTED. getChannel
     * binds the upgrade characteristic instead of the command ones, and a drop with mDfuing false
     * posts "goScan" instead of EVENT_DISCONNECTED.
     */
    public static boolean isUpdateStart = false;//正在升级中
    /**
     * Checked only together with isUpdateStart. When both are true, a disconnect takes the normal
     * EVENT_DISCONNECTED path.
     */
    public static boolean mDfuing = false;//Nordic固件升级

    public static boolean mFirstJudgeUpdate = false;//是否第一次判断版本升级

    /**
     * Cleared on every disconnect or failure except the path that rescans during an upgrade.
     */
    public static boolean isGetWatchData = false;//是否获取到手表数据

    public static boolean isGetRing = false;//来电响铃：跳过下一条通知

    public static boolean isWebviewLoad = false;//分享内容web是否加载完成

    /**
     * Set to the launch time in onCreate. The two isReGetWatchData checks measure elapsed time
     * from it.
     */
    public static long mLastGetWatchData = 0;//最后一次获取手表数据时间

    /**
     * Assigned in the constructor, so getInstance returns null only before the platform has built
     * the Application object.
     */
    private static LanrenorApplication mGlobalContext;

    private int size = 0;


    public LanrenorApplication() {
        mGlobalContext = this;
    }

    /**
     * Static access point used by code that has no Context at hand.
     */
    public static LanrenorApplication getInstance() {
        return mGlobalContext;
    }

    @Override
    public void onCreate() {
        // Runs the base class's onCreate before any of the library setup below.
        super.onCreate();

        TXImageUtil.getInstance().init(this, Constants.CACHE_DIR);

        LanrenorManager.getInstance().init(this);

        // Starts the watch-data timer at launch, so the first isReGetWatchData check counts from
        // app start.
        mLastGetWatchData = System.currentTimeMillis();

        UMConfigure.setLogEnabled(true);

        // Loads UMConfigure by name and logs each declared field's name and type at error level. A
        // missing class only prints a stack trace, and startup continues.
        Class cls;
        try {
            cls = Class.forName("com.umeng.commonsdk.UMConfigure");
            Field[] fields =cls.getDeclaredFields();
            for(Field f:fields) {
                Log.e("xxxxxx","ff="+f.getName()+"   "+f.getType().getName());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        UMConfigure.init(this,
                "YOUR_UMENG_APP_KEY",
                "Umeng",
                1,
                "YOUR_UMENG_PUSH_SECRET");

        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        // Allows ViseLog output and routes it to logcat through LogcatTree.
        ViseLog.getLogConfig().configAllowLog(true);
        ViseLog.plant(new LogcatTree());

        // The device manager is set up before bus registration, so events reaching the handlers
        // find it ready.
        BluetoothDeviceManager.getInstance().init(this);

        // Without this registration neither @Subscribe method runs. Events come in on the xsnow
        // bus, but every result here goes out on the greenrobot EventBus.
        BusManager.getBus().register(this);

        // Crash logs are collected into Constants.CRASH_DIR.
        CollectLog.getInstance().init(this, Constants.CRASH_DIR);

        FacebookSdk.sdkInitialize(this);

        // Crash and ANR collection, screenshots, location and user steps are on; shake and logcat
        // collection are off.
        TestinDataApi.init(this, "YOUR_TESTIN_APP_KEY",
                new TestinDataConfig()
                .openShake(false)
                .collectCrash(true)
                .collectANR(true)
                .collectLogCat(false)
                .setScreenshot(true)
                .collectLocation(true)
                .collectUserSteps(true)
                );
    }


    //连接设备状态
    @Subscribe
    public void showConnectedDevice(ConnectEvent event) {
        // Three branches: success, a reported disconnect, and anything else, which is handled as a
        // failed connection. A null event is ignored.
        if (event!=null) {
            if (event.isSuccess()) {
                // Both values must be stored before getChannel, which reads mBluetoothGatt and
                // passes mDevice to the bind calls.
                mDevice = event.getDeviceMirror().getBluetoothLeDevice();
                mBluetoothGatt = event.getDeviceMirror().getBluetoothGatt();

                if (!isUpdateStart) {
                    EventBus.getDefault().post(new TXNativeEvent("EVENT_CONNECTED"));
                }

                // Also runs during an upgrade. getChannel then binds the upgrade characteristic
                // instead of the command channels.
                getChannel();

            }else if (event.isDisconnected()) {
                if (!isUpdateStart) {
                    TXToastUtil.getInstance().showMessage(mGlobalContext.getString(R.string.lanrenor_txt_155));
                }

                isConnectBroken = true;

                // Closing before posting means listeners of the events below already see
                // mBluetoothGatt as null.
                clearBluetoothGatt();

                // A drop in the middle of an upgrade, while mDfuing is false, asks listeners to
                // rescan and keeps isGetWatchData. Any other drop clears it and posts
                // EVENT_DISCONNECTED.
                if (isUpdateStart && !mDfuing) {
                    EventBus.getDefault().post(new TXNativeEvent("goScan"));
                }else {
                    isGetWatchData = false;
                    EventBus.getDefault().post(new TXNativeEvent("EVENT_DISCONNECTED"));
                }

            }else {
                // Same steps as the disconnect branch, but the toast uses lanrenor_txt_103 instead
                // of lanrenor_txt_155.
                if (!isUpdateStart) {
                    TXToastUtil.getInstance().showMessage(mGlobalContext.getString(R.string.lanrenor_txt_103));
                }

                isConnectBroken = true;

                clearBluetoothGatt();

                if (isUpdateStart && !mDfuing) {
                    EventBus.getDefault().post(new TXNativeEvent("goScan"));
                }else {
                    isGetWatchData = false;
                    EventBus.getDefault().post(new TXNativeEvent("EVENT_DISCONNECTED"));
                }
            }
        }

    }

    /**
     * Calls disconnect before close and then drops the reference. A second call skips the GATT
     * part, but ViseBle's disconnect of all devices runs every time.
     */
    public void clearBluetoothGatt() {
        if (mBluetoothGatt != null) {
            ViseLog.i("--------mBluetoothGatt Close-----");
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        ViseBle.getInstance().disconnect();//断开所有连接
    }

    //接收返回数据
    @Subscribe
    public void showDeviceNotifyData(NotifyDataEvent event) {
        // Drops payloads with no data, no device, or a sender address other than mDevice's.
        if (null != event) {
            if (event.getData() != null && event.getBluetoothLeDevice() != null && event.getBluetoothLeDevice().getAddress().equals(mDevice.getAddress())) {
                byte[] data = event.getData();

                //升级相关数据跳转
                if (CommAgreement.bytesToHexString(data).equals("200101")) {
                    //开始扫描
                    ViseLog.i("---------开始升级-----");
                    // Looks for the bound device under its upgrade-mode name through
                    // periodScanCallback.
                    ViseBle.getInstance().startScan(periodScanCallback);
                }else if (CommAgreement.bytesToHexString(data).equals("6682cdc277")) {
                    ViseLog.i("--------删除历史运动数据-----");

                    BluetoothDeviceManager.getInstance().write("\"6602CDC3F8\"");

                }else if (CommAgreement.bytesToHexString(data).equals("6682cdc378")) {
                    ViseLog.i("--------删除历史心率数据-----");

                }
                //手表手环返回的拒接数据   6684ab0000cd62
                else if(CommAgreement.bytesToHexString(data).equals("6684ab0000cd62")){
                    ViseLog.i("--------拒接电话-----");
                    // Records the raw response in cancel_call.txt under Constants.LOG_DIR before
                    // ending the call.
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR+"cancel_call.txt", "6684ab0000cd62");
                    endCall();
                }

                //设备命令数据跳转
                byte cmd = data[2];

                // Java bytes are signed, so each constant is cast: 0xA1 as an int is 161, outside
                // the byte range, and the cast turns it into -95, which matches. Unknown commands
                // fall through with no default.
                switch (cmd) {
                    //绑定
                    case (byte) 0xA1:
                        ViseLog.i("--------bind response-----");

                        // Subscribers match the tag as an exact string, so case matters. This case
                        // uses "0xa1", while 0xA7 uses "0xA7".
                        EventByte eb1 = new EventByte("0xa1");
                        eb1.hexDataStr = HexUtil.encodeHexStr(data);
                        EventBus.getDefault().post(eb1);

                        // Each cmd.txt entry is prefixed with a millisecond timestamp.
                        TXFileUtils.writeFileSdcard(Constants.LOG_DIR+"cmd.txt", TXDateUtil.getMillisStamp(new Date())+"----->绑定结果--"+HexUtil.encodeHexStr(data));

                        break;

                    //身份验证
                    case (byte) 0xA2:
                        ViseLog.i("--------身份验证 response-----");
                        EventByte eb2 = new EventByte("0xa2");
                        eb2.hexDataStr = HexUtil.encodeHexStr(data);
                        EventBus.getDefault().post(eb2);
                        TXFileUtils.writeFileSdcard(Constants.LOG_DIR+"cmd.txt", TXDateUtil.getMillisStamp(new Date())+"----->身份验证结果--"+HexUtil.encodeHexStr(data));

                        break;

                    //解绑
                    case (byte) 0xA3:
                        ViseLog.i("--------解绑 response-----");
                        EventByte eb3 = new EventByte("0xa3");
                        eb3.hexDataStr = HexUtil.encodeHexStr(data);
                        EventBus.getDefault().post(eb3);
                        break;

                    //打开校正开关
                    case (byte) 0xA4:
                        // Only logs; no event is posted for this response.
                        ViseLog.i("--------打开校正开关 response-----");

                        break;

                    //同步time
                    case (byte) 0xA5:
                        ViseLog.i("--------同步 time response-----");
                        // Posts a bare TXNativeEvent without the payload, unlike the EventByte
                        // cases.
                        EventBus.getDefault().post(new TXNativeEvent("0xa5"));
                        TXFileUtils.writeFileSdcard(Constants.LOG_DIR+"cmd.txt", TXDateUtil.getMillisStamp(new Date())+"----->同步时间结果--"+HexUtil.encodeHexStr(data));

                        break;

                    //同步个人信息
                    case (byte) 0xA6:
                        ViseLog.i("--------同步个人信息 response-----");

                        EventBus.getDefault().post(new TXNativeEvent("0xa6"));
                        break;

                    //同步天气信息
                    case (byte) 0xA7:
                        ViseLog.i("--------同步天气信息 response-----");
                        EventByte eb7 = new EventByte("0xA7");
                        eb7.hexDataStr = HexUtil.encodeHexStr(data);
                        EventBus.getDefault().post(eb7);
                        TXFileUtils.writeFileSdcard(Constants.LOG_DIR+"cmd.txt", TXDateUtil.getMillisStamp(new Date())+"----->同步天气结果--"+eb7.hexDataStr);

                        break;

                    //同步闹铃
                    case (byte) 0xA8:
                        ViseLog.i("--------同步闹铃 response-----");
                        EventByte eb8 = new EventByte("0xa8");
                        eb8.hexDataStr = HexUtil.encodeHexStr(data);
                        EventBus.getDefault().post(eb8);
                        break;

                    //久坐提醒
                    case (byte) 0xA9:
                        ViseLog.i("--------久坐提醒设置成功-----");

                        EventBus.getDefault().post(new TXNativeEvent("0xa9"));
                        break;

                    //设置通知开关
                    case (byte) 0xAA:
                        ViseLog.i("--------设置通知开关-----");

                        EventByte eb10 = new EventByte("0xAA");
                        eb10.hexDataStr = HexUtil.encodeHexStr(data);
                        EventBus.getDefault().post(eb10);
                        break;

                    //社交响应
                    case (byte) 0xAB:
                        ViseLog.i("--------社交响应-----");

                        EventByte eb11 = new EventByte("0xAB");
                        eb11.hexDataStr = HexUtil.encodeHexStr(data);
                        EventBus.getDefault().post(eb11);
                        break;

                    //空中升级
                    case (byte) 0xAC:
                        ViseLog.i("--------空中升级-----");

                        EventByte eb12 = new EventByte("0xAC");
                        eb12.hexDataStr = HexUtil.encodeHexStr(data);
                        EventBus.getDefault().post(eb12);
                        break;

                    case (byte) 0xC1:
                        ViseLog.i("--------获取手表显示数据成功-----");
                        EventByte eb13 = new EventByte("0xC1");
                        eb13.hexDataStr = HexUtil.encodeHexStr(data);
                        EventBus.getDefault().post(eb13);
                        TXFileUtils.writeFileSdcard(Constants.LOG_DIR+"cmd.txt", TXDateUtil.getMillisStamp(new Date())+"----->获取手表显示信息结果--"+eb13.hexDataStr);

                        break;

                    //历史运动、睡眠数据 / 历史心率数据
                    case (byte) 0xC2:
                    case (byte) 0xC3:
                        // Both commands share this code; the tag is chosen from cmd so subscribers
                        // can tell them apart.
                        EventByte ebHistory = new EventByte(cmd == (byte) 0xC2 ? "0xC2" : "0xC3");
                        ebHistory.hexDataStr = HexUtil.encodeHexStr(data);
                        EventBus.getDefault().post(ebHistory);
                        break;

                    // Posts the tag "0xd3" without the payload.
                    case (byte)0xD3:
                        ViseLog.i("--------心率检测设置成功-----");
                        EventBus.getDefault().post(new TXNativeEvent("0xd3"));
                        break;

                    }
                }
            }
    }

    /**
     * Lets other code rerun the channel lookup against the current mBluetoothGatt. It binds
     * according to isUpdateStart at that moment.
     */
    public void resetChannel() {

        getChannel();

    }

    /**
     * Walks the discovered services and keeps the two whose UUID strings match. In the first, the
     * write characteristic and the notify characteristic are bound only outside an upgrade. In the
     * second, one characteristic is bound only during an upgrade.
     */
    private void getChannel() {
        if (mBluetoothGatt != null) {
            List<BluetoothGattService> mListGattService = mBluetoothGatt.getServices();
            for (BluetoothGattService bluetoothGattService : mListGattService) {

                // UUID.toString yields lowercase hex, so the lowercase literals compare equal.
                if (bluetoothGattService.getUuid().toString().equals("0000ffa1-0000-1000-8000-00805f9b34fb")) {
                    mGattService = bluetoothGattService;
                    for (BluetoothGattCharacteristic characteristic : bluetoothGattService
                            .getCharacteristics()) {
                        if (characteristic.getUuid().toString().equals("0000ffa2-0000-1000-8000-00805f9b34fb")) {
                            mCharacteristic = characteristic;
                            if (!isUpdateStart) {
                                BluetoothDeviceManager.getInstance().bindChannel(mDevice, PropertyType.PROPERTY_WRITE, mGattService
                                        .getUuid(), mCharacteristic.getUuid(), null);
                            }
                        } else if (characteristic.getUuid().toString().equals("0000ffa3-0000-1000-8000-00805f9b34fb")) {
                            mCharacteristicNotice = characteristic;
                            if (!isUpdateStart) {
                                BluetoothDeviceManager.getInstance().bindChannel(mDevice, PropertyType.PROPERTY_NOTIFY, bluetoothGattService
                                        .getUuid(), mCharacteristicNotice.getUuid(), null);

                                // Notification registration follows the notify bind. The false
                                // flag here contrasts with true on the upgrade path.
                                BluetoothDeviceManager.getInstance().registerNotify(mDevice, false);
                            }

                        }

                    }
                } else if (bluetoothGattService.getUuid().toString().equals("0000fe59-0000-1000-8000-00805f9b34fb")) {
                    mUpdateGattService = bluetoothGattService;
                    for (BluetoothGattCharacteristic characteristic : bluetoothGattService
                            .getCharacteristics()) {
                        if (characteristic.getUuid().toString().equals("8ec90003-f315-4f60-9fb8-838830daea50")) {
                            mUpdateCharacteristic = characteristic;
                            if (isUpdateStart) {
                                // The same characteristic is bound for both write and indicate.
                                // Notifications are registered, and "updateDfu" is posted only
                                // after that.
                                BluetoothDeviceManager.getInstance().bindChannel(mDevice, PropertyType.PROPERTY_WRITE, mUpdateGattService.getUuid(), mUpdateCharacteristic.getUuid(), null);
                                BluetoothDeviceManager.getInstance().bindChannel(mDevice, PropertyType.PROPERTY_INDICATE, mUpdateGattService.getUuid(), mUpdateCharacteristic.getUuid(), null);

                                BluetoothDeviceManager.getInstance().registerNotify(LanrenorApplication.mDevice, true);

                                EventBus.getDefault().post(new TXNativeEvent("updateDfu"));
                            }

                        }

                    }
                }
            }
        }
    }

    //结束来电
    public void endCall() {
        // Ends a call through reflection: ServiceManager.getService gives the telephony binder,
        // and ITelephony.Stub wraps it. Each failure is logged at debug with an empty tag and not
        // rethrown, so the caller cannot tell whether the call ended.
        try {
            Class<?> c = Class.forName("android.os.ServiceManager");

            Method m = c.getMethod("getService", String.class);

            // invoke gets null as its target because getService is static.
            IBinder b = (IBinder) m.invoke(null,
                    Context.TELEPHONY_SERVICE);

            final ITelephony t = ITelephony.Stub.asInterface(b);
            t.endCall();

        } catch (NoSuchMethodException e) {
            Log.d("", "", e);
        } catch (ClassNotFoundException e1) {
            Log.d("", "", e1);
        } catch (NoSuchMethodError e2) { // newer platforms (e.g. SDK 35) have no ITelephony.endCall
            Log.d("", "", e2);
        } catch (Exception e) {
            Log.d("", "", e);
        }
    }

    /**
     * Used only by the upgrade scan started from showDeviceNotifyData. It stops scanning on a
     * match, on finish, or on timeout.
     */
    private ScanCallback periodScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
            boolean isBindMacAddress = true; //是否绑定

            // An empty bindMacAddress skips this check, leaving the flag true.
            if (bindMacAddress.length() > 0) {
                if (!bindMacAddress.contains(bluetoothLeDevice.getAddress().substring(0, bluetoothLeDevice.getAddress().length() - 2))) {
                    isBindMacAddress = false;
                }
            }

            System.out.println("LanrenorApplication Founded Scan Device : " + bluetoothLeDevice.getAddress() + " Bind Mac Address : " + bindMacAddress + "  isBindMacAddress : " + isBindMacAddress);


            // Both tests must pass. With an empty bindMacAddress, contains is false for any
            // non-empty address prefix, so no device matches.
            if (isBindMacAddress && bindMacAddress.contains(bluetoothLeDevice.getAddress().substring(0, bluetoothLeDevice.getAddress().length() - 2))) {
                ViseLog.i("Founded Jude Device:" + bindMacAddress + " To :" + bluetoothLeDevice.getAddress());

                // Only a matching device whose name contains "DfuTarg" ends the search; other
                // matches are just logged.
                if (bluetoothLeDevice != null && bluetoothLeDevice.getName() != null && bluetoothLeDevice.getName().contains("DfuTarg")) {
                    ViseLog.i("Founded Update Device : " + bindMacAddress + " To :" + bluetoothLeDevice.getAddress());

                    updateMacAddress = bluetoothLeDevice.getAddress();
                    ViseLog.i("updateMacAddress___________________< " + updateMacAddress + " >");

                    // Stopping first prevents a later callback for the same device from posting
                    // "update" again.
                    ViseBle.getInstance().stopScan(periodScanCallback);

                    EventBus.getDefault().post(new TXNativeEvent("update"));
                }


            }
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            System.out.println("LanrenorApplication scan finish");
            // Posts no event, so listeners waiting for "update" hear nothing when the device was
            // not found.
            ViseBle.getInstance().stopScan(periodScanCallback);
        }

        @Override
        public void onScanTimeout() {
            System.out.println("LanrenorApplication scan timeout");
            // As with onScanFinish, no event is posted on timeout.
            ViseBle.getInstance().stopScan(periodScanCallback);
        }
    });


    //Wait Get Watch Data
    public boolean isReGetWatchData() {
        //60000
        if (System.currentTimeMillis() - mLastGetWatchData > 60*1000) {
            // Strictly more than 60000 ms is needed. With mLastGetWatchData at 1,000,000 and now
            // at 1,060,001 the result is true; at exactly 1,060,000 it is false.
            return true;
        }else {
            return false;
        }
    }

    //60分钟 60*1000*60
    public boolean isReGetWatchData60m() {
        // 1000*60*60 is 3,600,000 ms, and the comparison is again strict.
        if (System.currentTimeMillis() - mLastGetWatchData > (1000*60*60)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Overrides run from AbsApplication with an empty body, so calling it here does nothing.
     */
    @Override
    public void run() {
    }
}
