/*
 * Shows one week of per-day records as a horizontal list, with totals for bushu, distance in
 * kilometres and days that reached their plan. The radio group switches between this week and the
 * one before; each choice computes the week's bounds and calls getData, whose "getWeekData"
 * response fills the totals, feeds the adapter and switches between the list and noDataView.
 * totalLineHeight is captured after layout by a posted runnable and handed to the adapter with the
 * largest xplan and the screen width.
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
import com.lanrenor.fit.adapter.BushuWeekDataListAdapter;
import com.lanrenor.fit.factory.GetHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.DayBushuListBean;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXStringUtils;
import com.mireno.android.utils.TXSysInfoUtils;
import com.mireno.android.view.TXHorizontalListView;

import java.util.Date;

import org.json.JSONObject;

public class BushuWeekFragment extends BaseFragment {

    private TXHorizontalListView listview;
    private BushuWeekDataListAdapter bushuWeekDataListAdapter;
    private TextView txtBushu;
    private TextView txtLicheng;
    private TextView txtPesent;
    /**
     * Stays 0 until the posted runnable runs; a response arriving before layout passes 0 to the
     * adapter.
     */
    private int totalLineHeight = 0;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_bushu_week, null);
    }

    @Override
    public void initData() {
        showLoadingAndStay();
        // Dates are formatted as bare "yyyy-MM-dd" because getData appends the time of day.
        getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()), "yyyy-MM-dd"),
                TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
    }

    @Override
    public void initView(final View rootView) {
        ((TextView) rootView.findViewById(R.id.txtTitle)).setText(getString(R.string.lanrenor_txt_105));
        rootView.findViewById(R.id.btnBack).setOnClickListener(this);
        rootView.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btnShare).setOnClickListener(this);
        listview = (TXHorizontalListView) rootView.findViewById(R.id.listview);
        bushuWeekDataListAdapter = new BushuWeekDataListAdapter(getActivity());
        listview.setAdapter(bushuWeekDataListAdapter);
        txtBushu = (TextView) rootView.findViewById(R.id.txtBushu);
        txtPesent = (TextView) rootView.findViewById(R.id.txtPesent);
        txtLicheng = (TextView) rootView.findViewById(R.id.txtLicheng);
        // Posting defers the read until the list has been laid out; getHeight would return 0 while
        // initView runs.
        listview.post(new Runnable() {

            @Override
            public void run() {
                totalLineHeight = listview.getHeight();
            }
        });
        ((RadioGroup) rootView.findViewById(R.id.rgDate))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The chosen button gets the line drawable at its bottom and the other has
                        // it cleared, marking which week is shown.
                        if (checkedId == R.id.rbtnBBeforeWeek) {
                            ((RadioButton) rootView.findViewById(R.id.rbtnBBeforeWeek))
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.line);
                            ((RadioButton) rootView.findViewById(R.id.rbtnThisWeek))
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                            // One day (86,400,000 ms, which fits in an int) before this week's
                            // first day lands in the previous week, so the first and last days of
                            // that date give the previous week's range.
                            Date date = new Date(TXDateUtil.getFirstWeekDay(new Date()).getTime()
                                    - 24 * 60 * 60 * 1000);
                            // This branch requests without calling showLoadingAndStay, while the
                            // response still calls hideLoading.
                            getData(TXDateUtil.date2Str(
                                    TXDateUtil.getFirstWeekDay(date), "yyyy-MM-dd"),
                                    TXDateUtil.date2Str(
                                            TXDateUtil.getLastWeekDay(date), "yyyy-MM-dd"));
                        } else if (checkedId == R.id.rbtnThisWeek) {
                            ((RadioButton) rootView.findViewById(R.id.rbtnBBeforeWeek))
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                            ((RadioButton) rootView.findViewById(R.id.rbtnThisWeek))
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.line);
                            showLoadingAndStay();
                            getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()), "yyyy-MM-dd"),
                                    TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
                        }
                    }
                });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().finish();
                break;
            case R.id.btnShare:
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("txt000", getString(R.string.lanrenor_txt_106));
                intent.putExtra("txt01", getString(R.string.lanrenor_txt_107));
                intent.putExtra("txt02", txtBushu.getText().toString());
                intent.putExtra("txt022", getString(R.string.bu));
                intent.putExtra("txt03", getString(R.string.Completed));
                intent.putExtra("txt04", txtPesent.getText().toString());
                intent.putExtra("txt044", getString(R.string.day));
                intent.putExtra("txt05", getString(R.string.licheng));
                intent.putExtra("txt06", txtLicheng.getText().toString());
                intent.putExtra("txt066", getString(R.string.lanrenor_txt_64));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseSuccess(String tag, Object obj) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) obj;
        // Matches the tag getData passes to makeGetRequest.
        if (tag.equals("getWeekData")) {
            DayBushuListBean dayBushuListBean = new Gson().fromJson(jsonObject.toString(),
                    DayBushuListBean.class);
            // Data is shown only for a non-empty list; any null level or an empty list falls to
            // the else branch and shows noDataView.
            if (dayBushuListBean != null && dayBushuListBean.data != null && dayBushuListBean.data.data != null && dayBushuListBean.data.data.size() > 0) {
                listview.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                txtBushu.setText(dayBushuListBean.data.bushu + " ");
                txtLicheng.setText(TXStringUtils.numberFormat((dayBushuListBean.data.distance / 1000.0), 2) + " ");
                // Starts at 0.0 so any positive plan becomes the maximum passed to the adapter.
                double xplanMax = 0.0;
                int completedDays = 0;
                for (DayBushuListBean.DayBushu dayBushu : dayBushuListBean.data.data) {
                    if (dayBushu.xplan > xplanMax) {
                        xplanMax = dayBushu.xplan;
                    }
                    // The int cast applies to the ratio before multiplying, so 8000 of 10000 gives
                    // 0 and 12000 of 10000 gives 100; a day counts once bushu reaches xplan.
                    int percent = (int) ((double) dayBushu.bushu / dayBushu.xplan) * 100;
                    if (percent >= 100) {
                        completedDays++;
                    }
                }
                // The adapter gets the list with the measured list height, the largest plan and
                // the screen width in pixels.
                bushuWeekDataListAdapter.setDataList(dayBushuListBean.data.data, totalLineHeight, xplanMax, TXSysInfoUtils.getDisplayMetrics(getActivity()).widthPixels);
                txtPesent.setText(completedDays + " ");
                if (dayBushuListBean.data.data.size() == 0) {
                    listview.setVisibility(View.INVISIBLE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            } else {
                // Invisible keeps the list's space in the layout while noDataView is shown.
                listview.setVisibility(View.INVISIBLE);
                noDataView.setVisibility(View.VISIBLE);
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
     * Appending midnight and 23:59:59 makes the range cover both end days in full.
     */
    private void getData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startTime + " 00:00:00");
        factory.setEndTime(endTime + " 23:59:59");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "getWeekData");
    }
}
