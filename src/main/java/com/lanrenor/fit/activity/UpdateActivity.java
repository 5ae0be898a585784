/*
 * Drives a watch firmware update screen: it downloads or bundles an update zip, asks the watch
 * over Bluetooth whether it may upgrade, then hands the zip to the DFU service and shows its
 * progress. Button clicks move iOfflineSteps from -1 to 0 (download), 1 (package ready) and 2
 * (upgrade requested). Events arriving in onRecvNativeMessage report download progress, the
 * watch's 0xAC reply, and the update and dfu triggers that call onUpload. After the watch accepts,
 * upgradeCheck polls every 15 seconds to reset the channel or reconnect. The DFU progress listener
 * writes progress and addresses to shared preferences, and the static flags mDfuing and
 * isUpdateStart on LanrenorApplication also block the back key during an update.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.Constants;
import com.lanrenor.fit.DfuService;
import com.lanrenor.fit.R;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.EventByte;
import com.lanrenor.fit.model.UpgradeBean;
import com.lanrenor.fit.model.VersionDownLoadProgress;
import com.lanrenor.fit.utils.DownloadService;
import com.google.gson.Gson;
import com.joanzapata.pdfview.util.FileUtils;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.utils.HexUtil;
import com.vise.log.ViseLog;

import java.io.IOException;
import java.util.Date;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;

public class UpdateActivity extends BaseActivity {
    private ImageView imgLoading;
    private TextView txtProgress,txtTitle_,txtSubject,txtSubject1;
    private TextView txtNote_;
    private Button btnStartUpdate;
    private boolean isOffLineUpdate = false; //线下升级
    /**
     * initView reads this from the intent with -1 as the default, meaning nothing has started yet;
     * the first button click turns -1 into 0 and begins the download.
     */
    private int iOfflineSteps = 0;           //0:未下载 1:已下载 2:已点击升级-->等待手环回应

    /**
     * True only from the watch accepting the upgrade command (0xAC with status 1) until the update
     * or dfu event arrives; upgradeCheck does nothing while it is false.
     */
    private boolean isStartAllowToUpdate = false;
    /**
     * Rounds left for checkUpgradeStatus: values above 1 reset the channel, 1 and 0 disconnect the
     * stored device, and below 0 nothing is done; it is set back to 5 each time the watch accepts.
     */
    private int iResetChangeCount = 5;
    /**
     * Time in milliseconds at which the watch accepted the upgrade command.
     */
    private long lStartTime = 0;
    /**
     * Main-thread handler that runs upgradeCheck; it is separate from mMainHandler, which carries
     * message 1001.
     */
    private Handler mhandler = new Handler();

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_update, null);
    }

    @Override
    protected void initView() {
        // Registered first so DFU progress reaches this screen; onDestroy unregisters the same
        // listener.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        isOffLineUpdate = getIntent().getBooleanExtra("is_offline_update", false);
        iOfflineSteps = getIntent().getIntExtra("int_offline_steps", -1);
        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        txtProgress = (TextView) findViewById(R.id.txtProgress);
        txtTitle_ = (TextView) findViewById(R.id.txtTitle_);
        txtSubject = (TextView) findViewById(R.id.txtSubject);
        txtSubject1 = (TextView) findViewById(R.id.txtSubject1);
        txtNote_ = (TextView) findViewById(R.id.txtNote_);
        btnStartUpdate = (Button) findViewById(R.id.btnStartUpdate);
        btnStartUpdate.setOnClickListener(this);
        btnStartUpdate.setEnabled(true);
        btnStartUpdate.setVisibility(View.VISIBLE);
        btnStartUpdate.setText(getString(R.string.ok));
        txtSubject.setText(getString(R.string.lanrenor_txt_63));
        // Shows the current and new firmware versions until the button is pressed, when txtSubject
        // is overwritten and txtSubject1 is cleared.
        txtSubject.setText(getString(R.string.lanrenor_txt_174)+" : "+LanrenorApplication.mHardware_Version);
        txtSubject1.setText(getString(R.string.lanrenor_txt_175)+" : "+LanrenorApplication.mHardware_Version_new);
        txtNote_.setText("");
        txtTitle_.setText(getString(R.string.lanrenor_txt_176)); //请点击按钮下载升级包进行升级操作...
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Starts the download service only on the online path, right after the first click moves the
     * step to 0. The offline path reads the zip from the app assets and skips the download. The
     * service is told to stop once download_success arrives.
     */
    private void loadDownload() {
        if(iOfflineSteps == 0 && !isOffLineUpdate){
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("flag", "start");
            intent.putExtra("url", getIntent().getStringExtra("url"));
            intent.putExtra("down_dir", Constants.UPDATE_DIR);
            intent.putExtra("file_name", fileName);
            startService(intent);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseSuccess(String tag, Object obj) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1001 is queued 5 seconds after the updateDfu event; it writes the single byte
        // 0x01 to the connected device.
        if(msg.what == 1001){
            BluetoothDeviceManager.getInstance().write(HexUtil.decodeHex("01".toCharArray()));
        }
        return false;
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // The download finished, or on the offline path onClick posted this event directly. The
        // online path stops the download service first. Then the step becomes 1 and the button is
        // relabelled, so the next click asks the watch to upgrade.
        if(event.eventType.equals("download_success")){
            if(!isOffLineUpdate){
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("flag", "stop");
                startService(intent);
                txtTitle_.setText(getString(R.string.lanrenor_txt_123));
                txtProgress.setText("0%");
            }else{
                txtTitle_.setText(getString(R.string.lanrenor_txt_123));
                txtProgress.setText("0%");
            }
            imgLoading.setAnimation(null);
            txtTitle_.setText(getString(R.string.lanrenor_txt_177));
            iOfflineSteps = 1;
            btnStartUpdate.setEnabled(true);
            btnStartUpdate.setVisibility(View.VISIBLE);
            btnStartUpdate.setText(getString(R.string.lanrenor_txt_1621)); //升级
        }else if(event.eventType.equals("downloading")){
            // Only VersionDownLoadProgress events carry a percentage; the button stays disabled
            // while the download runs.
            if(event instanceof VersionDownLoadProgress){
                txtProgress.setText(((VersionDownLoadProgress) event).downLoad_progress+"%");
            }

            btnStartUpdate.setEnabled(false);
        }else if (event.eventType.equals("updateDfu")){      //延时5秒发送连接MCU
            mMainHandler.sendEmptyMessageDelayed(1001, 5000);
        }else if (event.eventType.equals("update")) {
            ViseLog.i("0x00--------------------》Start");
            // mDfuing stops a repeated update event from starting a second DFU run while one is
            // already in progress.
            if(LanrenorApplication.mDfuing){
                return;
            }
            LanrenorApplication.mDfuing = true;
            txtTitle_.setText(getString(R.string.lanrenor_txt_124)); //手表升级中,勿断电。
            // Removing upgradeCheck and clearing the flag ends the reconnect polling once the real
            // transfer starts.
            mhandler.removeCallbacks(upgradeCheck);
            isStartAllowToUpdate = false;
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_125)); //升级过程,请勿关闭APP。
            ViseLog.i("0x00--------------------》UploadFile");

            onUpload();
        }else if(event.eventType.equals("dfu")){
            LanrenorApplication.mDfuing = true;
            txtTitle_.setText(getString(R.string.lanrenor_txt_124)); //手表升级中,勿断电。
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_125));//升级过程,请勿关闭APP。
            mhandler.removeCallbacks(upgradeCheck);
            isStartAllowToUpdate = false;
            onUpload();
        }else if(event.eventType.equals("0xAC")){
            // The reply bytes, as a hex string, go to the page's paras_cmd function in the device
            // manager's WebView, which hands its result back asynchronously.
            String jsStr = "javascript:paras_cmd('"+((EventByte)event).hexDataStr+"')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(jsStr, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // The JavaScript result arrives JSON-encoded; dropping two characters from
                    // each end and removing the backslashes leaves the JSON text that Gson maps
                    // onto UpgradeBean.
                    String ss = s.substring(2,s.length()-2).replace("\\","");
                    ViseLog.i("0xAC--------------------》"+ss);
                    Gson gson = new Gson();
                    UpgradeBean model = gson.fromJson(ss,UpgradeBean.class);
                    // Status 1 means the watch accepted the upgrade. Cancel is hidden, the bound
                    // address is saved and progress is reset to 0 in shared preferences, and the
                    // first upgradeCheck runs 5 seconds later.
                    if(model.status == 1){
                        btnStartUpdate.setEnabled(false);
                        findViewById(R.id.btnCancel).setVisibility(View.GONE);
                        TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", LanrenorApplication.bindMacAddress);
                        TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                        TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "0");
                        LanrenorApplication.isUpdateStart = true;
                        isStartAllowToUpdate = true;
                        iResetChangeCount = 5;
                        lStartTime = System.currentTimeMillis();
                         //定时检查升级状态,若升级过程被中断则重新连接设备.
                        mhandler.postDelayed(upgradeCheck, 5 * 1000);
                    }else{
                        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_164)); //蓝牙升级命令发送失败.
                    }
                }
            });
        }
    }

    /**
     * Watchdog that first runs 5 seconds after the watch accepts, then every 15 seconds. It checks
     * isStartAllowToUpdate before each round, so a post still queued after the update or dfu event
     * does nothing.
     */
    Runnable upgradeCheck = new Runnable() {
        @Override
        public void run() {
            if(!isStartAllowToUpdate){
                return;
            }
            //定时执行的代码
            checkUpgradeStatus();
            ViseLog.i("Runnable---------》( "+iResetChangeCount+" ) "+"checkUpgradeStatus");
            mhandler.postDelayed(this, 15 * 1000);
        }
    };

    /**
     * Uses up one unit of iResetChangeCount per round. Starting from 5, rounds one to four call
     * resetChannel (counts 5, 4, 3, 2), rounds five and six disconnect the stored device (counts
     * 1, 0), and once the count reaches -1 no reset or disconnect is made.
     */
    private void checkUpgradeStatus(){
        if(iResetChangeCount < 0){
            mhandler.removeCallbacks(upgradeCheck);
            return;
        }
        if(iResetChangeCount <= 1){
            // This is the device saved as JSON under BLUETOOTH_DEVICE at scan time; an empty entry
            // parses to null, and then no disconnect happens.
            BluetoothLeDevice bluetoothLeDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
            if(bluetoothLeDevice != null){
                BluetoothDeviceManager.getInstance().disconnect(bluetoothLeDevice);
            }
        }else{
            LanrenorApplication.getInstance().resetChannel();
        }
        iResetChangeCount --;
    }

    /**
     * Name of the download target under UPDATE_DIR; onUpload builds its online path from the same
     * name.
     */
    private String fileName = "update_p.zip";

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnStartUpdate:
                int powerRate = Integer.parseInt(LanrenorApplication.elec_rate);
                // elec_rate holds the battery percentage as text; below 50 the click is refused
                // before any step changes.
                if(powerRate < 50){
                    Toast.makeText(this,getString(R.string.lanrenor_txt_168),Toast.LENGTH_SHORT).show(); //手表电量必须大于50%才能更新系统.
                    return;
                }
                txtSubject.setText(getString(R.string.lanrenor_txt_63));
                txtSubject1.setText("");
                // First click: move to step 0 and start the download. Offline there is nothing to
                // fetch, so download_success is posted at once to move straight to step 1.
                if(iOfflineSteps == -1){
                    iOfflineSteps = 0;

                    loadDownload();
                    if(isOffLineUpdate){
                        EventBus.getDefault().post(new TXNativeEvent("download_success"));
                    }
                }else{
                    btnStartUpdate.setEnabled(false);
                    imgLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
                    imgLoading.setBackgroundResource(R.mipmap.update_ota_loading);
                    btnStartUpdate.setTextColor(Color.BLACK);
                    // Step 1 asks the watch to enter upgrade mode. cmd_AC builds the command in
                    // the WebView, the result is logged to cmd.txt and written to the device, and
                    // the watch's answer comes back as the 0xAC event.
                    if(iOfflineSteps == 1){

                        btnStartUpdate.setVisibility(View.GONE);
                        imgLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
                        txtNote_.setText(getString(R.string.lanrenor_txt_165));

                        iOfflineSteps = 2;

                        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript("javascript:cmd_AC()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                TXFileUtils.writeFileSdcard(Constants.LOG_DIR+"cmd.txt", TXDateUtil.getMillisStamp(new Date())+"----->发送获取手表显示信息--"+s);
                                BluetoothDeviceManager.getInstance().write(s);
                            }
                        });

                    }else if(iOfflineSteps == 2){
                        btnStartUpdate.setVisibility(View.GONE);
                        imgLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
                        onUpload();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the DFU service on the zip for the address in updateMacAddress, with the library's
     * notification turned off. It is called from the update and dfu events and from the step-2
     * retry.
     */
    public void onUpload(){
        String filePath =  Constants.UPDATE_DIR+fileName;
        if(isOffLineUpdate){
            try {
                // Offline builds read the bundled asset zip; if that throws, the path stays at the
                // download location.
                filePath = FileUtils.fileFromAsset(this, "update_p.zip").getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String address = LanrenorApplication.updateMacAddress;
        final DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setDisableNotification(true);
        starter.setZip(filePath).start(this, DfuService.class);
    }

    /**
     * Callbacks from the DFU service; only the start, progress, completion and error callbacks
     * change anything here.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            hideLoading();
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            txtProgress.setText(percent + "%");
            txtTitle_.setText(getString(R.string.lanrenor_txt_178));
            // Progress and the address the DFU runs against are written to shared preferences on
            // every step.
            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", ""+percent);
            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", deviceAddress);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            LanrenorApplication.mDfuing = false;
            LanrenorApplication.isUpdateStart = false;
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_128)); //手表升级完成
            txtTitle_.setText(getString(R.string.lanrenor_txt_126)); //感谢您耐心升级! <br/>本次升级时长将降低手表的续航时间，建议充电到100%...
            txtSubject.setText(getString(R.string.lanrenor_txt_127)); //重启手表系统,将重启蓝牙，并重新连接手机.
            txtNote_.setText("");
            imgLoading.setAnimation(null);
            txtProgress.setVisibility(View.GONE);
            imgLoading.setBackgroundResource(R.mipmap.update_ota_success);
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
            iOfflineSteps = 1;
            btnStartUpdate.setEnabled(false);
            btnStartUpdate.setVisibility(View.GONE);

            TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            LanrenorApplication.mDfuing = false;
            LanrenorApplication.isUpdateStart = false;
            btnStartUpdate.setEnabled(true);
            btnStartUpdate.setVisibility(View.VISIBLE);
            btnStartUpdate.setText(getString(R.string.lanrenor_txt_167)); //升级失败
            btnStartUpdate.setTextColor(Color.RED);
            imgLoading.setAnimation(null);
            imgLoading.setBackgroundResource(R.mipmap.update_ota_error);

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the DFU listener and drops pending upgradeCheck posts, so neither touches
        // views after the activity is gone.
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        mhandler.removeCallbacks(upgradeCheck);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // While isUpdateStart is set, the back key is swallowed (false is returned and super is
        // not called), so the screen cannot be left during an update; other keys, and back at
        // other times, pass through.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {              //截获返回键
            if(LanrenorApplication.isUpdateStart) {
                Toast.makeText(this,getString(R.string.lanrenor_txt_166),Toast.LENGTH_SHORT).show(); //升级过程中请勿中断,避免导致设备损坏.
                return false;
            }
            return  super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

}
