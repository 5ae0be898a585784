/*
 * Shows one month of per-day records from the history endpoint in a CalendarView, plus totals for
 * bushu, distance in kilometres and how many days reached their plan. initData requests the
 * current month; choosing a month in the CustomDatePicker rewrites cDate and requests that month's
 * first-to-last-day range. The "getMonthData" response fills the totals and rebuilds the calendar,
 * taking its page and selected day from cDate, so cDate must be set before the request whose
 * response reads it. Tapping a day opens BushuDayActivity, and share copies the three summary
 * texts into ShareActivity extras.
 */
package com.lanrenor.fit.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.BushuDayActivity;
import com.lanrenor.fit.activity.ShareActivity;
import com.lanrenor.fit.factory.GetHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.DayBushuListBean;
import com.lanrenor.fit.view.CustomDatePicker;
import com.lanrenor.fit.view.calendarview.bean.DateBean;
import com.lanrenor.fit.view.calendarview.listener.OnPagerChangeListener;
import com.lanrenor.fit.view.calendarview.listener.OnSingleChooseListener;
import com.lanrenor.fit.view.calendarview.utils.CalendarUtil;
import com.lanrenor.fit.view.calendarview.weiget.CalendarView;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class BushuMonthFragment extends BaseFragment {

    private TextView txtBushu;
    private TextView txtPesent;
    private TextView txtLicheng;
    private TextView txtDate;
    private CalendarView calendarView;
    private CustomDatePicker customDatePicker;
    /**
     * Indexed year, month, day, the same order the picker callback writes; starts at today and is
     * read whenever the calendar is rebuilt.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_bushu_month, null);
    }

    @Override
    public void initData() {
        showLoadingAndStay();
        // Both bounds use date2Str's default format and are sent unchanged; the loading indicator
        // is hidden by whichever response callback fires.
        getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(new Date())), TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(new Date())));
    }

    @Override
    public void initView(View rootView) {
        ((TextView) rootView.findViewById(R.id.txtTitle)).setText(getString(R.string.lanrenor_txt_105));
        rootView.findViewById(R.id.btnBack).setOnClickListener(this);
        rootView.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btnShare).setOnClickListener(this);
        rootView.findViewById(R.id.txtDate).setOnClickListener(this);
        txtDate = (TextView) rootView.findViewById(R.id.txtDate);
        txtBushu = (TextView) rootView.findViewById(R.id.txtBushu);
        txtPesent = (TextView) rootView.findViewById(R.id.txtPesent);
        txtLicheng = (TextView) rootView.findViewById(R.id.txtLicheng);
        // The month is written without zero padding here and in the page listener, while the
        // picker callback writes a padded "yyyy-MM" label.
        txtDate.setText(cDate[0] + "-" + cDate[1]);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendar);
        calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                // Paging only relabels; it sends no request, so the totals still describe the last
                // fetched month.
                txtDate.setText(date[0] + "-" + date[1]);
            }
        });
        calendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, DateBean date) {
                Intent intent = new Intent(getContext(), BushuDayActivity.class);
                // The whole DateBean travels in the intent under the key "date".
                intent.putExtra("date", date);
                startActivity(intent);
            }
        });
        // Upper bound for the picker, in the same pattern as the fixed lower bound passed below.
        String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picker returns "date time"; the date part before the space is split on "-"
                // into year, month and day.
                cDate[0] = Integer.parseInt(time.split(" ")[0].split("-")[0]);
                cDate[1] = Integer.parseInt(time.split(" ")[0].split("-")[1]);
                cDate[2] = Integer.parseInt(time.split(" ")[0].split("-")[2]);
                // The first seven characters of "yyyy-MM-dd" leave "yyyy-MM", which onClick later
                // extends with "-01".
                txtDate.setText(time.split(" ")[0].substring(0, 7));
                showLoadingAndStay();
                // cDate is already updated, so the response re-initializes the calendar on the
                // chosen month and day.
                getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(TXDateUtil.str2Date(time.split(" ")[0], "yyyy-MM-dd"))), TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(TXDateUtil.str2Date(time.split(" ")[0], "yyyy-MM-dd"))));
            }
        }, "2016-01-01 00:00", nowDate); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        customDatePicker.showSpecificTime(false); // 不显示时和分
        // With hours, minutes and day hidden, only year and month can be picked.
        customDatePicker.showDay(false);
        customDatePicker.setIsLoop(true);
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
            case R.id.txtDate:
                // Opens the picker on the first day of the month shown in the label.
                customDatePicker.show(txtDate.getText().toString() + "-01");
                break;
            case R.id.btnShare:
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("txt000", getString(R.string.lanrenor_txt_106));
                intent.putExtra("txt01", getString(R.string.lanrenor_txt_107));
                // Shares whatever the summary views show now, so before any response arrives it is
                // the layout's initial text.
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
        // Matches the tag that getData passes to makeGetRequest.
        if (tag.equals("getMonthData")) {
            DayBushuListBean dayBushuListBean = new Gson().fromJson(jsonObject.toString(),
                    DayBushuListBean.class);
            if (dayBushuListBean != null && dayBushuListBean.data != null) {
                // Gives calendar init and the loop below a non-null list, so a month with no days
                // still rebuilds the calendar.
                if (dayBushuListBean.data.data == null || dayBushuListBean.data.data.size() == 0) {
                    dayBushuListBean.data.data = new ArrayList<>();
                }
                txtBushu.setText(dayBushuListBean.data.bushu + " ");
                // Distance is divided by 1000.0 and formatted to two decimals, e.g. 12345 gives
                // 12.345 before formatting.
                txtLicheng.setText(TXStringUtils.numberFormat((dayBushuListBean.data.distance / 1000.0), 2) + " ");

                // The calendar is rebuilt on every response with dot-separated dates, opening on
                // cDate's month and selecting cDate's day.
                calendarView.setStartEndDate("2016.1", "2028.12")
                        .setDisableStartEndDate("2016.10.10", "2028.10.10")
                        .setInitDate(cDate[0] + "." + cDate[1])
                        .setSingleDate(cDate[0] + "." + cDate[1] + "." + cDate[2]).init(dayBushuListBean.data.data);
                int completedDays = 0;
                for (int i = 0; i < dayBushuListBean.data.data.size(); i++) {
                    // Double division then truncation: 8000 of 10000 gives 80 and is not counted,
                    // 10000 gives 100 and is counted; xplan 0 with nonzero bushu gives Infinity,
                    // which casts to Integer.MAX_VALUE and counts.
                    int percent = (int) (((double) dayBushuListBean.data.data.get(i).bushu / dayBushuListBean.data.data.get(i).xplan) * 100);
                    if (percent >= 100) {
                        completedDays++;
                    }
                }
                txtPesent.setText(completedDays + " ");
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Failure only hides the loader; the views keep their earlier values.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    /**
     * Bounds go to the factory as given; the user code comes from the stored "USER_CODE" key,
     * empty when absent, and the tag routes the reply to onResponseSuccess.
     */
    private void getData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startTime);
        factory.setEndTime(endTime);
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "getMonthData");
    }
}
