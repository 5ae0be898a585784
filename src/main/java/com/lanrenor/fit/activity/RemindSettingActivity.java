/*
 * Screen that sets the device's reminders: an overall reminder switch, call and message reminder
 * switches, and an interval chosen on a wheel of values from 0 to 60 in steps of 5. initView fills
 * the wheel and hooks the toggles, which mirror their state into 0/1 int fields, then restores
 * saved settings, with all three switches on by default. On btnNext the settings are saved and
 * passed to the JavaScript function cmd_AA in the Bluetooth manager's WebView, and the string it
 * returns is written to the device. When a native "0xAA" event arrives, its hex payload goes
 * through paras_cmd in JavaScript, the JSON result is parsed, a toast is shown and the screen
 * closes.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.BaseBean;
import com.lanrenor.fit.model.EventByte;
import com.lanrenor.fit.view.loopview.LoopView;
import com.lanrenor.fit.view.loopview.OnItemSelectedListener;
import com.google.gson.Gson;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

/**
 * ------------------------
 *
 * @Description: 运动提醒设置
 * ------------------------
 */
public class RemindSettingActivity extends BaseActivity
{
    private ToggleButton sbtnNotify;
    private ToggleButton sbtnCallNotify;
    private ToggleButton sbtnMsgNotify;
    private LoopView     lpInterval;
    private TextView     txtInterval;
    /**
     * Each of these flags is 1 for on and 0 for off, and the value is placed directly into the
     * command arguments.
     */
    private int          notifyType = 0; //默认不开启提醒
    private int          callNotifyType = 0; //默认不开启来电提醒
    private int          msgNotifyType = 0; //默认不开启消息提醒
    /**
     * Holds the wheel labels "0", "5", … "60"; a wheel index is a position in this list.
     */
    private ArrayList<String> intervalList = new ArrayList<>();

    @Override
    protected View inflateContentView()
    {
        return getLayoutInflater().inflate(R.layout.activity_remind_setting, null);
    }

    @Override
    protected void initView()
    {
        // The flag is set to true each time the screen opens, whether or not anything is saved.
        TXShareFileUtil.getInstance().putBoolean("IS_REMIND_SETTING", true);

        sbtnNotify = (ToggleButton) findViewById(R.id.sbtnNotify);
        sbtnCallNotify = (ToggleButton) findViewById(R.id.sbtnCallNotify);
        sbtnMsgNotify = (ToggleButton) findViewById(R.id.sbtnMsgNotify);
        lpInterval = (LoopView) findViewById(R.id.lpInterval);
        txtInterval = (TextView) findViewById(R.id.txtInterval);
        // Stepping 0 to 60 by 5 gives 13 entries.
        for (int i = 0; i <= 60; i += 5)
        {
            intervalList.add(i + "");
        }
        lpInterval.setItems(intervalList);
        // Starts on "0"; the restore loop at the end of initView may move it to the saved value.
        lpInterval.setInitPosition(0);
        lpInterval.setListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int index)
            {
                // For example, index 3 shows "15 " followed by the unit string.
                txtInterval.setText(intervalList.get(index) + " " + getString(R.string.lanrenor_txt_52));
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);

