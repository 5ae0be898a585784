/*
 * Lets the user create or edit a repeating alarm. Two LoopView wheels pick the hour and minute,
 * and seven checkboxes set the week*Status flags. The Add button joins those flags into a
 * seven-character cycle string and posts it through LanrenorManager. When the intent carries a
 * "clock" extra, initData fills the wheels and checkboxes from it, and the request goes to the
 * edit URL instead of the add URL. Replies come back to onResponseSuccess keyed by request tag; on
 * success the screen posts a "refresh_clock" event and closes.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.factory.ClockRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.BaseBean;
import com.lanrenor.fit.model.ClockListBean;
import com.lanrenor.fit.view.loopview.LoopView;
import com.google.gson.Gson;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AddClockActivity extends BaseActivity {

    /**
     * Zero-padded labels "00".."23"; index i holds the value i, so a wheel's selected index is
     * also the hour it shows.
     */
    private ArrayList<String> hourList;
    private ArrayList<String> minuteList;

    private LoopView lpHour;
    private LoopView lpMinute;

    /**
     * Seven characters of 0 or 1 built in onClick in the order week1..week6 then week0; add and
     * edit send it as the alarm cycle.
     */
    private String weekStatus = "";
    /**
     * Each weekNStatus is 1 while its checkbox is checked and 0 otherwise; the checkbox listeners
     * and the preload in initData both write these fields.
     */
    private int week0Status = 0;
    private int week1Status = 0;
    private int week2Status = 0;
    private int week3Status = 0;
    private int week4Status = 0;
    private int week5Status = 0;
    private int week6Status = 0;
    /**
     * Non-null only when the intent passed a "clock" extra; initData and onClick use its presence
     * to switch to edit mode.
     */
    private ClockListBean.Clock clock;

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_add_clock, null);
    }

    @Override
    protected void initView() {
        if(getIntent().hasExtra("clock")){
            clock= (ClockListBean.Clock) getIntent().getSerializableExtra("clock");
        }
        // The shared title bar hides Back and shows Cancel instead; both Cancel and Add are
        // handled in onClick.
        findViewById(R.id.viewNvLine).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtLeft)).setText(getString(R.string.back));

        ((CheckBox) findViewById(R.id.cboxRi))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Each listener copies its checkbox into one flag; cboxRi drives week0, which
                    // is the last character of the cycle string, not the first.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            week0Status = 1;
                        } else {
                            week0Status = 0;
                        }
                    }
                });
        ((CheckBox) findViewById(R.id.cboxYi))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            week1Status = 1;
                        } else {
                            week1Status = 0;
                        }
                    }
                });
        ((CheckBox) findViewById(R.id.cboxEr))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            week2Status = 1;
                        } else {
                            week2Status = 0;
                        }
                    }
                });
        ((CheckBox) findViewById(R.id.cboxSan))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            week3Status = 1;
                        } else {
                            week3Status = 0;
                        }
                    }
                });
        ((CheckBox) findViewById(R.id.cboxSi))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            week4Status = 1;
                        } else {
                            week4Status = 0;
                        }
                    }
                });
        ((CheckBox) findViewById(R.id.cboxWu))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            week5Status = 1;
                        } else {
                            week5Status = 0;
                        }
                    }
                });
        ((CheckBox) findViewById(R.id.cboxLiu))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            week6Status = 1;
                        } else {
                            week6Status = 0;
                        }
                    }
                });

        lpHour = (LoopView) findViewById(R.id.lpHour);
        lpMinute = (LoopView) findViewById(R.id.lpMinute);
    }

    @Override
    protected void initData() {
        // Pads single digits, so 5 becomes "05" and 13 stays "13"; add and edit can then send
        // hourList.get(index) unchanged.
        hourList=new ArrayList<>();
        for (int i=0;i<24;i++){
            String s="";
            if(i<10){
                s="0"+i;
            }else{
                s=i+"";
            }
            hourList.add(s);
        }
        lpHour.setItems(hourList);
        // A new alarm starts with index 12 ("12") selected and minute "00".
        lpHour.setInitPosition(12);

        minuteList=new ArrayList<>();
        for (int i=0;i<60;i++){
            String s="";
            if(i<10){
                s="0"+i;
            }else{
                s=i+"";
            }
            minuteList.add(s);
        }
        lpMinute.setItems(minuteList);
        lpMinute.setInitPosition(0);

        if(clock!=null){
            // Because list index equals value, the parsed stored hour is also its wheel position:
            // "07" parses to 7 and selects "07". A non-numeric value makes parseInt throw.
            lpHour.setInitPosition(Integer.parseInt(clock.alam_hour));
            lpMinute.setInitPosition(Integer.parseInt(clock.alam_minutes));

            // alam_cycle must have at least seven characters; positions 0..5 map to week1..week6
            // and position 6 to week0, the same order onClick uses to build it. Example: "1000001"
            // checks cboxYi and cboxRi. setChecked also fires the listener, which writes the same
            // flag.
            if ((clock.alam_cycle.charAt(0) + "").equals("1")) {
                week1Status = 1;
                ((CheckBox) findViewById(R.id.cboxYi)).setChecked(true);
            }
            if ((clock.alam_cycle.charAt(1) + "").equals("1")) {
                ((CheckBox) findViewById(R.id.cboxEr)).setChecked(true);
                week2Status = 1;
            }
            if ((clock.alam_cycle.charAt(2) + "").equals("1")) {
                ((CheckBox) findViewById(R.id.cboxSan)).setChecked(true);
                week3Status = 1;
            }
            if ((clock.alam_cycle.charAt(3) + "").equals("1")) {
                ((CheckBox) findViewById(R.id.cboxSi)).setChecked(true);
                week4Status = 1;
            }
            if ((clock.alam_cycle.charAt(4) + "").equals("1")) {
                ((CheckBox) findViewById(R.id.cboxWu)).setChecked(true);
                week5Status = 1;
            }
            if ((clock.alam_cycle.charAt(5) + "").equals("1")) {
                ((CheckBox) findViewById(R.id.cboxLiu)).setChecked(true);
                week6Status = 1;
            }
            if ((clock.alam_cycle.charAt(6) + "").equals("1")) {
                ((CheckBox) findViewById(R.id.cboxRi)).setChecked(true);
                week0Status = 1;
            }
        }
    }

    @Override
    public void onResponseSuccess(String requestTag, Object response) {
        // Ends the loading indicator that onClick showed before add or edit.
        hideLoading();
        // BaseActivity calls this only after a 200 status with a non-empty body, and it has
        // already cast that body to JSONObject.
        JSONObject jsonObject= (JSONObject) response;
        if(requestTag.equals("addClock")){
            BaseBean baseBean=new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            // A code of 0 counts as success; any other code shows the failure message and leaves
            // the screen open so the user can try again.
            if(baseBean.code==0){
                TXToastUtil.getInstance().showMessage(getResources().getString(R.string.lanrenor_txt_96));
                //刷新接口数据
                EventBus.getDefault().post(new TXNativeEvent("refresh_clock"));
                finish();
            }else {
                TXToastUtil.getInstance().showMessage(getResources().getString(R.string.lanrenor_txt_97));
            }
        }else if(requestTag.equals("editClock")){
            BaseBean baseBean=new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if(baseBean.code==0){
                TXToastUtil.getInstance().showMessage(getResources().getString(R.string.lanrenor_txt_96));
                //刷新接口数据
                EventBus.getDefault().post(new TXNativeEvent("refresh_clock"));
                finish();
            }else {
                TXToastUtil.getInstance().showMessage(getResources().getString(R.string.lanrenor_txt_97));
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent response) {
        // Only the loading indicator is cleared; no message is shown for a failed or empty reply.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent response) {
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnAdd:
                // Builds the cycle in the order week1..week6, week0. If only week1 and week3 are
                // checked, the result is "1010000", matching the order initData reads.
                weekStatus = String.valueOf(week1Status) + String.valueOf(week2Status)
                        + String.valueOf(week3Status) + String.valueOf(week4Status)
                        + String.valueOf(week5Status) + String.valueOf(week6Status)
                        + String.valueOf(week0Status);
                // At least one day must be chosen; "0000000" shows a message and sends nothing.
                if (weekStatus.equals("0000000")) {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_160));
                } else {
                    if(clock!=null){
                        showLoading();
                        edit();
                    }else{
                        showLoading();
                        add();
                    }
                }
                break;
        }
    }

    /**
     * 添加闹钟
     */
    private void add(){
        // Sends the selected wheel labels, already zero-padded, along with alarm status 1 and the
        // stored USER_CODE. The request uses the query-string URL with create() as the body and is
        // tagged "addClock", which onResponseSuccess matches.
        ClockRequestFactory clockRequestFactory= new ClockRequestFactory();
        clockRequestFactory.setAlamHour(hourList.get(lpHour.getSelectedItem()));
        clockRequestFactory.setAlamMinutes(minuteList.get(lpMinute.getSelectedItem()));
        clockRequestFactory.setAlamCycle(weekStatus);
        clockRequestFactory.setAlamStatus(1);
        clockRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        String url_alam_add=clockRequestFactory.getUrlWithQueryString(Constants.URL_ALAM_ADD);
        LanrenorManager.getInstance().makePostRequest(url_alam_add,clockRequestFactory.create(),"addClock");
    }

    /**
     * 编辑闹钟
     */
    private void edit(){
        ClockRequestFactory clockRequestFactory= new ClockRequestFactory();
        // Same as add, except the preloaded clock's alam_id is included and the tag is
        // "editClock"; the status sent is always 1, whatever the clock held.
        clockRequestFactory.setAlamId(clock.alam_id);
        clockRequestFactory.setAlamHour(hourList.get(lpHour.getSelectedItem()));
        clockRequestFactory.setAlamMinutes(minuteList.get(lpMinute.getSelectedItem()));
        clockRequestFactory.setAlamCycle(weekStatus);
        clockRequestFactory.setAlamStatus(1);
        clockRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        String url_alam_edit=clockRequestFactory.getUrlWithQueryString(Constants.URL_ALAM_EDIT);
        LanrenorManager.getInstance().makePostRequest(url_alam_edit,clockRequestFactory.create(),"editClock");
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
