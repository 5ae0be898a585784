/*
 * Shows one day's sleep record. initData requests today, and the radio group set up in initView
 * requests today, yesterday or the day before, each through getData with a whole-day time range.
 * The reply comes back to onResponseSuccess under the tag set in getData. There it is parsed with
 * Gson into SleepListDataBean, blank markers are inserted between records that are not 10 minutes
 * apart, the padded list goes to SleepDayListAdapter and the four summary TextViews are filled.
 * The share button copies those summary texts, as they currently read, into an Intent for
 * ShareActivity.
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
import com.lanrenor.fit.adapter.SleepDayListAdapter;
import com.lanrenor.fit.factory.GetHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.SleepListDataBean;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.view.TXHorizontalListView;

import java.util.Date;

import org.json.JSONObject;

public class SleepDayFragment extends BaseFragment {


    private TXHorizontalListView listview;
    private SleepDayListAdapter sleepDayListAdapter;
    private TextView txtLightSleepHour;
    private TextView txtAwakeCount;
    private TextView txtDeepSleep;
    private TextView txtSleepHour;
    /**
     * List height in pixels, read by the runnable posted in initView once layout has happened; it
     * stays 0 if a response is handled before that runnable runs, and the adapter then receives 0.
     */
    private int totalLineHeight=0;

    public SleepDayFragment() {
        // Required empty public constructor
    }

    /**
     * The loading indicator is hidden for every tag first; only replies carrying the sleep-data
     * tag from getData are processed.
     */
    @Override
    public void onResponseSuccess(String tag, Object response) {
        hideLoading();
        // The response is cast straight to JSONObject and turned back into a string so Gson can
        // map it onto SleepListDataBean.
        JSONObject jsonObject = (JSONObject) response;
        if (tag.equals("URL_GET_SLEEP_DATA")) {
            noDataView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);

            SleepListDataBean bean = new Gson().fromJson(jsonObject.toString(), SleepListDataBean.class);
            if (bean != null&&bean.data!=null) {
                // A second, independent parse of the same JSON: blanks are inserted into bean2's
                // list while the loop reads bean's list, so the insertions never shift the indices
                // being read.
                SleepListDataBean bean2 = new Gson().fromJson(jsonObject.toString(), SleepListDataBean.class);
                // position is the index in bean2's list just past the last entry placed there,
                // counting inserted blanks as well as real records.
                int position = 0;
                long last_datetime=0;
                // Insert an empty entry wherever consecutive records are not 10 minutes apart
                for (int i=0;bean.data.data!=null&&i<bean.data.data.size();i++) {

                    // A blank SleepData goes in when the previous sleep_datetime is not exactly
                    // 600 less than this one. Example with 1000, 1600, 3000: 1600 - 600 = 1000, so
                    // nothing is inserted. 3000 - 600 = 2400, which is not 1600, so a blank goes
                    // at index 2 and bean2 ends as 1000, 1600, blank, 3000. A gap of any size gets
                    // one blank, and the first record never gets one because last_datetime starts
                    // at 0.
                    if(last_datetime>0&&last_datetime!=(bean.data.data.get(i).sleep_datetime-10*60)){
                        // A freshly constructed SleepData; none of its values come from the
                        // response.
                        SleepListDataBean.SleepData sleepData=bean.new SleepData();
                        bean2.data.data.add(position,sleepData);
                        position++;
                    }
                    position++;
                    last_datetime=bean.data.data.get(i).sleep_datetime;
                }
                // Visibility follows the record count alone, so a reply with no records still
                // fills the summary fields below while showing the empty view.
                if (bean.data.data == null || bean.data.data.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.INVISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }

                // The adapter gets bean2's padded list, blanks included, together with the list
                // height measured after layout.
                sleepDayListAdapter.setDataList(bean2.data.data,totalLineHeight);


                // Values are concatenated with an empty string, so they appear unformatted:
                // sleep_short, qxcs, sleep_long and sum_hour go to the four fields in that order.
                txtLightSleepHour.setText(bean.data.sleep_short+"");
                txtAwakeCount.setText(bean.data.qxcs+"");
                txtDeepSleep.setText(bean.data.sleep_long+"");
                txtSleepHour.setText(bean.data.sum_hour+"");
            } else {
                // With no data object, the empty view is shown, the reply's msg is toasted and the
                // summary texts are cleared, so a later share sends empty strings.
                noDataView.setVisibility(View.VISIBLE);

                listview.setVisibility(View.INVISIBLE);
                TXToastUtil.getInstance().showMessage(bean.msg);
                txtLightSleepHour.setText("");
                txtAwakeCount.setText("");
                txtDeepSleep.setText("");
                txtSleepHour.setText("");
            }

        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout parameters are not resolved against a
        // container here.
        return inflater.inflate(R.layout.fragment_sleep_day, null);
    }

    @Override
    public void onResponseFailed(TXNetworkEvent response) {
        // Failed and empty replies only hide the loading indicator; the list and summary keep
        // whatever the previous response left.
        hideLoading();
    }

    @Override
    public void initView(View view) {

        ((TextView)view.findViewById(R.id.txtTitle)).setText(getString(R.string.lanrenor_txt_137));
        // Back and share clicks are routed to onClick on this fragment.
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnShare).setOnClickListener(this);

        listview = ((TXHorizontalListView) view.findViewById(R.id.listview));
        txtLightSleepHour = ((TextView) view.findViewById(R.id.txtUnSleepHour));
        txtAwakeCount = ((TextView) view.findViewById(R.id.txtWeek));
        txtDeepSleep = ((TextView) view.findViewById(R.id.txtDeepSleep));
        txtSleepHour = ((TextView) view.findViewById(R.id.txtSleepHour));


        sleepDayListAdapter = new SleepDayListAdapter(getContext());
        listview.setAdapter(sleepDayListAdapter);
        // Posting defers the read until after layout; getHeight called directly at this point
        // would give 0.
        listview.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight=listview.getHeight();

            }
        });
        RadioGroup rgDate = ((RadioGroup) view.findViewById(R.id.rgDate));
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch moves the underline drawable to the checked button, clears it from
                // the other two, then requests that single day.
                if (checkedId == R.id.rbtnBeforeYesterday) {
                    ((RadioButton) view.findViewById(R.id.rbtnBeforeYesterday)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.line);
                    ((RadioButton) view.findViewById(R.id.rbtnYesterday)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    ((RadioButton) view.findViewById(R.id.rbtnToday)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    showLoadingAndStay();
                    // The day before yesterday is yesterday's time minus 24*60*60*1000 =
                    // 86,400,000 ms, formatted as yyyy-MM-dd; the same date is passed as start and
                    // end to ask for one day.
                    String day = TXDateUtil.date2Str(new Date(TXDateUtil.getYesterday().getTime() - 24 * 60 * 60 * 1000L), "yyyy-MM-dd");
                    getData(day, day);

                } else if (checkedId == R.id.rbtnYesterday) {
                    ((RadioButton) view.findViewById(R.id.rbtnBeforeYesterday)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    ((RadioButton) view.findViewById(R.id.rbtnYesterday)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.line);
                    ((RadioButton) view.findViewById(R.id.rbtnToday)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    showLoadingAndStay();
                    getData(TXDateUtil.date2Str(TXDateUtil.getYesterday(), "yyyy-MM-dd"), TXDateUtil.date2Str(TXDateUtil.getYesterday(), "yyyy-MM-dd"));
                } else if (checkedId == R.id.rbtnToday) {

                    ((RadioButton) view.findViewById(R.id.rbtnBeforeYesterday)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    ((RadioButton) view.findViewById(R.id.rbtnYesterday)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    ((RadioButton) view.findViewById(R.id.rbtnToday)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.line);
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
        // The first load requests today for both ends of the range, whichever radio button the
        // layout marks as checked.
        showLoadingAndStay();
        getData(TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"), TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"));
    }

    @Override
    public boolean handleMessage(Message message) {
        // No messages are handled by this screen; false is returned for every one.
        return false;
    }

    @Override
    public void onClick(View view) {

        // Share sends the summary texts as they currently read, each value paired with a label
        // string and the hour unit under the keys ShareActivity receives.
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().finish();
                break;
            case R.id.btnShare:
                Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                shareIntent.putExtra("txt000", getString(R.string.lanrenor_txt_136));
                shareIntent.putExtra("txt01", getString(R.string.lanrenor_txt_78));
                shareIntent.putExtra("txt02", txtSleepHour.getText().toString());
                shareIntent.putExtra("txt022", getString(R.string.hour));
                shareIntent.putExtra("txt03", getString(R.string.lanrenor_txt_80));
                shareIntent.putExtra("txt04", txtDeepSleep.getText().toString());
                shareIntent.putExtra("txt044", getString(R.string.hour));
                shareIntent.putExtra("txt05", getString(R.string.lanrenor_txt_82));
                shareIntent.putExtra("txt06", txtLightSleepHour.getText().toString());
                shareIntent.putExtra("txt066", getString(R.string.hour));
                startActivity(shareIntent);
                break;
        }
    }

    /**
     * Builds a whole-day range by appending 00:00:00 to the start date and 23:59:59 to the end
     * date. It adds the user code stored under USER_CODE, which is an empty string when none is
     * saved, and sends a GET for the sleep data URL.
     */
    private void getData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startTime + " 00:00:00");
        factory.setEndTime(endTime + " 23:59:59");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SLEEP_DATA);
        // The tag comes back to onResponseSuccess.
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_SLEEP_DATA");
    }
}
