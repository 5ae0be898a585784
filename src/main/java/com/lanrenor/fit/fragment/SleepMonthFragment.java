/*
 * Shows one month of sleep data. initData requests the current month and builds a month-only date
 * picker; tapping the date text opens that picker, and the chosen month is requested the same way.
 * getData turns a first and last day into a whole-day range and sends it under a month tag.
 * onResponseSuccess parses the reply with Gson, fills the total and average hours, and hands the
 * list, the measured list height and the largest daily total to SleepDataListAdapter. The share
 * button forwards the two summary texts to ShareActivity.
 */
package com.lanrenor.fit.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.ShareActivity;
import com.lanrenor.fit.adapter.SleepDataListAdapter;
import com.lanrenor.fit.factory.GetHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.SleepListDataBean;
import com.lanrenor.fit.view.CustomDatePicker;
import com.lanrenor.fit.view.calendarview.utils.CalendarUtil;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXStringUtils;
import com.mireno.android.view.TXHorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SleepMonthFragment extends BaseFragment {


    private TXHorizontalListView listview;
    private SleepDataListAdapter sleepDataListAdapter;
    /**
     * Captured when the fragment instance is created; only its first two entries are used, to
     * build the initial date label in initView.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();
    private TextView txtDate;
    private CustomDatePicker customDatePicker;
    private TextView txtTotalHour;
    private TextView txtLvHour;
    /**
     * List height in pixels, read by the runnable posted in initView after layout; it is 0 until
     * that runnable runs.
     */
    private int totalLineHeight = 0;


    public SleepMonthFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResponseSuccess(String tag, Object response) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) response;
        // Only replies sent with the month tag from getData are processed, although getData
        // requests the same URL constant as the day and week screens.
        if (tag.equals("URL_GET_MONTH_SLEEP_DATA")) {

            SleepListDataBean bean = new Gson().fromJson(jsonObject.toString(), SleepListDataBean.class);
            if (bean != null && bean.data != null) {
                // A missing or empty list is replaced with a new ArrayList, so in this branch the
                // maximum loop and the adapter always get a non-null list.
                if (bean.data.data == null || bean.data.data.size() == 0) {
                    bean.data.data = new ArrayList<SleepListDataBean.SleepData>();
                    noDataView.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.INVISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);

                }

                // Total and average are passed through TXStringUtils.numberFormat with 2 as its
                // second argument before display.
                txtTotalHour.setText(TXStringUtils.numberFormat(bean.data.sum_hour, 2) + "");
                txtLvHour.setText(TXStringUtils.numberFormat(bean.data.avg_hour, 2) + "");

                // maxSleep is the largest per-entry sum of sleep_long, sleep_short and qx_hour.
                // For example, entries totalling 6.5, 8.0 and 7.2 give 8.0; with no entries it
                // stays 0.
                double maxSleep = 0;
                for (SleepListDataBean.SleepData itemData : bean.data.data) {
                    double curTotalSleep = itemData.sleep_long + itemData.sleep_short + itemData.qx_hour;
                    if (curTotalSleep > maxSleep) {
                        maxSleep = curTotalSleep;
                    }
                }
                sleepDataListAdapter.setDataList(bean.data.data, totalLineHeight, maxSleep);
            } else {
                // With no data object only the visibility changes; the total and average texts
                // keep their previous values.
                noDataView.setVisibility(View.VISIBLE);
                listview.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sleep_month, null);
    }

    @Override
    public void onResponseFailed(TXNetworkEvent response) {
        hideLoading();
    }

    @Override
    public void initView(View view) {

        ((TextView)view.findViewById(R.id.txtTitle)).setText(getString(R.string.lanrenor_txt_137));
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnShare).setOnClickListener(this);

        listview = ((TXHorizontalListView) view.findViewById(R.id.listview));
        view.findViewById(R.id.txtDate).setOnClickListener(this);
        txtDate = ((TextView) view.findViewById(R.id.txtDate));
        txtTotalHour = ((TextView) view.findViewById(R.id.txtTotalHour));
        txtLvHour = ((TextView) view.findViewById(R.id.txtLvHour));


        sleepDataListAdapter = new SleepDataListAdapter(getActivity());
        listview.setAdapter(sleepDataListAdapter);
        // The label starts as cDate[0], a dash, then cDate[1]; onClick appends -01 to this text to
        // hand the picker a full date.
        txtDate.setText(cDate[0] + "-" + cDate[1]);
        listview.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight = listview.getHeight();

            }
        });
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void initData() {
        showLoadingAndStay();

                // The range is the first and last day of the current month, formatted by the
                // one-argument date2Str overload.
                getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(new Date())),
                        TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(new Date())));
        // now, in yyyy-MM-dd HH:mm form, is the picker's end bound; the start bound is the fixed
        // string passed alongside it.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // The picker is created here rather than in initView, so the txtDate click in onClick
        // depends on initData having run first.
        customDatePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker hands back a yyyy-MM-dd HH:mm string. Splitting on the space keeps
                // the date part, and its first seven characters give the yyyy-MM label. The same
                // date, parsed, yields the first and last month days that become the request
                // range.
                txtDate.setText(time.split(" ")[0].substring(0, 7));
                getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(TXDateUtil.str2Date(time.split(" ")[0], "yyyy-MM-dd"))),
                        TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(TXDateUtil.str2Date(time.split(" ")[0], "yyyy-MM-dd"))));
            }
        }, "2016-01-01 00:00", now);
        customDatePicker.showSpecificTime(false);
        customDatePicker.showDay(false);// 显示到月
        customDatePicker.setIsLoop(true); //是否循环
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().finish();
                break;
            case R.id.btnShare:
                Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                shareIntent.putExtra("txt000", getString(R.string.lanrenor_txt_136));
                shareIntent.putExtra("txt01", getString(R.string.lanrenor_txt_78));
                shareIntent.putExtra("txt02", txtTotalHour.getText().toString());
                shareIntent.putExtra("txt022", getString(R.string.hour));
                shareIntent.putExtra("txt03", getString(R.string.lanrenor_txt_84));
                shareIntent.putExtra("txt04", txtLvHour.getText().toString());
                shareIntent.putExtra("txt044", getString(R.string.hour));
                // This screen has no third value, so the last three extras are empty strings.
                shareIntent.putExtra("txt05", "");
                shareIntent.putExtra("txt06", "");
                shareIntent.putExtra("txt066", "");
                startActivity(shareIntent);
                break;
            case R.id.txtDate:
                // Appending -01 turns the yyyy-MM label into a full date that sets where the
                // picker opens.
                customDatePicker.show(txtDate.getText().toString() + "-01");
                break;
        }
    }

    /**
     * Same whole-day range building as the day screen, sent under the month tag that
     * onResponseSuccess checks.
     */
    private void getData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startTime + " 00:00:00");
        factory.setEndTime(endTime + " 23:59:59");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SLEEP_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_MONTH_SLEEP_DATA");
    }
}
