/*
 * Shows the connected watch's status and is the entry point to its settings screens. Views are
 * filled from saved values read through TXShareFileUtil: device, version, step target, remind and
 * light flags, and USER_CODE. Two GET requests are sent, tagged "URL_GET_VERSION" and "getClock",
 * and their replies come back through onResponseSuccess by that tag. Raw watch bytes from native
 * events are passed to paras_cmd in the WebView held by BluetoothDeviceManager, and the JSON it
 * returns is parsed with Gson. Outgoing commands go the other way: cmd_A3 or cmd_A6 builds the
 * bytes, and write sends them. The isConnected field gates the light switch and most settings
 * entries.
 */
package com.lanrenor.fit.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.BluetoothConnectRemindActivity;
import com.lanrenor.fit.activity.BushuTagSettingACtivity;
import com.lanrenor.fit.activity.ClockSettingActivity;
import com.lanrenor.fit.activity.HeartSettingActivity;
import com.lanrenor.fit.activity.LoginActivity;
import com.lanrenor.fit.activity.UpdateActivity;
import com.lanrenor.fit.activity.PointeralibrationActivity;
import com.lanrenor.fit.activity.RemindSettingActivity;
import com.lanrenor.fit.activity.SedentarySettingACtivity;
import com.lanrenor.fit.factory.GeneralRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.ClockListBean;
import com.lanrenor.fit.model.CmdResultBean;
import com.lanrenor.fit.model.EventByte;
import com.lanrenor.fit.model.UserInfoBean;
import com.lanrenor.fit.model.VersionBean;
import com.lanrenor.fit.model.WatchDisplayInfo;
import com.google.gson.Gson;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.log.ViseLog;
import com.zcw.togglebutton.ToggleButton;

import java.util.Date;

import org.json.JSONObject;

