/*
 * Lets the user view and edit a sedentary reminder: a start and end time, an interval of 1, 1.5 or
 * 2 hours, and an on/off flag. initData fills the wheel lists and then requests the saved setting,
 * and onResponseSuccess routes each reply by its tag: "getSedentary" loads the wheels and the
 * toggle, and "addSedentary" with code 0 starts the watch sync. Pressing the confirm button posts
 * the wheel selections, and on success synWatch turns the same selections into a JavaScript call
 * whose result is written over Bluetooth. A native event of type "0xa9" closes the screen with a
 * toast. The hour, minute and interval lists are shared by every step, and each wheel's selected
 * index is read back through them.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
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
import com.lanrenor.fit.model.SedentaryBean;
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

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class SedentarySettingACtivity extends BaseActivity implements OnItemSelectedListener {

    /**
     * Reminder flag sent to the server: 1 when the notify toggle is on, 0 when it is off. It
     * starts at 1 to match the toggle being switched on in initView, and a loaded setting
     * overwrites it with the parsed sign value.
     */
    private int active = 1;
    private LoopView lpStartHour, lpEndHour;
    private LoopView lpStartMinute, lpEndMinute;
    private LoopView lpIntervalMinute;
    /**
     * Display strings for the wheels. Every selected wheel index is looked up in these lists, so
     * initData must fill them before any listener or request reads them.
     */
    private ArrayList<String> hour_list, minute_list, interval_hour_list;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sedentary_setting, null);
    }

    @Override
    protected void initView() {

        findViewById(R.id.viewStatusBar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.rlTitleBg).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.viewNvLine).setVisibility(View.GONE);


        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtRight)).setText(getString(R.string.ok));
        ((TextView) findViewById(R.id.txtRight)).setTextColor(ContextCompat.getColor(this,R.color.white));
        ((TextView) findViewById(R.id.txtLeft)).setTextColor(ContextCompat.getColor(this,R.color.white));

        lpStartHour = (LoopView) findViewById(R.id.lpStartHour);
        lpEndHour = (LoopView) findViewById(R.id.lpEndHour);
        lpStartMinute = (LoopView) findViewById(R.id.lpStartMinute);
        lpEndMinute = (LoopView) findViewById(R.id.lpEndMinute);
        lpIntervalMinute = (LoopView) findViewById(R.id.lpIntervalMinute);
        ((ToggleButton) findViewById(R.id.sbtnNotify)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    active = 1;
                } else {
                    active = 0;
                }
            }
        });

        ((ToggleButton) findViewById(R.id.sbtnNotify)).toggleOn();

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        // Each of the four time wheels rebuilds the whole range label from all four current
        // selections, so 08, 30, 17 and 00 give "08:30  -  17:00". The index argument is not used.
        lpStartHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                ((TextView) findViewById(R.id.txtTime)).setText(
                        hour_list.get(lpStartHour.getSelectedItem()) + ":" + minute_list.get(lpStartMinute.getSelectedItem()) +
                                "  -  " + hour_list.get(lpEndHour.getSelectedItem()) + ":" + minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        lpEndHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                ((TextView) findViewById(R.id.txtTime)).setText(
                        hour_list.get(lpStartHour.getSelectedItem()) + ":" + minute_list.get(lpStartMinute.getSelectedItem()) +
                                "  -  " + hour_list.get(lpEndHour.getSelectedItem()) + ":" + minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        lpStartMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(
                        hour_list.get(lpStartHour.getSelectedItem()) + ":" + minute_list.get(lpStartMinute.getSelectedItem()) +
                                "  -  " + hour_list.get(lpEndHour.getSelectedItem()) + ":" + minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });
        lpEndMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(
                        hour_list.get(lpStartHour.getSelectedItem()) + ":" + minute_list.get(lpStartMinute.getSelectedItem()) +
                                "  -  " + hour_list.get(lpEndHour.getSelectedItem()) + ":" + minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        // Shows the chosen interval in hours, in the form the list stores it, such as "1.5".
        lpIntervalMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtInterval)).setText(interval_hour_list.get(lpIntervalMinute.getSelectedItem()));
            }
        });


        ((TextView) findViewById(R.id.txtLeft)).setText(getString(R.string.back));

    }

    @Override
    protected void initData() {

        hour_list = new ArrayList<>();
        // Index equals hour, giving "00" to "23", so a parsed hour from the server is used
        // directly as a wheel position.
        for (int i = 0; i < 24; i++) {
            String item = "";
            if (i < 10) {
                item = "0" + i;
            } else {
                item = "" + i;
            }
            hour_list.add(item);
        }
        lpStartHour.setItems(hour_list);
        lpEndHour.setItems(hour_list);

        minute_list = new ArrayList<>();
        // Produces 60 entries, "00".."59". As with hours, index equals minute value, so a parsed
        // minute is used directly as the wheel position.
        for (int i = 0; i < 60; i++) {
            String item = "";
            if (i < 10) {
                item = "0" + i;
            } else {
                item = "" + i;
            }
            minute_list.add(item);
        }
        lpStartMinute.setItems(minute_list);
        lpEndMinute.setItems(minute_list);

        interval_hour_list = new ArrayList<>();


        // The loop steps through 1, 1.5 and 2. Appending to "" uses Double's text form, so the
        // items are "1.0", "1.5" and "2.0", and all three pass the check. addData and synWatch
        // multiply the parsed item by 60 to send 60, 90 or 120 minutes.
        for (double i = 1; i <= 2; i += 0.5) {

            if (i == 1 || i == 1.5 || i == 2) {
                interval_hour_list.add(i + "");
            }
        }

        lpIntervalMinute.setItems(interval_hour_list);

        // Called after the lists are filled, because the response handler indexes hour_list,
        // minute_list and interval_hour_list.
        getData();

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String tag, Object object) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) object;
        // The tag is the one passed to makeGetRequest or makePostRequest, so it tells which
        // request this reply belongs to.
        if (tag.equals("getSedentary")) {
            SedentaryBean bean = new Gson().fromJson(jsonObject.toString(), SedentaryBean.class);
            if (bean.code == 0 && bean != null) {

                lpStartHour.setItems(hour_list);
                lpEndHour.setItems(hour_list);
                lpStartMinute.setItems(minute_list);
                lpEndMinute.setItems(minute_list);
                lpIntervalMinute.setItems(interval_hour_list);

                // Parsed values are used as indexes, so start_hour "08" parses to 8 and selects
                // the hour_list item "08". A value that does not parse throws
                // NumberFormatException.
                lpStartHour.setInitPosition(Integer.parseInt(bean.data.start_hour));
                lpEndHour.setInitPosition(Integer.parseInt(bean.data.end_hour));
                lpStartMinute.setInitPosition(Integer.parseInt(bean.data.start_minutes));
                lpEndMinute.setInitPosition(Integer.parseInt(bean.data.end_minutes));

                int interval = Integer.parseInt(bean.data.interval);
                // 默认 60 分钟
                if (interval != 60 && interval != 90 && interval != 120) {
                    interval = 60;
                }
                // Finds the wheel position whose hour value equals interval/60: for example, 90
                // gives 1.5, which matches "1.5" at index 1. After the clamp above, the value is
                // 1.0, 1.5 or 2.0. Each of these is an exact double, so == finds the item.
                double intervalHours = interval / 60.00;
                for (int i = 0; i < interval_hour_list.size(); i++) {
                    double itemHours = Double.parseDouble(interval_hour_list.get(i));
                    if (itemHours == intervalHours) {
                        lpIntervalMinute.setInitPosition(i);
                        break;
                    }
                }
                ((TextView) findViewById(R.id.txtTime)).setText(
                        bean.data.start_hour + ":" + bean.data.start_minutes + "  -  " + bean.data.end_hour + ":" + bean.data.end_minutes);
                ((TextView) findViewById(R.id.txtInterval)).setText(interval / 60.0f + "");


                // sign is kept exactly as parsed. Only 1 switches the toggle on; any other value
                // switches it off, while active keeps that value until the toggle changes it.
                active = Integer.parseInt(bean.data.sign);
                if (active == 1) {
                    ((ToggleButton) findViewById(R.id.sbtnNotify)).toggleOn();
                } else {
                    ((ToggleButton) findViewById(R.id.sbtnNotify)).toggleOff();
                }

            }

        } else if (tag.equals("addSedentary")) {

            Gson gson = new Gson();
            BaseBean bean = gson.fromJson(jsonObject.toString(), BaseBean.class);
            // The setting is pushed to the watch only after the server accepts it. Any other code
            // shows the empty-data view instead.
            if (bean.code == 0) {
                synWatch();
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Failure and empty replies only dismiss the loading indicator, and the wheels keep their
        // current selections.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnNext:
                // The indicator shown here is dismissed by whichever response callback arrives for
                // the "addSedentary" post.
                showLoading();
                addData();
                break;
        }
    }


    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onRecvNativeMessage(TXNativeEvent nativeEvent) {
        super.onRecvNativeMessage(nativeEvent);
        hideLoading();
        // Loading is hidden for every native event. Only the event type "0xa9" shows the success
        // toast and closes the screen.
        if (nativeEvent.eventType.equals("0xa9")) {
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_96));
            finish();
        }
    }

    @Override
    public void onItemSelected(int index) {

    }

    private void getData() {
        GeneralRequestFactory reminderRequestFactory = new GeneralRequestFactory();
        // The user code is read from shared storage, with an empty string used when none is
        // stored.
        reminderRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = reminderRequestFactory.getUrlWithQueryString(Constants.URL_GET_REMIND_SETTING);
        LanrenorManager.getInstance().makeGetRequest(url, reminderRequestFactory.create(), "getSedentary");
    }


    private void addData() {
        SedentaryFactory factory = new SedentaryFactory();
        factory.setStartHour(hour_list.get(lpStartHour.getSelectedItem()));
        factory.setStartMinutes(minute_list.get(lpStartMinute.getSelectedItem()));
        factory.setEndHour(hour_list.get(lpEndHour.getSelectedItem()));
        factory.setEndMinutes(minute_list.get(lpEndMinute.getSelectedItem()));
        // Converts the selected hours item back to minutes, so "1.5" × 60 = 90 and is sent as
        // "90".
        factory.setInterval((int) (Double.parseDouble(interval_hour_list.get(lpIntervalMinute.getSelectedItem())) * 60) + "");
        // Sends the current flag, which is whatever the toggle or the loaded sign last set.
        factory.setActive(active);
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_REMIND_SETTING);
        LanrenorManager.getInstance().makePostRequest(url, factory.create(), "addSedentary");
    }

    private void synWatch() {

        // Each argument is wrapped in double quotes with a trailing comma, except the last one.
        // The resulting call reads like javascript:cmd_A9("1","08","30","17","00","90").
        String start_hour = "\"" + hour_list.get(lpStartHour.getSelectedItem()) + "\",";
        String start_minute = "\"" + minute_list.get(lpStartMinute.getSelectedItem()) + "\",";
        String end_hour = "\"" + hour_list.get(lpEndHour.getSelectedItem()) + "\",";
        String end_minute = "\"" + minute_list.get(lpEndMinute.getSelectedItem()) + "\",";
        String interval = "\"" + (int) (Double.parseDouble(interval_hour_list.get(lpIntervalMinute.getSelectedItem())) * 60) + "\"";
        String data = "javascript:cmd_A9(\"1\"," + start_hour + start_minute + end_hour + end_minute + interval + ")";
        System.out.println("-------------" + data);

        // evaluateJavascript needs API 19 (KITKAT), which is why the class carries that
        // annotation. The callback receives the script's result as a JSON-encoded string and
        // passes it unchanged to the Bluetooth write.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(data, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                System.out.println("cmd_A9 js response-------------" + value);
                BluetoothDeviceManager.getInstance().write(value);
            }
        });

    }


}
