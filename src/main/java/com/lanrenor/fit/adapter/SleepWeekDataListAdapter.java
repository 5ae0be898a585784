/*
 * Lays out one column per day of sleep records. Each column is a thin ProgressBar whose height is
 * the day's total hours scaled against a caller-supplied maximum. Its primary and secondary
 * progress split that total into the sleep_long and sleep_short shares. setDataList must run
 * first: it stores the list, the chart height, the maximum and a usable width, and getView depends
 * on all four. Rows are recycled through a ViewHolder tag, and each item is sized to a seventh of
 * the usable width.
 */
package com.lanrenor.fit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class SleepWeekDataListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<SleepListDataBean.SleepData> sleepList = new ArrayList<>();
	private Context context;
	private int totalLineHeight, screenWidth;
	private double max = 0;
	
	public SleepWeekDataListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setDataList(ArrayList<SleepListDataBean.SleepData> list, int totalLineHeight, double max,int width){
		this.sleepList = list;
		this.totalLineHeight = totalLineHeight;
		// 32dp is taken off each side of the passed width before it is kept as screenWidth.
		this.screenWidth = width - AndroidUtil.dip2px(context, 32 * 2);
		this.max = max;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(sleepList != null)
			return sleepList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(sleepList != null)
			return sleepList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		SleepListDataBean.SleepData sleepData = sleepList.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_sleep_data, null);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressData);
			holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
			holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// The bar height counts all three parts. For example, long 4h, short 3h and qx 1h give
		// allHour 8, and with max 10 the bar fills 80% of totalLineHeight minus 80dp.
		double allHour = sleepData.sleep_long + sleepData.sleep_short + sleepData.qx_hour;
		double height = ((totalLineHeight - AndroidUtil.dip2px(context, 80)) * allHour) / max;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(context, 6), (int)height);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The bar's bottom sits 50dp above the row's bottom. The time label below uses 70dp
		// instead, so its top lands 20dp above the bar's top.
		lp.setMargins(0, (int)(totalLineHeight-height - AndroidUtil.dip2px(context, 50)), 0, 0);
		
		// Casting to int truncates. With 4h long and 3h short out of 8h, longPercent is 50 and
		// shortPercent 37, so the secondary progress of 87 leaves 13 unfilled. If allHour is 0,
		// the double division gives NaN, which the int cast turns into 0.
		int longPercent = (int) ((sleepData.sleep_long/allHour)*100);
		int shortPercent = (int) ((sleepData.sleep_short/allHour)*100);
		
		holder.progressBar.setLayoutParams(lp);
		holder.progressBar.setProgress(longPercent);
		holder.progressBar.setSecondaryProgress(longPercent + shortPercent);
		// The seconds timestamp becomes a yyyy-MM-dd string, and TXDateUtil.getWeek's result for
		// that string labels the column.
		holder.txtDate.setText(TXDateUtil.getWeek(TXDateUtil.date2Str(new Date(sleepData.sleep_datetime * 1000L), "yyyy-MM-dd"), context));
		// The label shows only long plus short, to one decimal place. qx_hour is left out even
		// though the bar height includes it.
		holder.txtTime.setText(TXStringUtils.numberFormat(sleepData.sleep_short+sleepData.sleep_long, 1)+"h");
		
		RelativeLayout.LayoutParams lpTv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpTv.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpTv.setMargins(0, (int)(totalLineHeight-height - AndroidUtil.dip2px(context, 70)), 0, 0);
		
		holder.txtTime.setLayoutParams(lpTv);
		// Each item is a seventh of screenWidth wide. The minimum width first subtracts a further
		// 64dp from screenWidth and then divides by 7.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth/7, AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		view.setMinimumWidth((screenWidth - AndroidUtil.dip2px(context, 32) * 2)/7);
		
		return view;
	}
	
	private class ViewHolder{
		private ProgressBar progressBar;
		private TextView txtDate, txtTime;
	}

}
