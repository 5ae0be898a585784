/*
 * Shows one week of sleep data; initData requests the current week, and the radio group switches
 * between this week and the previous one. getData turns the week's first and last day into a
 * whole-day time range and sends it under a week tag. onResponseSuccess parses the reply with Gson
 * and fills the total and average hours. It then passes the list, the measured list height, the
 * largest daily total and the screen width in pixels to SleepWeekDataListAdapter. The share button
 * forwards the two summary texts to ShareActivity.
 */
package com.lanrenor.fit.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.ShareActivity;
import com.lanrenor.fit.adapter.SleepWeekDataListAdapter;
import com.lanrenor.fit.factory.GetHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.SleepListDataBean;
import com.lanrenor.fit.view.calendarview.utils.CalendarUtil;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXStringUtils;
import com.mireno.android.utils.TXSysInfoUtils;
import com.mireno.android.view.TXHorizontalListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class SleepWeekFragment extends BaseFragment {


    private TXHorizontalListView listview;
    private SleepWeekDataListAdapter sleepWeekDataListAdapter;
    private int[] cDate = CalendarUtil.getCurrentDate();
    private TextView txtTotalHour;
    private TextView txtLvHour;
    /**
     * List height in pixels, read by the runnable posted in initView after layout; the adapter
     * receives 0 if a reply is handled before then.
     */
    private int totalLineHeight = 0;

    public SleepWeekFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResponseSuccess(String tag, Object response) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) response;
        // Only replies sent with the week tag from getData are processed; the loading indicator is
        // hidden for every tag.
        if (tag.equals("URL_GET_WEEK_SLEEP_DATA")) {
            SleepListDataBean bean = new Gson().fromJson(jsonObject.toString(), SleepListDataBean.class);
            if (bean != null && bean.data != null) {
                // A missing or empty list becomes a new ArrayList, so in this branch the maximum
                // loop and the adapter get a non-null list.
                if (bean.data.data == null || bean.data.data.size() == 0) {
                    bean.data.data = new ArrayList<SleepListDataBean.SleepData>();
                    noDataView.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.INVISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);

                }
                // Total and average go through TXStringUtils.numberFormat with 2 as its second
                // argument.
                txtTotalHour.setText(TXStringUtils.numberFormat(bean.data.sum_hour, 2) + "");
                txtLvHour.setText(TXStringUtils.numberFormat(bean.data.avg_hour, 2) + "");

                // maxSleep is the largest per-entry sum of sleep_long, sleep_short and qx_hour.
                // For example, totals of 7.0 and 9.5 give 9.5; with no entries it stays 0.
                double maxSleep = 0;
                for (SleepListDataBean.SleepData itemData : bean.data.data) {
                    double curTotalSleep = itemData.sleep_long + itemData.sleep_short + itemData.qx_hour;
                    if (curTotalSleep > maxSleep) {
                        maxSleep = curTotalSleep;
                    }
                }
                // Screen width in pixels is read from the hosting activity's display metrics on
                // each reply and passed after the height and the maximum.
                sleepWeekDataListAdapter.setDataList(bean.data.data, totalLineHeight, maxSleep, TXSysInfoUtils.getDisplayMetrics(getActivity()).widthPixels);
            } else {
                // With no data object only the visibility changes; the summary texts keep their
                // previous values.
                noDataView.setVisibility(View.VISIBLE);
                listview.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sleep_week, null);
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

        txtTotalHour = ((TextView) view.findViewById(R.id.txtTotalHour));
        txtLvHour = ((TextView) view.findViewById(R.id.txtLvHour));


        sleepWeekDataListAdapter = new SleepWeekDataListAdapter(getActivity());
        listview.setAdapter(sleepWeekDataListAdapter);

        // Posting defers the height read until after layout, when getHeight returns the measured
        // size.
        listview.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight = listview.getHeight();

            }
        });
        RadioGroup rgDate = (RadioGroup) view.findViewById(R.id.rgDate);
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch moves the underline drawable to the checked button, clears it from
                // the other, then requests that week.
                if (checkedId == R.id.rbtnBBeforeWeek) {
                    ((RadioButton) view.findViewById(R.id.rbtnBBeforeWeek)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.line);
                    ((RadioButton) view.findViewById(R.id.rbtnThisWeek)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    // One day before the first day of this week falls in the previous week
                    Date beforeWeek = new Date(TXDateUtil.getFirstWeekDay(new Date()).getTime() - (1000 * 24 * 60 * 60));
                    // The previous week's range is the first and last week day of the date
                    // 86,400,000 ms (one day) before this week's first day.
                    showLoadingAndStay();
                    getData(
                            TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(beforeWeek), "yyyy-MM-dd"),
                            TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(beforeWeek), "yyyy-MM-dd"));

                } else if (checkedId == R.id.rbtnThisWeek) {
                    ((RadioButton) view.findViewById(R.id.rbtnBBeforeWeek)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    ((RadioButton) view.findViewById(R.id.rbtnThisWeek)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.line);
                    showLoadingAndStay();
                    // This week is bounded by getFirstWeekDay and getLastWeekDay of the current
                    // date, each formatted as yyyy-MM-dd.
                    getData(
                            TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()), "yyyy-MM-dd"),
                            TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
                }
            }
        });
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void initData() {
        // The initial load uses the same range as the this-week button, whichever button the
        // layout marks as checked.
        showLoadingAndStay();

        getData(
                TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()), "yyyy-MM-dd"),
                TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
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
            // Share sends the total and average texts as they currently read; the third row's
            // extras are empty strings.
            case R.id.btnShare:
                Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                shareIntent.putExtra("txt000", getString(R.string.lanrenor_txt_136));
                shareIntent.putExtra("txt01", getString(R.string.lanrenor_txt_78));
                shareIntent.putExtra("txt02", txtTotalHour.getText().toString());
                shareIntent.putExtra("txt022", getString(R.string.hour));
                shareIntent.putExtra("txt03", getString(R.string.lanrenor_txt_84));
                shareIntent.putExtra("txt04", txtLvHour.getText().toString());
                shareIntent.putExtra("txt044", getString(R.string.hour));
                shareIntent.putExtra("txt05", "");
                shareIntent.putExtra("txt06", "");
                shareIntent.putExtra("txt066", "");
                startActivity(shareIntent);
                break;

        }
    }

    /**
     * Appends 00:00:00 and 23:59:59 to the two dates and adds the user code saved under USER_CODE,
     * or an empty string. It then sends the GET under the week tag that onResponseSuccess checks.
     */
    private void getData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startTime + " 00:00:00");
        factory.setEndTime(endTime + " 23:59:59");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SLEEP_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_WEEK_SLEEP_DATA");
    }
}
