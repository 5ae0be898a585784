/*
 * Sends pointer commands to a Bluetooth device. Each call to change builds a cmd_A4 JavaScript
 * call, runs it in the WebView held by BluetoothDeviceManager, and writes the script's result to
 * the device. Opening the screen sends change(1,0,0,0). Destroying it sends change(2,2,1,0) and
 * posts a "0xa4" TXNativeEvent. Each of the four pointer buttons sends an action-2 command when
 * released. Holding one for 500 ms makes a background thread post a message, and handleMessage
 * turns it into the matching action-1 command.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * change calls WebView.evaluateJavascript, which exists only from API 19 (KITKAT) on.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class PointeralibrationActivity extends BaseActivity {
    /**
     * These fields are shared by all four pointer buttons, so only one hold is tracked at a time.
     * They are volatile because the polling threads read what the UI thread writes.
     */
    volatile long downTime = 0l;//touch event down时间
    /**
     * Written by whichever polling thread is running, holding the current time for its 500 ms
     * check.
     */
    long thisTime = 0l;
    volatile boolean onBtnTouch = false;
    volatile boolean longPressSent = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the opening command, state 1 with action, type and dir 0, as soon as the activity
        // is created.
        change(1, 0, 0, 0);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_pointer_libration, null);
    }



    @Override
    public boolean handleMessage(Message msg) {
        // Each hold message maps to action 1 with the same type and dir as that button's release:
        // 1001 to (2,1), 1002 to (1,1), 1003 to (2,0) and 1004 to (1,0). Other codes do nothing.
        switch (msg.what){
            case 1001:
                change(0,1,2,1);
                break;
            case 1002:
                change(0,1,1,1);
                break;
            case 1003:
                change(0,1,2,0);
                break;
            case 1004:
                change(0,1,1,0);
                break;
        }
        // Returns false for every code, including the four it handles.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Cancel and OK both just finish; the closing command is sent from onDestroy either way.
        switch (v.getId()){
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnNext:
                finish();
                break;
            // These four cases send the same action-2 command as the matching button's ACTION_UP.
            case R.id.btnShizhenLeft:
                change(0, 2, 2, 1);
                break;
            case R.id.btnShizhenRight:
                change(0, 2, 1, 1);
                break;
            case R.id.btnFenzhenLeft:
                change(0, 2, 2, 0);
                break;
            case R.id.btnFenzhenRight:
                change(0, 2, 1, 0);
                break;
        }
    }

    @Override
    public void initView() {
        // Written as true every time this screen is set up.
        TXShareFileUtil.getInstance().putBoolean("IS_POINT_OK",true);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        findViewById(R.id.btnShizhenLeft).setOnClickListener(this);
        findViewById(R.id.btnShizhenRight).setOnClickListener(this);
        findViewById(R.id.btnFenzhenLeft).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnFenzhenRight).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtRight)).setText(getString(R.string.ok));
        ((TextView) findViewById(R.id.txtLeft)).setText(getString(R.string.back));

        // Anticlockwise hour-style button: hold message 1001, release command type 2, dir 1.
        findViewById(R.id.btnShizhenLeft).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise_focus);
                    downTime = System.currentTimeMillis();
                    onBtnTouch = true;
                    // The thread polls until onBtnTouch is cleared; once 500 ms have passed since
                    // ACTION_DOWN it posts 1001 once, guarded by longPressSent, then checks every 100
                    // ms. E.g. a press at t=0 released at t=1200 posts 1001 once near t=500, and
                    // the release sends change(0, 2, 2, 1).
                    new Thread(){
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                // Before 500 ms have passed the loop checks again without
                                // sleeping; after that it sleeps 100 ms between checks until the
                                // release.
                                if (thisTime-downTime>=500){
                                    if (!longPressSent){
                                        // handleMessage turns 1001 into change(0,1,2,1).
                                        mMainHandler.sendEmptyMessage(1001);
                                        longPressSent = true;
                                    }
                                    try {
                                        sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                }else if (event.getAction()==MotionEvent.ACTION_UP){
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise);
                    // Clearing onBtnTouch ends the polling loop, and resetting longPressSent lets the
                    // next hold post its message again.
                    onBtnTouch = false;
                    longPressSent = false;
                    change(0, 2, 2, 1);
                } else if (event.getAction()==MotionEvent.ACTION_CANCEL){
                    // A cancelled gesture restores the image and resets the hold state but sends
                    // no command.
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise);
                    onBtnTouch = false;
                    longPressSent = false;

                }

                    // Returning true consumes every touch event from this button.
                    return true;
            }
        });

        // Clockwise hour-style button: hold message 1002, release command type 1, dir 1.
        findViewById(R.id.btnShizhenRight).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise_focus);
                    downTime = System.currentTimeMillis();
                    onBtnTouch = true;
                    new Thread(){
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime-downTime>=500){
                                    if (!longPressSent){
                                        mMainHandler.sendEmptyMessage(1002);
                                        longPressSent = true;
                                    }
                                    try {
                                        sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                }else if (event.getAction()==MotionEvent.ACTION_UP){
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);
                    // Here the command is sent before the flags are cleared; change does not read
                    // them, so the order has no effect on what is sent.
                    change(0, 2, 1, 1);
                    onBtnTouch = false;
                    longPressSent = false;
                } else if (event.getAction()==MotionEvent.ACTION_CANCEL){
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);
                    onBtnTouch = false;
                    longPressSent = false;
                }

                return true;
            }
        });

        // Anticlockwise minute-style button: hold message 1003, release command type 2, dir 0.
        findViewById(R.id.btnFenzhenLeft).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    findViewById(R.id.btnFenzhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise_focus);
                    downTime = System.currentTimeMillis();
                    onBtnTouch = true;
                    new Thread(){
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime-downTime>=500){
                                    if (!longPressSent){
                                        mMainHandler.sendEmptyMessage(1003);
                                        longPressSent = true;
                                    }
                                    try {
                                        sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                }else if (event.getAction()==MotionEvent.ACTION_UP){
                    // The release restores the normal image and sends the action-2 command before
                    // ending the hold.
                    findViewById(R.id.btnFenzhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise);
                    change(0, 2, 2, 0);
                    onBtnTouch = false;
                    longPressSent = false;

                } else if (event.getAction()==MotionEvent.ACTION_CANCEL){
                    findViewById(R.id.btnFenzhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise);
                    onBtnTouch = false;
                    longPressSent = false;
                }

                return true;
            }
        });

        // Clockwise minute-style button: hold message 1004, release command type 1, dir 0.
        findViewById(R.id.btnFenzhenRight).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    findViewById(R.id.btnFenzhenRight).setBackgroundResource(R.mipmap.pointer_clockwise_focus);
                    downTime = System.currentTimeMillis();
                    onBtnTouch = true;
                    new Thread(){
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime-downTime>=500){
                                    if (!longPressSent){
                                        mMainHandler.sendEmptyMessage(1004);
                                        longPressSent = true;
                                    }
                                    try {
                                        sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                }else if (event.getAction()==MotionEvent.ACTION_UP){
                    // The release command goes out even if the hold message was already posted, so
                    // a long hold sends both action 1 and action 2.
                    change(0, 2, 1, 0);
                    findViewById(R.id.btnFenzhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);
                    onBtnTouch = false;
                    longPressSent = false;

                } else if (event.getAction()==MotionEvent.ACTION_CANCEL){
                    // As with the other buttons, cancel only resets state and sends nothing.
                    findViewById(R.id.btnFenzhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);
                    onBtnTouch = false;
                    longPressSent = false;
                }

                return true;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseSuccess(String tag, Object object) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent txNetworkEvent) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent txNetworkEvent) {

    }

    @Override
    public void updateView() {

    }
    /**
     * 通过 WebView 生成 cmd_A4 指令，并把结果写入蓝牙设备
     */
    private void change(int state, int action, int type, int dir) {
        // Each argument is wrapped as a quoted JavaScript string, with commas after the first
        // three.
        String state_str = "\"" + state + "\",";
        String action_str = "\"" + action + "\",";
        String type_str = "\"" + type + "\",";
        String dir_str = "\"" + dir + "\"";
        // change(0,2,1,0) gives javascript:cmd_A4("0","2","1","0").
        String jsStr = "javascript:cmd_A4(" + state_str +action_str+ type_str + dir_str + ")";
        // The WebView comes from the BluetoothDeviceManager singleton. WebView methods run on the
        // UI thread, so the polling threads post handler messages and do not call change
        // themselves.
        WebView mWebview = BluetoothDeviceManager.getInstance().getWebview();
        mWebview.evaluateJavascript(jsStr, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The callback receives the script's result JSON-encoded, and that string is
                // written to the device unchanged.
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The closing command is state 2, action 2, type 1, dir 0; the EventBus post after it
        // sends a "0xa4" TXNativeEvent to any subscribers.
        change(2, 2, 1, 0);
        EventBus.getDefault().post(new TXNativeEvent("0xa4"));
    }
}
