/*
 * Shows one day of step data with a bar list and four summary texts. loadDay sends a
 * GetHistoryDataRequestFactory query covering 00:00:00 to 23:59:59 of the chosen day, tagged
 * "getBushuDay". The day is today on creation, or the day picked in the date tabs.
 * onResponseSuccess parses the answer into DayBushuListBean. It either shows the no-data overlay
 * or feeds the adapter the entries, the list height and the day's largest step count. The share
 * button copies the labels and the values currently on screen into a ShareActivity intent.
 */
package com.lanrenor.fit.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.ShareActivity;
import com.lanrenor.fit.adapter.BushuDayListAdapter;
import com.lanrenor.fit.factory.GetHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.DayBushuListBean;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXStringUtils;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.view.TXHorizontalListView;

import java.util.Date;

import org.json.JSONObject;

/**
 * The day tab of the steps screen: the twin of BushuDayActivity, with today, yesterday and the day
 * before as tabs.
 */
public class BushuDayFragment extends BaseFragment {

    /**
     * Tabs subtract whole multiples of this from the current time, so the chosen date keeps the
     * current time of day.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private TXHorizontalListView listview;
    private BushuDayListAdapter bushuDayListAdapter;
    private TextView txtBushu, txtPesent, txtLicheng, txtHot;
    private RadioGroup rgDate;
    /**
     * The bar list's pixel height, given to the adapter as the scale for bars. It stays 0 until
     * the posted runnable reads it after layout.
     */
    private int totalLineHeight = 0;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_bushu_day, null);
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.lanrenor_txt_105));
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnShare).setOnClickListener(this);
        listview = (TXHorizontalListView) view.findViewById(R.id.listview);
        txtBushu = (TextView) view.findViewById(R.id.txtBushu);
        txtPesent = (TextView) view.findViewById(R.id.txtPesent);
        txtLicheng = (TextView) view.findViewById(R.id.txtLicheng);
        txtHot = (TextView) view.findViewById(R.id.txtHot);
        bushuDayListAdapter = new BushuDayListAdapter(getContext());
        listview.setAdapter(bushuDayListAdapter);
        // A view's height is only known after layout, so it is read in a runnable posted to the
        // list rather than right here.
        listview.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight = listview.getHeight();
            }
        });
        rgDate = (RadioGroup) view.findViewById(R.id.rgDate);
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Example: the yesterday tab gives daysBack 1, so the date is now minus 86,400,000
                // ms. Any id other than the two earlier tabs counts as today.
                int daysBack = checkedId == R.id.rbtnBeforeYesterday ? 2 : checkedId == R.id.rbtnYesterday ? 1 : 0;
                // Only the checked tab gets the underline drawable at its bottom. The other two
                // have theirs cleared.
                for (int id : new int[]{R.id.rbtnBeforeYesterday, R.id.rbtnYesterday, R.id.rbtnToday}) {
                    ((RadioButton) group.findViewById(id)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, id == checkedId ? R.drawable.line : 0);
                }
                loadDay(new Date(System.currentTimeMillis() - daysBack * DAY_MILLIS));
            }
        });
    }

    @Override
    public void initData() {
        // Loads today as soon as the view is created, without waiting for a tab change.
        loadDay(new Date());
    }

    private void loadDay(Date day) {
        showLoadingAndStay();
        // Only the calendar date is kept. Appending 00:00:00 and 23:59:59 makes the range cover
        // that whole day, whatever time of day the Date held.
        String date = TXDateUtil.date2Str(day, "yyyy-MM-dd");
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(date + " 00:00:00");
        factory.setEndTime(date + " 23:59:59");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        // The same fields are put in the query string and also passed as request params to the GET
        // call.
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        // onResponseSuccess accepts a result only under this tag.
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "getBushuDay");
    }

    @Override
    public void onResponseSuccess(String tag, Object response) {
        hideLoading();
        if (!tag.equals("getBushuDay")) {
            return;
        }
        // The cast requires the network layer to deliver a JSONObject. It is serialized back to
        // text and parsed with Gson into the bean.
        DayBushuListBean bean = new Gson().fromJson(((JSONObject) response).toString(), DayBushuListBean.class);
        // A missing data object, a missing list or an empty list all show the overlay and hide the
        // bars. Only a missing data object also shows the server's msg as a toast.
        if (bean.data == null || bean.data.data == null || bean.data.data.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.INVISIBLE);
            if (bean.data == null) {
                TXToastUtil.getInstance().showMessage(bean.msg);
            }
            return;
        }
        noDataView.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        // Starting at 0 means a day whose entries are all 0 passes a max of 0 to the adapter.
        int max = 0;
        for (DayBushuListBean.DayBushu dayBushu : bean.data.data) {
            max = Math.max(max, dayBushu.bushu);
        }
        bushuDayListAdapter.setDataList(bean.data.data, totalLineHeight, max);
        // An empty or null step string shows as "0" instead of blank.
        txtBushu.setText(TextUtils.isEmpty(bean.data.bushu) ? "0" : bean.data.bushu);
        txtPesent.setText("" + TXStringUtils.numberFormat(bean.data.done_rate, 2));
        // distance and cal are divided by 1000 before being formatted to two decimals; a distance
        // of 1234 becomes 1.234 before formatting.
        txtLicheng.setText("" + TXStringUtils.numberFormat(bean.data.distance / 1000d, 2));
        txtHot.setText("" + TXStringUtils.numberFormat(bean.data.cal / 1000d, 2));
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public boolean handleMessage(Message message) {
        // No messages are handled here. Returning false lets the Handler fall back to its own
        // handleMessage.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            getActivity().finish();
        } else if (v.getId() == R.id.btnShare) {
            // The extras carry whatever the text views hold at the moment of the tap. Sharing
            // before a load finishes sends the layout's initial texts.
            Intent intent = new Intent(getActivity(), ShareActivity.class);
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
    }
}
