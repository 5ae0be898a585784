/*
 * Lists the user's alarms from the server, lets the user add, edit or swipe-delete them, and sends
 * up to five of them to the watch. getClock fetches the list into clockListBean, whose data list
 * is the one given to the adapter, so a row position indexes it directly. Successful delete and
 * edit replies run getClock again. Confirm calls synWatch, which packs five alarm slots into one
 * cmd_A8 call in the shared WebView and writes the result over Bluetooth. A native 0xa8 event then
 * goes through paras_cmd, whose callback shows a message and closes the screen, while a
 * refresh_clock event reloads the list.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.adapter.ClockListAdapter;
import com.lanrenor.fit.factory.ClockRequestFactory;
import com.lanrenor.fit.factory.GeneralRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.BaseBean;
import com.lanrenor.fit.model.ClockListBean;
import com.lanrenor.fit.model.EventByte;
import com.lanrenor.fit.view.SwipeMenu;
import com.google.gson.Gson;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

//闹钟设置列表页
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class ClockSettingActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

    private SwipeMenuListView lvClock;// 滑动删除listview

    private ClockListAdapter clockListAdapter;// 闹钟设置适配器

    /**
     * Null until the first getClock reply, and replaced by every later one, including replies with
     * a non-zero code.
     */
    private ClockListBean clockListBean;//闹钟集合实体

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_clock_setting, null);
    }

    @Override
    protected void initView() {

        //标题栏背景色
        findViewById(R.id.viewStatusBar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.rlTitleBg).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        //设置标题分割线
        findViewById(R.id.viewNvLine).setVisibility(View.GONE);
        //返回按钮
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        //取消按钮
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        //确定按钮
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        //右侧文本
        ((TextView) findViewById(R.id.txtRight)).setText(getString(R.string.ok));
        //左侧文本
        ((TextView) findViewById(R.id.txtLeft)).setText(getString(R.string.back));
        //右侧文本颜色
        ((TextView) findViewById(R.id.txtRight)).setTextColor(ContextCompat.getColor(this, R.color.white));
        //左侧文本颜色
        ((TextView) findViewById(R.id.txtLeft)).setTextColor(ContextCompat.getColor(this, R.color.white));

        lvClock = (SwipeMenuListView) findViewById(R.id.lvClock);

        clockListAdapter = new ClockListAdapter(this);
        lvClock.setAdapter(clockListAdapter);
        // create a MenuCreator
        SwipeMenu menuCreator = new SwipeMenu(this);
        // SwipeMenu supplies the swipe actions; a tap on one goes to onMenuItemClick, which
        // deletes that row.
        lvClock.setMenuCreator(menuCreator);
        lvClock.setOnMenuItemClickListener(this);
        lvClock.setOnItemClickListener(this);

        findViewById(R.id.btnAdd).setOnClickListener(this);

        findViewById(R.id.btnNext).setOnClickListener(this);

        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    /**
     * The loading shown here is hidden by whichever network callback answers getClock.
     */
    @Override
    protected void initData() {

        showLoading();

        getClock();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    /**
     * Every reply hides the loading, then the request tag picks the branch; response must be a
     * JSONObject for the cast.
     */
    @Override
    public void onResponseSuccess(String tag, Object response) {
        hideLoading();
        //强转为json
        JSONObject jsonObject = (JSONObject) response;
        //查询闹钟列表接口回调
        if (tag.equals("getClock")) {
            //解析json到实体对象
            clockListBean = new Gson().fromJson(jsonObject.toString(), ClockListBean.class);

            if (clockListBean.code == 0) {

                // A null or empty data list takes the else branch, which clears the rows and shows
                // the empty view; onClick checks the same conditions before syncing.
                if ((clockListBean.data != null) && (clockListBean.data.size() > 0)) {

                    clockListAdapter.setDataList(clockListBean.data);

                    noDataView.setVisibility(View.GONE);

                    // Adding stops at five alarms, the number of slots synWatch sends; with five
                    // the add button is hidden.
                    if (clockListBean.data.size() >= 5) {
                        findViewById(R.id.btnAdd).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
                    }

                } else {

                    // Clearing the adapter keeps the visible rows in step with clockListBean.data,
                    // which row clicks index.
                    clockListAdapter.setDataList(new ArrayList<>());

                    noDataView.setVisibility(View.VISIBLE);
                }

            } else {

                // A non-zero code shows the empty view and clears the rows, whose positions no
                // longer index clockListBean.data.
                clockListAdapter.setDataList(new ArrayList<>());
                noDataView.setVisibility(View.VISIBLE);
            }
        }
        //删除闹钟接口回调
        else if (tag.equals("deleteClock")) {
            //解析json到实体对象
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            //刷新闹钟列表
            if (baseBean.code == 0) {
                // The reload runs with no loading dialog, because hideLoading already ran at the
                // top of this method.
                getClock();
            } else {
                // A non-zero code shows the server's msg text, and the list is left as it is.
                TXToastUtil.getInstance().showMessage(baseBean.msg);
            }
        }
        //编辑闹钟接口回调
        else if (tag.equals("editClock")) {
            //解析json到实体对象
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            //刷新闹钟列表
            if (baseBean.code == 0) {
                getClock();
            } else {
                TXToastUtil.getInstance().showMessage(baseBean.msg);
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    /**
     * The row's alarm goes to AddClockActivity under the key "clock"; position i indexes
     * clockListBean.data, the same list the adapter shows.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //跳转到闹钟编辑页
        Intent intent = new Intent(this, AddClockActivity.class);
        //携带参数到跳转页
        intent.putExtra("clock", clockListBean.data.get(i));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            //增加闹钟
            case R.id.btnAdd:

                // Started without the "clock" extra that a row tap passes.
                startActivity(new Intent(this, AddClockActivity.class));
                break;
            //取消
            case R.id.btnCancel:
                finish();
                break;
            //确认
            case R.id.btnNext:

                // The loading appears before the empty check, so the empty case has to hide it
                // again.
                showLoading();

                // With no alarms nothing is sent to the watch; the loading goes again and a message
                // is shown.
                if ((clockListBean == null) || (clockListBean.data == null) || (clockListBean.data.size() <= 0)) {
                    hideLoading();
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_108));
                } else {
                    synWatch();
                }

                break;
        }
    }

    /**
     * position indexes clockListBean.data; index is not read. The list reloads through the
     * deleteClock reply.
     */
    @Override
    public boolean onMenuItemClick(int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {
        showLoading();
        //删除闹钟
        delete(clockListBean.data.get(position).alam_id);
        return false;
    }

    /**
     * The loading is hidden on every native event, whatever its type.
     */
    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        //隐藏弹框
        hideLoading();
        //刷新列表
        if (event.eventType.equals("refresh_clock")) {
            getClock();
        }
        //设置闹钟返回
        else if (event.eventType.equals("0xa8")) {

            //js方法
            String method_syn_clock = "javascript:paras_cmd(" + jsString(((EventByte) event).hexDataStr) + ")";
            // For 0xa8 the event must be an EventByte, or the cast throws; its hexDataStr is
            // quoted and handed to paras_cmd.
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method_syn_clock, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // Drops the first two and last two characters and removes every backslash; a
                    // 7-character "abXYZcd" gives "XYZ", and a result shorter than four characters
                    // makes substring throw.
                    String response = s.substring(2, s.length() - 2).replace("\\", "");
                    //解析json到实体对象
                    BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                    // The message and close happen once the callback runs, whatever the parsed
                    // content is.
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_96));
                    finish();
                }
            });
        }
    }

    /**
     * 闹钟列表
     */
    private void getClock() {
        // GET request keyed by the stored user code; the reply arrives with the tag "getClock".
        GeneralRequestFactory generalRequestFactory = new GeneralRequestFactory();
        generalRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));

        String url = generalRequestFactory.getUrlWithQueryString(Constants.URL_ALAM_LIST);
        LanrenorManager.getInstance().makeGetRequest(url, generalRequestFactory.create(), "getClock");
    }

    /**
     * 删除闹钟
     */
    private void delete(String alamId) {
        // POST with the alarm id and user code; its reply goes to the deleteClock branch.
        ClockRequestFactory clockRequestFactory = new ClockRequestFactory();
        clockRequestFactory.setAlamId(alamId);
        clockRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));

        String url = clockRequestFactory.getUrlWithQueryString(Constants.URL_ALAM_DEL);
        LanrenorManager.getInstance().makePostRequest(url, clockRequestFactory.create(), "deleteClock");
    }

    /**
     * 将值转换为js字符串字面量
     */
    private static String jsString(Object value) {
        // Same quoting as the step goal screen: double quotes around the value, inner quotes and
        // backslashes escaped, null becomes "null".
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * 闹钟同步至手表
     */
    private void synWatch() {

        // Five slots of four arguments each, 20 in all. Every piece ends in a comma except the
        // last slot's cycle, which closes the argument list. Slots with no alarm keep "0", so with
        // two alarms slots 3 to 5 are sent as all zeros.
        String alam1_active = "\"0\",", alam1_hour = "\"0\",", alam1_minutes = "\"0\",", alam1_cycle = "\"0\",",
                alam2_active = "\"0\",", alam2_hour = "\"0\",", alam2_minutes = "\"0\",", alam2_cycle = "\"0\",",
                alam3_active = "\"0\",", alam3_hour = "\"0\",", alam3_minutes = "\"0\",", alam3_cycle = "\"0\",",
                alam4_active = "\"0\",", alam4_hour = "\"0\",", alam4_minutes = "\"0\",", alam4_cycle = "\"0\",",
                alam5_active = "\"0\",", alam5_hour = "\"0\",", alam5_minutes = "\"0\",", alam5_cycle = "\"0\"";

        //遍历闹钟集合
        if ((clockListBean != null) && (clockListBean.data.size() > 0)) {
            // The index picks the slot: row 0 fills slot 1 and so on. Rows past index 4 match no
            // branch and are not sent.
            for (int i = 0; i < clockListBean.data.size(); i++) {
                //第1条数据
                if (i == 0) {
                    alam1_active = jsString(clockListBean.data.get(i).alam_active) + ",";
                    alam1_hour = jsString(clockListBean.data.get(i).alam_hour) + ",";
                    alam1_minutes = jsString(clockListBean.data.get(i).alam_minutes) + ",";
                    alam1_cycle = jsString(clockListBean.data.get(i).alam_cycle) + ",";
                }
                //第2条数据
                else if (i == 1) {
                    alam2_active = jsString(clockListBean.data.get(i).alam_active) + ",";
                    alam2_hour = jsString(clockListBean.data.get(i).alam_hour) + ",";
                    alam2_minutes = jsString(clockListBean.data.get(i).alam_minutes) + ",";
                    alam2_cycle = jsString(clockListBean.data.get(i).alam_cycle) + ",";
                }
                //第3条数据
                else if (i == 2) {
                    alam3_active = jsString(clockListBean.data.get(i).alam_active) + ",";
                    alam3_hour = jsString(clockListBean.data.get(i).alam_hour) + ",";
                    alam3_minutes = jsString(clockListBean.data.get(i).alam_minutes) + ",";
                    alam3_cycle = jsString(clockListBean.data.get(i).alam_cycle) + ",";
                }
                //第4条数据
                else if (i == 3) {
                    alam4_active = jsString(clockListBean.data.get(i).alam_active) + ",";
                    alam4_hour = jsString(clockListBean.data.get(i).alam_hour) + ",";
                    alam4_minutes = jsString(clockListBean.data.get(i).alam_minutes) + ",";
                    alam4_cycle = jsString(clockListBean.data.get(i).alam_cycle) + ",";
                }
                //第5条数据
                else if (i == 4) {
                    alam5_active = jsString(clockListBean.data.get(i).alam_active) + ",";
                    alam5_hour = jsString(clockListBean.data.get(i).alam_hour) + ",";
                    alam5_minutes = jsString(clockListBean.data.get(i).alam_minutes) + ",";
                    // No trailing comma, because this is the last argument before the closing
                    // parenthesis.
                    alam5_cycle = jsString(clockListBean.data.get(i).alam_cycle);
                }
            }
        }
        //设置闹钟
        String method_syn_clock = "javascript:cmd_A8(" +
                alam1_active +
                alam1_hour +
                alam1_minutes +
                alam1_cycle +
                alam2_active +
                alam2_hour +
                alam2_minutes +
                alam2_cycle +
                alam3_active +
                alam3_hour +
                alam3_minutes +
                alam3_cycle +
                alam4_active +
                alam4_hour +
                alam4_minutes +
                alam4_cycle +
                alam5_active +
                alam5_hour +
                alam5_minutes +
                alam5_cycle +
                ")";
        // Prints the full call text to standard output.
        System.out.println("-------------" + method_syn_clock);

        // The result is written to Bluetooth unchanged; this screen takes no further step until a
        // native event of type 0xa8 reaches onRecvNativeMessage.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method_syn_clock, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                System.out.println("cmd_A8 js response-------------" + s);
                //将js返回的数据发送给蓝牙
                BluetoothDeviceManager.getInstance().write(s);
            }
        });
    }
}
