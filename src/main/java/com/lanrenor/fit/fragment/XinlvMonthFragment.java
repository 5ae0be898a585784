/*
 * Shows a month of heart-rate data as a line chart with maximum, minimum and average labels.
 * initView styles the chart through setup and pins the left axis to 0–150. initData requests the
 * current month and builds a month-only date picker; the picker's result clears the chart and
 * requests the chosen month. Replies tagged "URL_GET_MONTH_HEARTH_DATA" are parsed in
 * onResponseSuccess and drawn by setData, which appends a min-to-max stroke per day and an average
 * curve to the shared lineData field. The share button sends the label text to ShareActivity.
 */
package com.lanrenor.fit.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.ShareActivity;
import com.lanrenor.fit.factory.GetHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.DayXinLvListBean;
import com.lanrenor.fit.view.CustomDatePicker;
import com.lanrenor.fit.view.calendarview.utils.CalendarUtil;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class XinlvMonthFragment extends BaseFragment {


    private TextView txtMax;
    private TextView txtMin;
    private TextView txtMean;
    private TextView txtDate;
    private CustomDatePicker customDatePicker;
    /**
     * Read once when the fragment is created; only its first two elements are used, joined by "-"
     * for the initial date label.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();
    private LineChart mChart;

    /**
     * One LineData object is reused for every load, and setData only appends to it. It must be
     * emptied before another month is drawn, as the picker handler does with clearValues.
     */
    private LineData lineData = new LineData();


    @Override
    public void onResponseSuccess(String tag, final Object object) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) object;

        // This tag differs from the day fragment's tag even though both requests use the same URL
        // constant.
        if (tag.equals("URL_GET_MONTH_HEARTH_DATA")) {
            DayXinLvListBean bean = new Gson().fromJson(jsonObject.toString(), DayXinLvListBean.class);
            // If the reply has no bean or data block, the labels and the chart are left unchanged.
            if (bean != null && bean.data != null) {
                txtMax.setText(bean.data.max_rate + "");
                txtMin.setText(bean.data.min_rate + "");
                txtMean.setText(bean.data.avg_rate + "");

                // The list may be null; setData then plots zeros for every day.
                setData(bean.data.data);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_xinlv_month,null);
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();

    }

    @Override
    public void initView(View rootView) {
        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.xinlv));
        rootView.findViewById(R.id.btnBack).setOnClickListener(this);
        rootView.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btnShare).setOnClickListener(this);
        rootView.findViewById(R.id.txtDate).setOnClickListener(this);
        txtMax = (TextView) rootView.findViewById(R.id.txtMax);
        txtMin = (TextView) rootView.findViewById(R.id.txtMin);
        txtMean = (TextView) rootView.findViewById(R.id.txtMean);
        txtDate = (TextView) rootView.findViewById(R.id.txtDate);

        mChart = (LineChart) rootView.findViewById(R.id.chart1);
        setup(mChart);
        // The axis is pinned after setup so that the y scale stays at 0–150 from month to month.
        mChart.getAxisLeft().setAxisMaximum(150);
        mChart.getAxisLeft().setAxisMinimum(0);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getXAxis().setDrawGridLines(false);
        txtDate.setText(cDate[0]+"-"+cDate[1]);
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void initData() {
        showLoadingAndStay();
        // Requests the first to the last day of the current month, formatted by date2Str's default
        // pattern. No time of day is appended, unlike the day fragment.
        getData(TXDateUtil.date2Str((TXDateUtil.getFirstMonthDay(new Date()))),TXDateUtil.date2Str((TXDateUtil.getLastMonthDay(new Date()))));

        String beginTime = "2016-01-01 00:00";
        // The picker offers a range from a fixed start to the current minute.
        String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time){
                // The chart and the shared lineData are cleared first, so the next setData starts
                // with no data sets.
                mChart.clear();
                lineData.clearValues();
                // The picker returns "date time"; the first seven characters of the yyyy-MM-dd
                // date part give the yyyy-MM month shown in the label.
                txtDate.setText(time.split(" ")[0].substring(0,7));
                // The chosen date is parsed as yyyy-MM-dd and expanded to the first and last days
                // of its month.
                getData(TXDateUtil.date2Str((TXDateUtil.getFirstMonthDay(TXDateUtil.str2Date(time.split(" ")[0],"yyyy-MM-dd")))),TXDateUtil.date2Str((TXDateUtil.getLastMonthDay(TXDateUtil.str2Date(time.split(" ")[0],"yyyy-MM-dd")))));

            }
        }, beginTime, endTime);
        // Hiding the time and day columns leaves only the year and month selectable.
        customDatePicker.showSpecificTime(false);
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
            case R.id.btnBack://返回按钮
                getActivity().finish();
                break;
            case R.id.btnShare://分享按钮
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("txt000",getString(R.string.lanrenor_txt_142));
                intent.putExtra("txt01",getString(R.string.lanrenor_txt_78));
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
            case R.id.txtDate://选择日期
                // The label holds a year-month, so appending -01 gives the full date the picker
                // opens at.
                customDatePicker.show( txtDate.getText().toString()+"-01");
                break;
        }

    }


    /**
     * Shared chart styling: the description is turned off and touch is enabled. Only
     * BarLineChartBase charts, which include LineChart, also get drag and scale, grey 8pt axis
     * text, a white left axis line, a bottom x-axis and no right axis.
     */
    protected void setup(Chart<?> chart) {
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        if (chart instanceof BarLineChartBase) {
            BarLineChartBase mChart = (BarLineChartBase) chart;
            mChart.setDrawGridBackground(false);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);

            // if disabled, scaling can be done on x- and y-axis seperately
            mChart.setPinchZoom(false);

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

            mChart.getAxisLeft().setTextSize(8f);
            mChart.getAxisLeft().setTextColor(Color.DKGRAY);
            mChart.getAxisLeft().setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.white));


            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(8f);
            xAxis.setTextColor(Color.DKGRAY);
            mChart.getAxisRight().setEnabled(false);


        }

    }

    /**
     * Builds 31 day slots whatever the month's length. For day i it uses the first record whose
     * timestamp falls on day-of-month i, and zeros otherwise. Each slot adds one point to the
     * average series and its own two-point set from (i, min) to (i, max), drawn as a 3px grey
     * vertical stroke. The average series is added last so it draws above the strokes, which gives
     * 32 data sets per call.
     */
    private void setData(ArrayList<DayXinLvListBean.DayXinlv> dayXinlvs){

        mChart.getDescription().setEnabled(false);
        ArrayList<Entry> values1 = new ArrayList<>();

        for (int i = 1; i <=31 ; i++) {

            int avgRate =0;//平均心率
            int minRate =0 ;//最小心率
            int maxRate=0;//最大心率

            for (int j = 0; dayXinlvs != null && j < dayXinlvs.size(); j++) {

                // hearth_datetime is in seconds, so multiplying by 1000 gives milliseconds; the dd
                // pattern yields the day of month, e.g. "07" parses to 7.
                String time = TXDateUtil.date2Str(new Date(dayXinlvs.get(j).hearth_datetime*1000l),"dd");
                if (Integer.parseInt(time)==i) {
                    avgRate = dayXinlvs.get(j).avg_rate;
                    minRate = dayXinlvs.get(j).min_rate;
                    maxRate = dayXinlvs.get(j).max_rate;
                    // The first matching record wins; any later record for the same day is
                    // ignored.
                    break;
                }
            }

            // A day without a record plots 0, so the curve falls to the axis there; days 29–31 of
            // a shorter month likewise plot 0.
            values1.add(new Entry(i, avgRate));


            ArrayList<Entry> values = new ArrayList<>();

            values.add(new Entry(i, minRate));
            values.add(new Entry(i, maxRate));
            LineDataSet   set1 = new LineDataSet(values, "data"+i);
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ContextCompat.getColor(getActivity(), R.color.color_dddddd));
            set1.setDrawCircles(false);
            set1.setLineWidth(3f);

            lineData.addDataSet(set1);
        }



        LineDataSet set1 = new LineDataSet(values1, "DataSet 1");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        set1.setCircleColor(ContextCompat.getColor(getActivity(), R.color.color_dddddd));
         set1.setLineWidth(2f);
        set1.setDrawCircles(false);
        // Cubic Bezier mode smooths the average curve between the daily points.
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineData.addDataSet(set1);


        // set data
        mChart.setData(lineData);
        // Value labels are switched off for every data set once the data is attached.
        mChart.getLineData().setDrawValues(false);
        mChart.getLegend().setEnabled(false);
        mChart.invalidate();
    }



    /**
     * 获取数据
     * @param startTime
     * @param endTime
     */
    private void getData(String startTime,String endTime) {
        // The dates are passed exactly as given, with no time of day appended.
        GetHistoryDataRequestFactory requestFactory = new GetHistoryDataRequestFactory();
        requestFactory.setStartTime(startTime);
        requestFactory.setEndTime(endTime);
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_HEART_DATA);
        // The tag routes the reply to the month branch of onResponseSuccess.
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "URL_GET_MONTH_HEARTH_DATA");
    }
}
