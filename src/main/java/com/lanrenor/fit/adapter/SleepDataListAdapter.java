/*
 * Draws a sleep chart with one column per night. Each bar's height is scaled from that night's
 * total hours against the max passed to setDataList. Its primary and secondary progress split the
 * bar into long sleep, short sleep and the rest. Labels give the day of month and the hours slept.
 * setDataList stores the list, chart height and max that every bind reads.
 */
package com.lanrenor.fit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.model.SleepListDataBean;
import com.lanrenor.fit.utils.AndroidUtil;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXStringUtils;

import java.util.ArrayList;
import java.util.Date;

public class SleepDataListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SleepListDataBean.SleepData> sleepList;
    private int totalLineHeight;
    /**
     * Total hours that map to the full usable bar height.
     */
    private double max = 0;

    public SleepDataListAdapter(Context context) {
        sleepList = new ArrayList<SleepListDataBean.SleepData>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    public void setDataList(ArrayList<SleepListDataBean.SleepData> listData, int totalLineHeight, double max) {
        sleepList = listData;
        this.totalLineHeight = totalLineHeight;
        this.max = max;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (sleepList != null) {
            return sleepList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (sleepList != null) {
            return sleepList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final SleepListDataBean.SleepData sleepData = sleepList.get(position);
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sleep_data, null);

            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressData);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bar's height covers all three parts, qx_hour included.
        double totalHours = sleepData.sleep_long + sleepData.sleep_short + sleepData.qx_hour;
        // Usable height is the row less 80dp. With a 380 px row, dip2px(80) = 80, totalHours 8 and
        // max 10, height = 300*8/10 = 240.
        double height = (totalLineHeight - AndroidUtil.dip2px(context,80)) * totalHours / max;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(context,6),(int)height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The bar ends 50dp above the row bottom, leaving room for the date below: 380 - 240 - 50
        // = 90.
        params.setMargins(0,(int)(totalLineHeight - height - AndroidUtil.dip2px(context,50)),0,0);

        // Each share is a truncated percent of the total. Long 4, short 3 and qx 1 give primary 50
        // and secondary 37.
        int primary = (int)(sleepData.sleep_long / totalHours * 100);
        int secondary = (int)(sleepData.sleep_short / totalHours * 100);
        holder.progressBar.setLayoutParams(params);
        holder.progressBar.setProgress(primary);
        // Secondary progress is cumulative, so 87 draws the short-sleep band from 50 to 87. The
        // remaining 13 percent stands for qx_hour.
        holder.progressBar.setSecondaryProgress(secondary + primary);

        // Seconds times 1000L gives milliseconds, and only the day of month is shown.
        holder.txtDate.setText(TXDateUtil.date2Str(new Date(sleepData.sleep_datetime * 1000L), "dd"));
        // The label counts only long and short sleep, formatted to one decimal with an h suffix.
        // In the example 4 + 3 gives 7 hours; qx_hour is left out.
        holder.txtTime.setText(TXStringUtils.numberFormat(sleepData.sleep_short + sleepData.sleep_long,1) + "h");
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The label's top is totalLineHeight - height - 70dp, which is 20dp above the bar's top.
        // In the example that is 70 against a bar top of 90.
        params1.setMargins(0,(int)(totalLineHeight - height - AndroidUtil.dip2px(context,70)),0,0);
        holder.txtTime.setLayoutParams(params1);

        return convertView;
    }

    private class ViewHolder {
        private TextView txtDate;
        private TextView txtTime;
        private ProgressBar progressBar;
    }
}
