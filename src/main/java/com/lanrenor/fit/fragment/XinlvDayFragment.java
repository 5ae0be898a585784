/*
 * Shows one day's heart-rate figures as a horizontal list plus maximum, minimum and average
 * labels. initView wires the views and a three-button day selector. initData and each selector
 * change call getData, which sends a GET request tagged "URL_GET_HEART_DATA". onResponseSuccess
 * parses the JSON reply with Gson and fills the adapter and the labels. The list's measured height
 * is kept in totalLineHeight and handed to the adapter along with each day's data, and the share
 * button forwards the labels' current text to ShareActivity.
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
import com.lanrenor.fit.adapter.XinlvDayListAdapter;
import com.lanrenor.fit.factory.GetHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.DayXinLvListBean;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.view.TXHorizontalListView;

import java.util.Date;

import org.json.JSONObject;

public class XinlvDayFragment extends BaseFragment {


    private TXHorizontalListView listview;
    private TextView txtMax;
    private TextView txtMin;
    private TextView txtMean;
    /**
     * Created in initView; receives the parsed per-day list together with the measured list
     * height.
     */
    private XinlvDayListAdapter xinlvDayListAdapter;

    @Override
    public void onResponseSuccess(String tag, final Object object) {
        // The spinner is hidden before any branch runs, so it also clears when parsing fails and
        // the exception is swallowed below.
        hideLoading();
        JSONObject jsonObject = (JSONObject) object;

        // Only replies carrying the tag set in getData are handled; any other tag is ignored.
        if (tag.equals("URL_GET_HEART_DATA")) {
            DayXinLvListBean bean = null;
            try {
                // The JSON object is turned back into text and mapped onto DayXinLvListBean; any
                // exception from here on is caught by the empty catch, which leaves the previous
                // figures on screen.
                bean = new Gson().fromJson(jsonObject.toString(), DayXinLvListBean.class);
                if (bean != null && bean.data != null) {
                    if (bean.data == null) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }
                    // totalLineHeight comes from the Runnable posted in initView; a reply that
                    // arrives before the list is laid out passes 0.
                    xinlvDayListAdapter.setDataList(bean.data.data,totalLineHeight);
                    // Appending "" turns the numeric rates into text; onClick later reads this
                    // text back for sharing.
                    txtMax.setText(bean.data.max_rate + "");
                    txtMin.setText(bean.data.min_rate + "");
                    txtMean.setText(bean.data.avg_rate + "");
                } else{
                    // When the reply has no data block, the no-data view is shown and the server's
                    // msg is toasted.
                    noDataView.setVisibility(View.VISIBLE);
                    TXToastUtil.getInstance().showMessage(bean.msg);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_xinlv_day, null);
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // A failed request only clears the loading indicator; the labels and the list keep their
        // previous content.
        hideLoading();

    }

    @Override
    public void initView(final View rootView) {
        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.xinlv));
        // Back and share clicks are routed to this fragment's onClick.
        rootView.findViewById(R.id.btnBack).setOnClickListener(this);
        rootView.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btnShare).setOnClickListener(this);
        listview = (TXHorizontalListView) rootView.findViewById(R.id.listview);
        txtMax = (TextView) rootView.findViewById(R.id.txtMax);
        txtMin = (TextView) rootView.findViewById(R.id.txtMin);
        txtMean = (TextView) rootView.findViewById(R.id.txtMean);

        xinlvDayListAdapter = new XinlvDayListAdapter(getContext());
        listview.setAdapter(xinlvDayListAdapter);
        // getHeight returns 0 until layout, so the height is read in a Runnable that runs after
        // the list has been laid out.
        listview.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight = listview.getHeight();
            }
        });
        RadioGroup rgDate = (RadioGroup) rootView.findViewById(R.id.rgDate);
        // Each branch moves the line drawable under the chosen button, clears it from the other
        // two buttons, and then requests that single day.
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice moves the underline and loads that day's figures.
                if (checkedId == R.id.rbtnBeforeYesterday) {
                    //前天
                    RadioButton rbtnBeforeYesterday = (RadioButton) rootView.findViewById(R.id.rbtnBeforeYesterday);
                    rbtnBeforeYesterday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.line);
                    RadioButton rbtnYesterday = (RadioButton) rootView.findViewById(R.id.rbtnYesterday);
                    rbtnYesterday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    RadioButton rbtnToday = (RadioButton) rootView.findViewById(R.id.rbtnToday);
                    rbtnToday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    showLoadingAndStay();
                    // The day before yesterday is yesterday minus 24*60*60*1000 = 86,400,000 ms,
                    // formatted as yyyy-MM-dd.
                    String day = TXDateUtil.date2Str(new Date(TXDateUtil.getYesterday().getTime() - 24 * 60 * 60 * 1000L), "yyyy-MM-dd");
                    // The same day is passed as both start and end; getData widens it to run from
                    // 00:00:00 to 23:59:59.
                    getData(day, day);

                } else if (checkedId == R.id.rbtnYesterday) {
                    //昨天
                    RadioButton rbtnBeforeYesterday = (RadioButton) rootView.findViewById(R.id.rbtnBeforeYesterday);
                    rbtnBeforeYesterday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    RadioButton rbtnYesterday = (RadioButton) rootView.findViewById(R.id.rbtnYesterday);
                    rbtnYesterday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.line);
                    RadioButton rbtnToday = (RadioButton) rootView.findViewById(R.id.rbtnToday);
                    rbtnToday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

                    showLoadingAndStay();
                    getData(TXDateUtil.date2Str((TXDateUtil.getYesterday()), "yyyy-MM-dd"), TXDateUtil.date2Str((TXDateUtil.getYesterday()), "yyyy-MM-dd"));

                } else if (checkedId == R.id.rbtnToday) {
                    //今天
                    RadioButton rbtnBeforeYesterday = (RadioButton) rootView.findViewById(R.id.rbtnBeforeYesterday);
                    rbtnBeforeYesterday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    RadioButton rbtnYesterday = (RadioButton) rootView.findViewById(R.id.rbtnYesterday);
                    rbtnYesterday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    RadioButton rbtnToday = (RadioButton) rootView.findViewById(R.id.rbtnToday);
                    rbtnToday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.line);

                    showLoadingAndStay();
                    getData(TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"), TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"));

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
        showLoadingAndStay();
        // Before any selector change, today's figures are requested as a single-day range.
        getData(TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"), TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"));

    }

    @Override
    public boolean handleMessage(Message msg) {


        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack://返回按钮
                getActivity().finish();
                break;
            case R.id.btnShare://分享按钮
                // Extras pair label strings with the current label text and a bpm unit: the mean
                // goes under txt02, the maximum under txt04 and the minimum under txt06.
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("txt000",getString(R.string.lanrenor_txt_142));
                intent.putExtra("txt01",getString(R.string.lanrenor_txt_84));
                intent.putExtra("txt02",txtMean.getText().toString());
                intent.putExtra("txt022","bpm");
                intent.putExtra("txt03",getString(R.string.lanrenor_txt_86));
                intent.putExtra("txt04",txtMax.getText().toString());
                intent.putExtra("txt044","bpm");
                intent.putExtra("txt05",getString(R.string.lanrenor_txt_88));
                intent.putExtra("txt06",txtMin.getText().toString());
                intent.putExtra("txt066","bpm");

                startActivity(intent);

                break;
        }

    }

    /**
     * 获取数据
     * @param startTime
     * @param endTime
     */
    private void getData(String startTime,String endTime) {
        // Builds a history query for one user over whole days. Both arguments are yyyy-MM-dd
        // strings, so day d becomes "d 00:00:00" to "d 23:59:59".
        GetHistoryDataRequestFactory requestFactory = new GetHistoryDataRequestFactory();
        requestFactory.setStartTime(startTime+" 00:00:00");
        requestFactory.setEndTime(endTime+" 23:59:59");

        // The user code is read from shared preferences under USER_CODE, with an empty string when
        // nothing is stored.
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_HEART_DATA);
        // The tag is passed back to onResponseSuccess, which uses it to pick the parsing branch.
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "URL_GET_HEART_DATA");
    }

    /**
     * Set once by the Runnable posted in initView, and stays 0 until the list has been laid out.
     */
    private int totalLineHeight=0;//水位线

}