        // The listeners only update the fields; nothing is stored until btnNext is pressed.
        sbtnNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on)
                {
                    notifyType = 1;
                }
                else
                {
                    notifyType = 0;
                }
            }
        });

        sbtnCallNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on)
                {
                    callNotifyType = 1;
                }
                else
                {
                    callNotifyType = 0;
                }
            }
        });
        sbtnMsgNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on)
                {
                    msgNotifyType = 1;
                }
                else
                {
                    msgNotifyType = 0;
                }
            }
        });


        // A missing key counts as true, so a first visit shows the switch on. The field is set
        // here directly as well as the toggle.
        if(TXShareFileUtil.getInstance().getBoolean("REMIND_STATUS",true))
        {
            sbtnNotify.toggleOn();
            notifyType = 1;
        }
        else
        {
            sbtnNotify.toggleOff();
            notifyType = 0;
        }

        if(TXShareFileUtil.getInstance().getBoolean("CALL_REMIND_STATUS",true))
        {
            sbtnCallNotify.toggleOn();
            callNotifyType = 1;
        }
        else
        {
            sbtnCallNotify.toggleOff();
            callNotifyType = 0;
        }
        if(TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS",true))
        {
            sbtnMsgNotify.toggleOn();
            msgNotifyType = 1;
        }
        else
        {
            sbtnMsgNotify.toggleOff();
            msgNotifyType = 0;
        }
        // An empty saved interval leaves the label as laid out and the wheel at position 0.
        if(TXShareFileUtil.getInstance().getString("REMIND_INTERVAL","").length() > 0 ){
            txtInterval.setText(TXShareFileUtil.getInstance().getString("REMIND_INTERVAL","") + " " + getString(R.string.lanrenor_txt_52));
            for(int i = 0;i<intervalList.size();i++)
            {
                if(intervalList.get(i).equals(TXShareFileUtil.getInstance().getString("REMIND_INTERVAL",""))){
                    // If no entry matches, the label still shows the saved text while the wheel
                    // stays at 0.
                    lpInterval.setInitPosition(i);
                    // This return only ends initView early; no restore steps follow the loop.
                    return;
                }
            }
        }

    }

    @Override
    protected void initData()
    {

    }

    @Override
    public void onResponseSuccess(String tag, Object result)
    {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event)
    {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event)
    {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnNext:
                //保存用户设置并发送到蓝牙设备

                TXShareFileUtil.getInstance().putString("REMIND_INTERVAL",intervalList.get(lpInterval.getSelectedItem()));
                TXShareFileUtil.getInstance().putBoolean("REMIND_STATUS",(notifyType == 1));
                TXShareFileUtil.getInstance().putBoolean("CALL_REMIND_STATUS",(callNotifyType == 1));
                TXShareFileUtil.getInstance().putBoolean("MSG_REMIND_STATUS",(msgNotifyType == 1));
                // Builds four quoted string arguments. With every switch on and 15 chosen, cmd is
                // javascript:cmd_AA("1","1","1","15").
                String remind_on = "\"" + notifyType + "\"," ;
                String call_on = "\"" + callNotifyType + "\"," ;
                String message_on = "\"" + msgNotifyType + "\"," ;
                String interval = "\"" + intervalList.get(lpInterval.getSelectedItem())+"\"" ;
                //交给JS生成指令
                String cmd ="javascript:cmd_AA("+ (remind_on + call_on + message_on + interval) + ")";

                System.out.println("-------------"+cmd);
                // evaluateJavascript needs API 19, hence the KITKAT annotation. The value the
                // script returns is passed unchanged to write.
                BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(cmd, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        System.out.println("cmd_AA js response-------------"+value);
                        BluetoothDeviceManager.getInstance().write(value);
                    }
                });

                break;

            case R.id.btnBack:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onRecvNativeMessage(TXNativeEvent event){
        super.onRecvNativeMessage(event);
        // Only "0xAA" events are handled here, and the event is cast to EventByte to read its hex
        // payload.
        if(event.eventType.equals("0xAA")) {
            // The hex string is wrapped in single quotes so the script receives it as a string
            // literal.
            String cmd = "javascript:paras_cmd(\'"+((EventByte)event).hexDataStr+"\')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(cmd, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //去除首尾 \" 和所有\字符
                    String msg = value.substring(2, value.length() - 2).replace("\\", "");
                    //解析json
                    System.out.println("javascript:paras_cmd 0xAA-------------"+msg);
                    BaseBean rst = new Gson().fromJson(msg, BaseBean.class);
                    // After parsing, a fixed toast is shown and the screen closes.
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_96));
                    finish();
                }
            });
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord){

    }

}