/**
 * 我的设备
 */

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class MyDeviceFragment extends BaseFragment {
    /**
     * Serves as both the connect and the disconnect button; its current text, not isConnected,
     * decides which action onClick takes.
     */
    private TextView btnDisconnect;
    private TextView tvVersion;
    private TextView txtEle;
    private TextView txtRemindStatus;
    private TextView txtNaoZhongStatus;
    private TextView txtTag;
    /**
     * Hidden in initView and when onResume finds no live connection; made visible only when the
     * server version sorts after the stored WATCH_VERSION.
     */
    private TextView tvUpdate;
    /**
     * Holds the last version reply that contained download_url; the update click reads its
     * download url from here.
     */
    private VersionBean versionBean;
    /**
     * Set by onResume from the live manager check and by the connect and disconnect events; read
     * by the light switch and the watch settings clicks.
     */
    private boolean isConnected = false;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_my_device, null);
    }

    @Override
    public void onResponseSuccess(String requestGroupTag, Object responseObj) {
        // The loading indicator is hidden first on every success, whatever the tag.
        hideLoading();
        // The cast assumes that every successful reply routed to this fragment is a JSONObject.
        JSONObject jsonObject  = (JSONObject) responseObj;
        // The tags match the third argument given to makeGetRequest in getVersion and getClock;
        // any other tag is ignored.
        if (requestGroupTag.equals("URL_GET_VERSION")) {
            // Parsing happens only when the serialized reply contains the download_url key;
            // otherwise versionBean keeps its earlier value.
            if (jsonObject.toString().contains("download_url")) {
                Gson gson =  new Gson();
                versionBean = gson.fromJson(jsonObject.toString(), VersionBean.class);
                // This is a lexicographic String compare, not a numeric one. For example, "1.10"
                // against a stored "1.9" gives a negative result because '1' sorts before '9', so
                // the update link stays hidden. When nothing is stored, the default "" makes any
                // non-empty server version compare greater.
                if (versionBean.data.no.compareTo(
                        TXShareFileUtil.getInstance().getString("WATCH_VERSION", ""))>0) {
                    tvUpdate.setVisibility(View.VISIBLE);
                }
                // The server version is kept globally even when no update link is shown.
                LanrenorApplication.mHardware_Version_new = versionBean.data.no;
            }
        }else if (requestGroupTag.equals("getClock")) {
            // Only a body that contains the alam_id key is parsed; any other body leaves the alarm
            // label unchanged.
            if (jsonObject.toString().contains("alam_id")) {
                Gson gson = new Gson();
                ClockListBean clockListBean = gson.fromJson(jsonObject.toString(), ClockListBean.class);
                // A nonzero code also leaves the label as it was.
                if (clockListBean.code == 0) {
                    if (clockListBean.data != null && clockListBean.data.size()>0){
                        boolean hasActiveClock = false;
                        // The loop stops at the first clock whose alam_active is exactly "1"; any
                        // other value counts as inactive.
                        for (ClockListBean.Clock clock: clockListBean.data
                                ) {
                            if (clock.alam_active.equals("1")){
                                hasActiveClock = true;
                                break;
                            }
                        }
                        // For example, flags "0","1" give lanrenor_txt_130, while "0","0" give
                        // lanrenor_txt_131.
                        txtNaoZhongStatus.setText(hasActiveClock?getString(R.string.lanrenor_txt_130):getString(R.string.lanrenor_txt_131));
                    }else {
                        // A null or empty list gets the same text that initView sets before the
                        // reply arrives.
                        txtNaoZhongStatus.setText(getString(R.string.lanrenor_txt_132));
                    }

                }

            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent evt) {
        // On failure only the loader is hidden, so the views keep their previous values.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent evt) {
        hideLoading();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks the message as not consumed by this fragment.
        return false;
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        // The base handling runs before the event-specific branches below.
        super.onRecvNativeMessage(event);
        // Event types are matched case-sensitively, so "0xC1" and "0xa1" are separate cases.
        if (event.eventType.equals("0xC1")) {// 获取手表数据
            EventByte eventByte = (EventByte)event;
            // The hex text is placed inside single quotes as the argument of the script call; the
            // parsed result arrives later on the callback.
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript("javascript:paras_cmd('"+eventByte.hexDataStr +"')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // The script result comes back JSON-encoded. Two characters are cut from each
                    // end and every backslash is removed, leaving text for Gson. This needs a
                    // reply at least four characters long.
                    String str = s.substring(2,s.length()-2).replace("\\","");
                    System.out.println("0xC1 -------------" + str);
                    Gson gson = new Gson();
                    // Gson returns null for empty input, which the check below skips.
                    WatchDisplayInfo watchDisplayInfo = gson.fromJson(str, WatchDisplayInfo.class);
                    if (watchDisplayInfo != null) {
                        // The label is built as app name, a fixed text, then the rate followed by
                        // " % "; for example, a rate of 80 ends in "80 % ".
                        txtEle.setText(getString(R.string.app_name)+" "+getString(R.string.lanrenor_txt_135) + watchDisplayInfo.elec_rate+" % ");
                        // The rate is also stored globally for use outside this fragment.
                        LanrenorApplication.elec_rate = watchDisplayInfo.elec_rate;
                    }
                }
            });
        }else if (event.eventType.equals("EVENT_CONNECTED")) {//监听到手表连接
            btnDisconnect.setVisibility(View.VISIBLE);
            // Setting cancel_connect matters because onClick compares the button text against
            // exactly this string.
            btnDisconnect.setText(getString(R.string.cancel_connect));
            isConnected = true;
        }else if (event.eventType.equals("EVENT_DISCONNECTED")) {//监听到手表断开
            // The button stays visible; only its text changes, so the next click opens the connect
            // screen.
            btnDisconnect.setText(getString(R.string.connect_device));
            isConnected = false;
        }else if (event.eventType.equals("refresh_watch_info")){ // 刷新显示版本号
            // The version is read back from the saved WATCH_VERSION value, not from the event
            // itself.
            tvVersion.setText(TXShareFileUtil.getInstance().getString("WATCH_VERSION", ""));
            tvVersion.setVisibility(View.VISIBLE);
            // The global hardware version copies exactly what the label now shows.
            LanrenorApplication.mHardware_Version = tvVersion.getText().toString();
        }else if (event.eventType.equals("0xa1")){ // 手表返回硬件版本
            EventByte eventByte = (EventByte)event;
            // Same round trip as the 0xC1 branch, but the result is parsed as a CmdResultBean.
            String command = "javascript:paras_cmd('"+eventByte.hexDataStr +"')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(command, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    String str = s.substring(2,s.length()-2).replace("\\","");
                    Gson gson = new Gson();
                    CmdResultBean cmdResultBean = gson.fromJson(str, CmdResultBean.class);
                    // An empty result parses to null and is skipped, as in the 0xC1 branch.
                    if (cmdResultBean != null) {
                        // Shows the watch's hard_version in place of the saved version.
                        tvVersion.setText(cmdResultBean.hard_version);
                        tvVersion.setVisibility(View.VISIBLE);
                        LanrenorApplication.mHardware_Version = tvVersion.getText().toString();
                    }
                }
            });
        }
    }

    /**
     * 初始化
     */
    @Override
    public void initView(View contentView) {
        txtEle = (TextView) contentView.findViewById(R.id.txtEle);
        txtRemindStatus = (TextView) contentView.findViewById(R.id.txtRemindStatus);
        txtNaoZhongStatus = (TextView) contentView.findViewById(R.id.txtNaoZhongStatus);
        txtTag = (TextView) contentView.findViewById(R.id.txtTag);
        tvVersion = (TextView) contentView.findViewById(R.id.tvVersion);
        // These views are assigned here, so callbacks that touch them require initView to have run
        // first.
        btnDisconnect = contentView.findViewById(R.id.btnDisconnect);
         tvUpdate = contentView.findViewById(R.id.txtUpdate);

        contentView.findViewById(R.id.llQuxianSetting).setOnClickListener(this);
        contentView.findViewById(R.id.llFuzhuQuxianSetting).setOnClickListener(this);
        contentView.findViewById(R.id.llRemindSetting).setOnClickListener(this);
        contentView.findViewById(R.id.llClockSetting).setOnClickListener(this);
        contentView.findViewById(R.id.llBushuTagSetting).setOnClickListener(this);
        contentView.findViewById(R.id.txtSedentary).setOnClickListener(this);
        contentView.findViewById(R.id.txtPointer).setOnClickListener(this);
        contentView.findViewById(R.id.txtHeartSetting).setOnClickListener(this);

        // The default "1" means the switch starts on when nothing has been saved yet.
        if (TXShareFileUtil.getInstance().getString("LIGHT_STATUS","1").equals("1")){
            ((ToggleButton)contentView.findViewById(R.id.sbtnLight)).toggleOn();
        }else {
            ((ToggleButton)contentView.findViewById(R.id.sbtnLight)).toggleOff();
        }

        ((ToggleButton)contentView.findViewById(R.id.sbtnLight)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
               // When disconnected, the preference is not written and the switch goes back to the
               // stored state.
               if (!isConnected){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_133));
                    // The switch is forced back to the opposite of the new state, so the UI
                    // matches the unchanged preference.
                    if (on) ((ToggleButton) contentView.findViewById(R.id.sbtnLight)).setToggleOff();
                    else ((ToggleButton) contentView.findViewById(R.id.sbtnLight)).setToggleOn();
                    return;
                }
                // The preference is written before synUserInfo, because synUserInfo reads
                // LIGHT_STATUS into the last cmd_A6 argument.
                if (on){ //on
                    TXShareFileUtil.getInstance().putString("LIGHT_STATUS","1");
                }else {//off
                    TXShareFileUtil.getInstance().putString("LIGHT_STATUS","0");
                }
                synUserInfo();
            }
        });

        tvUpdate.setOnClickListener(this);
        // The update link stays hidden until a version reply shows a newer version.
        tvUpdate.setVisibility(View.GONE);
        btnDisconnect.setOnClickListener(this);
        // The alarm label starts with the no-clock text until the getClock reply replaces it.
        txtNaoZhongStatus.setText(getString(R.string.lanrenor_txt_132));
        txtTag.setText(TXShareFileUtil.getInstance().getString("BUSHU_TAG", ""));
        // Only the text is set here; onResume decides whether the label is visible.
        tvVersion.setText(TXShareFileUtil.getInstance().getString("WATCH_VERSION", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The step target is re-read on every resume, so a value saved while this screen was
        // hidden is shown.
        txtTag.setText(TXShareFileUtil.getInstance().getString("BUSHU_TAG", ""));
        // A missing REMIND_STATUS counts as on.
        if (TXShareFileUtil.getInstance().getBoolean("REMIND_STATUS", true)) {
            txtRemindStatus.setText(getString(R.string.lanrenor_txt_130));
        }else {
            txtRemindStatus.setText(getString(R.string.lanrenor_txt_131));
        }

        Gson gson = new Gson();
        // An empty saved string makes Gson return null, which takes the not-connected path below.
        BluetoothLeDevice bluetoothLeDevice = gson.fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
        if (null == bluetoothLeDevice) {
            btnDisconnect.setText(getString(R.string.connect_device));
            isConnected = false;
            return;
        }
        // The connection state comes from the manager's live check, not from the saved JSON alone.
        if (BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDevice)) {
            btnDisconnect.setText(getString(R.string.cancel_connect));
            tvVersion.setVisibility(View.VISIBLE);
            isConnected = true;
            // The version is re-requested only for a logged-in user, that is, one with a non-empty
            // USER_CODE.
            if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))){
                getVersion();
            }
        }else {
            btnDisconnect.setText(getString(R.string.connect_device));
            // Both version labels are hidden when the saved device is not currently connected.
            tvVersion.setVisibility(View.GONE);
            tvUpdate.setVisibility(View.GONE);
            isConnected = false;
        }

    }

    @Override
    public void initData() {
        // Neither request is sent without a USER_CODE; their replies arrive in onResponseSuccess.
        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))){
            getVersion(); // 检测版本
            getClock(); // 获取闹钟
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.txtUpdate:
                Intent updateIntent = new Intent(getActivity(), UpdateActivity.class);
                // Uses download_url from the last version reply kept in versionBean.
                updateIntent.putExtra("url", versionBean.data.download_url);
                startActivity(updateIntent);
                break;

            case R.id.btnDisconnect:
                // Compares against the localized cancel_connect text, so the label decides between
                // disconnect and connect.
                if (btnDisconnect.getText().toString().equals(getString(R.string.cancel_connect))) {

                    Gson gson = new Gson();
                    BluetoothLeDevice bluetoothLeDevice = gson.fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
                    if (null != bluetoothLeDevice) {
                        // The device is disconnected first, then the application's GATT state is
                        // cleared.
                        BluetoothDeviceManager.getInstance().disconnect(bluetoothLeDevice);

                        LanrenorApplication.getInstance().clearBluetoothGatt();
                    }

                    btnDisconnect.setText(getString(R.string.connect_device));
                    // Clearing the saved device makes the next onResume parse null and show the
                    // connect state.
                    TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
                    TXShareFileUtil.getInstance().putString("BINDADDRESS", "");
                    TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
                    TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                    // Update progress is set to "100" along with the cleared update addresses.
                    TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");
                    LanrenorApplication.bindMacAddress = "";
                    LanrenorApplication.updateMacAddress = "";
                    LanrenorApplication.isUpdateStart = false;
                    // This flag is set here and cleared on the connect path, recording that the
                    // user chose to disconnect.
                    LanrenorApplication.isUserDisconnected = true;

                    LanrenorApplication.isVerifySuccess = false;

                } else {
                    // Opens the connect screen with is_show_next set to false.
                    Intent intent = new Intent(getActivity(), BluetoothConnectRemindActivity.class);
                    intent.putExtra("is_show_next",false);
                    startActivity(intent);
                    LanrenorApplication.isUserDisconnected = false;
                }
                break;
            case R.id.txtHeartSetting: // 设置心率
                // Each watch entry checks in this order: connection, then
                // LanrenorApplication.isGetWatchData, then login. Both first two checks return before
                // any screen opens.
                if (!isConnected){
                    // A toast is shown and no screen opens when the watch is not connected.
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if (LanrenorApplication.isGetWatchData){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_134));
                    return;
                }
                if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), HeartSettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.txtPointer: // 指针校准
                // Same gate order as the heart-rate entry.
                if (!isConnected){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if (LanrenorApplication.isGetWatchData){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_134));
                    return;
                }
                if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PointeralibrationActivity.class);
                    startActivity(intent);
                }


                break;
            case R.id.txtSedentary: // 久坐提醒
                // Same gate order as the heart-rate entry.
                if (!isConnected){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if (LanrenorApplication.isGetWatchData){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_134));
                    return;
                }
                if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SedentarySettingACtivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llBushuTagSetting: // 步数目标
                // Same gate order as the heart-rate entry.
                if (!isConnected){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if (LanrenorApplication.isGetWatchData){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_134));
                    return;
                }
                if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), BushuTagSettingACtivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llClockSetting: //闹钟
                // Same gate order as the heart-rate entry.
                if (!isConnected){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if (LanrenorApplication.isGetWatchData){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_134));
                    return;
                }
                if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ClockSettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llFuzhuQuxianSetting: //辅助功能设置
                // This entry and the notification entry below check only login, not the connection
                // or watch-data flags.
                if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Opens the system accessibility settings by its action string.
                    Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    startActivity(intent);
                }
                break;

            case R.id.llQuxianSetting: //通知使用权设置
                if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Opens the system notification-listener settings by its action string.
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivity(intent);
                }
                break;
            case R.id.llRemindSetting: // 提醒设置
                // Same gate order as the heart-rate entry.
                if (!isConnected){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if (LanrenorApplication.isGetWatchData){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_134));
                    return;
                }
                if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), RemindSettingActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Reads the saved bind code under the key as written, wraps it in double quotes as a script
     * string literal, and passes it to cmd_A3. The script's result is then written to the watch.
     */
    private void unbind() {
        String bindCode = TXShareFileUtil.getInstance().getString("BIND_CODE ", "");
        String para = "\"" + bindCode + "\"";
        final String command = "javascript:cmd_A3(" + para + ")";

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(command, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                ViseLog.i("cmd_A3 js response-------------" + s);
                // Each unbind command is appended to cmd.txt under the log directory, with a
                // millisecond timestamp.
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getMillisStamp(new Date()) + "----->发送解除绑定--" + s);
                BluetoothDeviceManager.getInstance().write(s); // 写表
            }
        });
    }

    /**
     * 获取版本
     */
    private void getVersion() {
        // Device type 2 is sent; the reply comes back under the "URL_GET_VERSION" tag.
        GeneralRequestFactory requestFactory = new GeneralRequestFactory();
        requestFactory.setDevtype(2);
        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_VERSION);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "URL_GET_VERSION");
    }

    /**
     * 获取闹钟
     */
    private void getClock() {
        // Operation type 4 together with the user code fetches the alarm list; the reply comes
        // back under the "getClock" tag.
        GeneralRequestFactory requestFactory = new GeneralRequestFactory();
        requestFactory.setOptype(4);
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = requestFactory.getUrlWithQueryString(Constants.URL_ALAM_LIST);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "getClock");
    }

    /**
     * Builds nine quoted, comma-separated script arguments from the saved user info and settings,
     * calls cmd_A6, and writes its result to the watch.
     */
    private void synUserInfo() {
        String para = "";
        String userInfoStr = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        Gson gson = new Gson();
        UserInfoBean userInfoBean = gson.fromJson(userInfoStr, UserInfoBean.class);
        // The language counts as Chinese when its code ends with "zh".
        boolean isCN = getResources().getConfiguration().locale.getLanguage().endsWith("zh");
        // When no user info is saved, nothing is sent to the watch.
        if (null != userInfoBean) {
            // Only the exact value "男" maps to "01"; any other value maps to "02".
            String sex = userInfoBean.data.sex.equals("男")?"01":"02";
            para = "\"" + sex + "\",";
            para += "\"" + userInfoBean.data.age + "\",";
            para += "\"" + userInfoBean.data.tall + "\",";
            para += "\"" + userInfoBean.data.weight + "\",";
            // The value is 35 plus 0.15 times height, truncated by the int cast; a height of "170"
            // gives 35 + 25.5 = 60.5, which becomes 60. A non-integer height makes parseInt throw.
            para += "\"" + (int)(35+Integer.parseInt(userInfoBean.data.tall)*0.15) + "\",";
		    // The sixth argument is always the constant 3.
		    para += "\"" + 3+ "\",";
            // The default step target is "10000" when none is saved.
            para += "\"" + TXShareFileUtil.getInstance().getString("BUSHU_TAG", "10000") + "\",";// sport_target
            para += "\"" + (isCN ? 1 : 0) + "\",";// lang
            // The last argument is the light state just saved by the switch, defaulting to "1".
            para += "\"" + TXShareFileUtil.getInstance().getString("LIGHT_STATUS", "1") + "\"";// light status

            // For example: cmd_A6("01","25","170","65","60","3","10000","1","1").
            final String command = "javascript:cmd_A6(" + para + ")";
            System.out.println("method_syn_info-------------" + command);

            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(command, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    System.out.println("cmd_A6 js response-------------" + s);
                    // The script's returned command is written to the watch as it is.
                    BluetoothDeviceManager.getInstance().write(s); // 写表
                }
            });
        }
    }
}
