/*
 * Shows step data for one day: a horizontal list of entries plus totals for steps, completion
 * rate, distance and calories, with a share button. initData takes the date from the "date" extra
 * or uses today, and requests that day's sport data with the tag "getDataByDate".
 * onResponseSuccess parses the JSON, switches between the list and the no-data view, and fills in
 * the totals. The share button passes the shown totals and label strings to ShareActivity.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.adapter.BushuDayListAdapter;
import com.lanrenor.fit.factory.GetHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.DayBushuListBean;
import com.lanrenor.fit.view.calendarview.bean.DateBean;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXStringUtils;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.view.TXHorizontalListView;

import java.util.Date;

import org.json.JSONObject;

public class BushuDayActivity extends BaseActivity {

    private TXHorizontalListView listview;
    private BushuDayListAdapter bushuDayListAdapter;
    private TextView txtBushu,txtPesent,txtLicheng,txtHot;
    /**
     * Height of the list view, read after layout through post; it stays 0 until that runnable has
     * run, and it is passed to the adapter along with the data.
     */
    private int totalLineHeight = 0;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.fragment_bushu_day, null);
    }

    @Override
    protected void initView() {
        ((TextView)findViewById(R.id.txtTitle)).setText(getString(R.string.lanrenor_txt_105));
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        findViewById(R.id.btnShare).setOnClickListener(this);
        listview = (TXHorizontalListView) findViewById(R.id.listview);
        txtBushu = (TextView) findViewById(R.id.txtBushu);
        txtPesent= (TextView) findViewById(R.id.txtPesent);
        txtLicheng= (TextView) findViewById(R.id.txtLicheng);
        txtHot= (TextView) findViewById(R.id.txtHot);
        bushuDayListAdapter = new BushuDayListAdapter(this);
        listview.setAdapter(bushuDayListAdapter);
        listview.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight = listview.getHeight();
            }
        });

        ((RadioGroup) findViewById(R.id.rgDate)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtDate)).setVisibility(View.VISIBLE);

    }

    @Override
    public void initData() {
        // The first three solar values are joined with dashes into a yyyy-MM-dd string; without
        // the extra, today's date is used.
        DateBean dateBean = (DateBean) getIntent().getSerializableExtra("date");
        Date day = new Date();
        if (dateBean != null) {
            day = TXDateUtil.str2Date(dateBean.getSolar()[0] + "-" + dateBean.getSolar()[1] + "-" + dateBean.getSolar()[2], "yyyy-MM-dd");
        }
        ((TextView) findViewById(R.id.txtDate)).setText(TXDateUtil.date2Str(day, "yyyy-MM-dd"));
        // The same date is passed as both start and end, and getData widens them to cover the full
        // day.
        showLoadingAndStay();
        getData(TXDateUtil.date2Str(day, "yyyy-MM-dd"), TXDateUtil.date2Str(day, "yyyy-MM-dd"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                finish();
            }
            break;
            // Each extra pairs a key with either a fixed label or the text currently shown, so
            // sharing before the data loads sends whatever the views hold at that moment.
            case R.id.btnShare: {
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("txt000", getString(R.string.lanrenor_txt_106));
                intent.putExtra("txt01", getString(R.string.lanrenor_txt_107));
                intent.putExtra("txt02", txtBushu.getText().toString());
                intent.putExtra("txt022", getString(R.string.bu));
                intent.putExtra("txt03", getString(R.string.over));
                intent.putExtra("txt04", txtPesent.getText().toString());
                intent.putExtra("txt044", "%");
                intent.putExtra("txt05", getString(R.string.licheng));
                intent.putExtra("txt06", txtLicheng.getText().toString());
                intent.putExtra("txt066", getString(R.string.lanrenor_txt_64));
                startActivity(intent);
            }
            break;
        }
    }

    private void getData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        // Times span 00:00:00 to 23:59:59, so a start and end on the same date cover that whole
        // day.
        factory.setStartTime(startTime + " " + "00:00:00");
        factory.setEndTime(endTime + " " + "23:59:59");
        // The user code falls back to an empty string when none is stored.
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        // The tag "getDataByDate" comes back to onResponseSuccess and must match the check
        // there.
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "getDataByDate");
    }

    @Override
    public void onResponseSuccess(String tag, Object response) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) response;
        if (tag.equals("getDataByDate")) {
            DayBushuListBean dayBushuListBean = new Gson().fromJson(jsonObject.toString(), DayBushuListBean.class);
            if (dayBushuListBean != null) {
                // A missing outer data object, a missing list or an empty list all show the
                // no-data view; the list is made invisible, so it still keeps its space.
                if (dayBushuListBean.data ==null||dayBushuListBean.data.data ==null||dayBushuListBean.data.data.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.INVISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    // The largest step count goes to the adapter with the height; for entries of
                    // 120, 800 and 450 the max is 800, and if every count is zero or below it
                    // stays 0.
                    int max=0;
                    for (DayBushuListBean.DayBushu dayBushu:dayBushuListBean.data.data) {
                        if (dayBushu.bushu>max){
                            max=dayBushu.bushu;
                        }
                    }
                    bushuDayListAdapter.setDataList(dayBushuListBean.data.data, totalLineHeight,max);
                    // An empty step total is shown as "0".
                    txtBushu.setText(TextUtils.isEmpty(dayBushuListBean.data.bushu)?"0":dayBushuListBean.data.bushu);
                    txtPesent.setText(""+ TXStringUtils.numberFormat(dayBushuListBean.data.done_rate,2));
                    // Distance and calories are divided by 1000 before being passed with 2 to
                    // numberFormat, so a distance of 2500 becomes 2.5 before formatting.
                    txtLicheng.setText(""+TXStringUtils.numberFormat(dayBushuListBean.data.distance/1000d,2));
                    txtHot.setText(""+TXStringUtils.numberFormat(dayBushuListBean.data.cal/1000d,2));
                }
            } else {
                noDataView.setVisibility(View.VISIBLE);
                listview.setVisibility(View.INVISIBLE);
                TXToastUtil.getInstance().showMessage(dayBushuListBean.msg);
            }
        }

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Failed and empty responses only hide the loading indicator and leave the views as they
        // were.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    //----------------------------------implement BluetoothAdapter.LeScanCallback
    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }
}
