/*
 * Edits a daily time window, an interval in minutes and an on/off flag for the heart setting,
 * using five wheel pickers and a switch. initData builds the wheel lists and fetches the saved
 * setting under the tag "getHeartSet", and the reply positions the wheels, labels and switch.
 * Confirm posts the selection as "addHeartSet". On success, synWatch runs the WebView script
 * cmd_D3 for the chosen interval and writes its result through BluetoothDeviceManager. A native
 * "0xd3" event then closes the screen with a toast. All wheel lookups index into hour_list,
 * minute_list and interval_minute_list, so selected positions and list entries must stay aligned.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.factory.GeneralRequestFactory;
import com.lanrenor.fit.factory.SedentaryFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.BaseBean;
import com.lanrenor.fit.model.HeartSetBean;
import com.lanrenor.fit.view.loopview.LoopView;
import com.lanrenor.fit.view.loopview.OnItemSelectedListener;
import com.google.gson.Gson;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

import org.json.JSONObject;

public class HeartSettingActivity extends BaseActivity implements OnItemSelectedListener {
    private LoopView lpStartHour,lpEndHour,lpStartMinute,lpEndMinute,lpIntervalMinute;
    private ArrayList<String> hour_list,minute_list,interval_minute_list;
    /**
     * Holds 1 for on and 0 for off. The switch callback and the server's sign field both update
     * it, and addData sends it. It starts at 1 to match the switch being turned on in initView.
     */
    private int active = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_heart_setting, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.viewStatusBar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.rlTitleBg).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.viewNvLine).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.txtRight)).setText(getString(R.string.ok));
        ((TextView)findViewById(R.id.txtRight)).setTextColor(ContextCompat.getColor(this,R.color.white));
        ((TextView)findViewById(R.id.txtLeft)).setTextColor(ContextCompat.getColor(this,R.color.white));

        lpStartHour = (LoopView) findViewById(R.id.lpStartHour);
        lpEndHour = (LoopView) findViewById(R.id.lpEndHour);
        lpStartMinute = (LoopView) findViewById(R.id.lpStartMinute);
        lpEndMinute = (LoopView) findViewById(R.id.lpEndMinute);
        lpIntervalMinute = (LoopView) findViewById(R.id.lpIntervalMinute);

        ((ToggleButton)findViewById(R.id.sbtnNotify)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Keeps active in step with the switch whenever it changes.
                if(on) {
                    active = 1;
                }else{
                    active = 0;
                }
            }
        });
        ((ToggleButton)findViewById(R.id.sbtnNotify)).toggleOn();

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        // Each of the four time listeners ignores index and rereads every time wheel's selection.
        // The label therefore always shows the full window, e.g. "08:00  -  22:30".
        lpStartHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(hour_list.get(lpStartHour.getSelectedItem()) + ":"+minute_list.get(lpStartMinute.getSelectedItem()) + "  -  "+
                        hour_list.get(lpEndHour.getSelectedItem())+":"+ minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        lpEndHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(hour_list.get(lpStartHour.getSelectedItem())+":"+minute_list.get(lpStartMinute.getSelectedItem()) + "  -  " +
                        hour_list.get(lpEndHour.getSelectedItem()) + ":"+ minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        lpStartMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(hour_list.get(lpStartHour.getSelectedItem()) + ":" + minute_list.get(lpStartMinute.getSelectedItem())+ "  -  " +
                        hour_list.get(lpEndHour.getSelectedItem())+":"+ minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        lpEndMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(hour_list.get(lpStartHour.getSelectedItem())+":"+minute_list.get(lpStartMinute.getSelectedItem()) + "  -  " +
                        hour_list.get(lpEndHour.getSelectedItem()) + ":" + minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        // Shows the raw interval string, e.g. "30".
        lpIntervalMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtInterval)).setText(interval_minute_list.get(lpIntervalMinute.getSelectedItem()));
            }
        });
        ((TextView)findViewById(R.id.txtLeft)).setText(getString(R.string.back));
    }

    @Override
    protected void initData() {
        hour_list = new ArrayList<>();
        // Hours "00" to "23" are zero-padded, so index equals hour. This lets onResponseSuccess
        // use the parsed hour directly as a wheel position.
        for(int i = 0; i <24; i++){
            String h = "";
            if(i < 10){
                h = "0" + i;
            }else{
                h = "" + i;
            }
            hour_list.add(h);
        }
        lpStartHour.setItems(hour_list);
        lpEndHour.setItems(hour_list);
        minute_list = new ArrayList<>();
        // Minutes "00" to "59" are zero-padded the same way, for example "05" at index 5, so index
        // equals minute value.
        for(int i = 0; i < 60; i++){
            String h = "";
            if(i < 10){
                h = "0" + i;
            }else{
                h = "" + i;
            }
            minute_list.add(h);
        }
        lpStartMinute.setItems(minute_list);
        lpEndMinute.setItems(minute_list);

        interval_minute_list = new ArrayList<>();
        // Steps through 10 to 60 but keeps only 10, 20, 30 and 60, giving ["10","20","30","60"].
        for(int i = 10; i <= 60; i+=10){
            if(i==10||i==20||i==30||i==60) {
                interval_minute_list.add(i + "");
            }
        }
        lpIntervalMinute.setItems(interval_minute_list);

        // Runs after all three lists exist, because the reply handler indexes into them.
        getData();
    }
    @Override
    public void onResponseSuccess(String tag, Object baseResponse) {
        hideLoading();
        JSONObject jsonObj = (JSONObject)baseResponse;
        if(tag.equals("getHeartSet")){
            Gson gson = new Gson();
            final HeartSetBean bean = gson.fromJson(jsonObj.toString(),HeartSetBean.class);
            // The wheels are reloaded, then positioned by parsing the server strings. For example,
            // start_hour "07" parses to 7, which is the index of "07". The interval is located by
            // string with indexOf, so "30" maps to 2, while a value missing from the list gives
            // -1.
            if(bean.code==0){
                if(bean!=null){
                    lpStartHour.setItems(hour_list);
                    lpEndHour.setItems(hour_list);
                    lpStartMinute.setItems(minute_list);
                    lpEndMinute.setItems(minute_list);
                    lpIntervalMinute.setItems(interval_minute_list);
                    lpStartHour.setInitPosition(Integer.parseInt(bean.data.start_hour));
                    lpEndHour.setInitPosition(Integer.parseInt(bean.data.end_hour));
                    lpStartMinute.setInitPosition(Integer.parseInt(bean.data.start_minutes));
                    lpEndMinute.setInitPosition(Integer.parseInt(bean.data.end_minutes));
                    lpIntervalMinute.setInitPosition(interval_minute_list.indexOf(bean.data.interval));
                    ((TextView) findViewById(R.id.txtTime)).setText(bean.data.start_hour+":"+bean.data.start_minutes
                            + "  -  " + bean.data.end_hour + ":" + bean.data.end_minutes);
                    ((TextView) findViewById(R.id.txtInterval)).setText(bean.data.interval);
                    // A sign of 1 turns the switch on; any other number turns it off.
                    active = Integer.parseInt(bean.data.sign);
                    if(active==1){
                        ((ToggleButton)findViewById(R.id.sbtnNotify)).toggleOn();
                    }else{
                        ((ToggleButton) findViewById(R.id.sbtnNotify)).toggleOff();
                    }
                }
            }
        }else if(tag.equals("addHeartSet")){
            Gson gson = new Gson();
            BaseBean bBean = gson.fromJson(jsonObj.toString(),BaseBean.class);
            if(bBean.code==0){
                // The watch is synced only after the server accepts the setting. A rejection shows
                // noDataView instead.
                synWatch();
            }else{
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Failure and empty replies only clear the loading indicator.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnNext:
                // No check that the start time precedes the end time; the selection is posted as
                // is.
                showLoading();
                addData();
                break;
        }
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        hideLoading();
        // "0xd3" is the event that confirms the watch command and closes the screen. Other native
        // events only hide loading after the base class handles them.
        if(event.eventType.equals("0xd3")){
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_96));
            finish();
        }
    }

    /**
     * Fetches the stored setting for the saved USER_CODE, which is an empty string when nothing is
     * stored.
     */
    private void getData(){
        GeneralRequestFactory requestFactory = new GeneralRequestFactory();
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_HEARTSET_SETTING);
        LanrenorManager.getInstance().makeGetRequest(url,requestFactory.create(),"getHeartSet");
    }

    /**
     * Sends the padded strings at the selected positions (e.g. "08" and "30"), the interval string
     * and active as an int.
     */
    private void addData(){
        SedentaryFactory requestFactory = new SedentaryFactory();
        requestFactory.setStartHour(hour_list.get(lpStartHour.getSelectedItem()));
        requestFactory.setStartMinutes(minute_list.get(lpStartMinute.getSelectedItem()));
        requestFactory.setEndHour(hour_list.get(lpEndHour.getSelectedItem()));
        requestFactory.setEndMinutes(minute_list.get(lpEndMinute.getSelectedItem()));
        requestFactory.setInterval(interval_minute_list.get(lpIntervalMinute.getSelectedItem()));
        requestFactory.setActive(active);
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        String url = requestFactory.getUrlWithQueryString(Constants.URL_HEARTSET_SETTING);
        LanrenorManager.getInstance().makePostRequest(url,requestFactory.create(),"addHeartSet");
    }

    /**
     * For interval "30" the command is javascript:cmd_D3("1","30"). Only a fixed "1" and the
     * interval are passed to the script, not the time window or the switch. evaluateJavascript
     * needs API level 19.
     */
    private void synWatch(){
        String minute = interval_minute_list.get(lpIntervalMinute.getSelectedItem());
        minute = "\"" + minute + "\"";
        String command = "javascript:cmd_D3(\"1\"," + minute + ")";
        System.out.println("-------------"+command);
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(command, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                System.out.println("cmd_D3 js response-------------"+s);
                // evaluateJavascript delivers the script's return value as JSON text, and that
                // text is written to the device unchanged.
                BluetoothDeviceManager.getInstance().write(s);
            }
        });
    }

    /**
     * Left empty because each wheel uses its own anonymous listener set in initView.
     */
    @Override
    public void onItemSelected(int index) {

    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }
}
