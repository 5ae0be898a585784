/*
 * Draws a seven-column week chart of daily steps, reusing the sleep chart's row layout. Each day
 * is a 6dp ProgressBar. Its height is scaled from the day's xplan against max, and its fill is the
 * share of that plan reached. A weekday label sits under each bar. setDataList stores the list,
 * chart height, max and screen width, and every later bind reads them.
 */
package com.lanrenor.fit.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.model.DayBushuListBean;
import com.lanrenor.fit.utils.AndroidUtil;
import com.mireno.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class BushuWeekDataListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DayBushuListBean.DayBushu> bushuArrayList;
    private int totalLineHeight;
    private int screenWidth;
    /**
     * Value of xplan that maps to the full usable bar height.
     */
    private double max = 0;

    public BushuWeekDataListAdapter(Context context) {
        bushuArrayList = new ArrayList<DayBushuListBean.DayBushu>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    public void setDataList(ArrayList<DayBushuListBean.DayBushu> listData , int totalLineHeight ,double max,int screenWidth) {
        bushuArrayList = listData;
        this.totalLineHeight = totalLineHeight;
        this.max = max;
        this.screenWidth = screenWidth;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (bushuArrayList != null) {
            return bushuArrayList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (bushuArrayList != null) {
            return bushuArrayList.get(position);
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
        final DayBushuListBean.DayBushu bushuBean = bushuArrayList.get(position);
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sleep_data, null);

            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressData);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Usable height is the row height less 70dp. With a 370 px row, dip2px(70) = 70, xplan
        // 8000 and max 10000, height = 300 * 0.8 = 240 px.
        double height = (totalLineHeight - AndroidUtil.dip2px(context,70)) * bushuBean.xplan / max;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(context,6),(int)height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The bar ends 50dp above the row bottom, the same 50dp given to txtDate below it: 370 -
        // 240 - 50 = 80.
        params.setMargins(0,(int)(totalLineHeight - height - AndroidUtil.dip2px(context,50)),0,0);

        double bushuDouble = (double) bushuBean.bushu;
        double xplanDouble = bushuBean.xplan;
        holder.progressBar.setLayoutParams(params);
        // Fill is the percent of plan reached, computed in doubles and cast after multiplying. For
        // example, bushu 6000 of xplan 8000 gives 75.
        holder.progressBar.setProgress((int)(bushuDouble / xplanDouble * 100));

        // The seconds value is turned into milliseconds and formatted as yyyy-MM-dd. That string
        // is then handed to getWeek along with the context to make the label.
        holder.txtDate.setText(TXDateUtil.getWeek(TXDateUtil.date2Str(new Date(bushuBean.sport_datetime * 1000L), "yyyy-MM-dd"), context));
        holder.txtDate.setHeight(AndroidUtil.dip2px(context,50));
        holder.txtDate.setGravity(Gravity.CENTER);

        // Each cell takes a seventh of the screen width so a whole week fits across.
        // setMinimumWidth sets a floor of a seventh of the width less 32dp on each side.
        convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 7, AbsListView.LayoutParams.WRAP_CONTENT));
        convertView.setMinimumWidth((screenWidth - AndroidUtil.dip2px(context, 32)*2) / 7);


        return convertView;
    }
    private class ViewHolder {
        private TextView txtDate;
        private ProgressBar progressBar;
    }
}
