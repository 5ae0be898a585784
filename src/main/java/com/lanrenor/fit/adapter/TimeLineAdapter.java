/*
 * Renders a timeline where each row summarises one entry: the bushu count against plan with its
 * done_rate, avg/max/min rate values, and sleep hours split into three parts, plus a day label.
 * setDataList swaps in the list and triggers a redraw. getView binds every field of the recycled
 * row each time and hides the sleep or xinlv block when that entry has no data for it.
 */
package com.lanrenor.fit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.model.HistoryResultDataListBean;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXStringUtils;

import java.util.ArrayList;
import java.util.Date;

public class TimeLineAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<HistoryResultDataListBean.HistoryRequestData> timeLineData = new ArrayList<>();
	private Context context;
	
	public TimeLineAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The list reference is replaced, not merged. Passing null makes getCount return 0 and getItem
	 * return null.
	 */
	public void setDataList(ArrayList<HistoryResultDataListBean.HistoryRequestData> list){
		this.timeLineData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(timeLineData != null)
			return timeLineData.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(timeLineData != null)
			return timeLineData.get(position);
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
		// The item is fetched before the holder is set up, so fresh and recycled rows are bound
		// from the same data.
		HistoryResultDataListBean.HistoryRequestData timeData = timeLineData.get(position);
		
		if(convertView == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_time_line, null);
			holder.txtBushu = (TextView) view.findViewById(R.id.txtBushu);
			holder.txtBushuPercent = (TextView) view.findViewById(R.id.txtBushuPercent);
			holder.txtXinlvData = (TextView) view.findViewById(R.id.txtXinlvData);
			holder.txtXinlvDataMinMax = (TextView) view.findViewById(R.id.txtXinlvDataMinMax);
			holder.txtShuimianHour = (TextView) view.findViewById(R.id.txtShuimianHour);
			holder.txtShuimianStarHour = (TextView) view.findViewById(R.id.txtShuimianStarHour);
			holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
			
			holder.llSleep = (LinearLayout) view.findViewById(R.id.llSleep);
			holder.llXinlv = (LinearLayout) view.findViewById(R.id.llXinlv);
			
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		holder.txtBushu.setText(timeData.bushu+" "+context.getResources().getString(R.string.bu));
		// The text is built by concatenating string resources with the raw values; done_rate is
		// printed as it is, followed by a percent sign.
		holder.txtBushuPercent.setText(context.getResources().getString(R.string.Completed)+" "
				+timeData.done_rate+"% "+context.getResources().getString(R.string.tag_setting)+" "+timeData.plan+" "+context.getResources().getString(R.string.bu));
		
		holder.txtXinlvData.setText(timeData.avg_rate+" Bpm");
		holder.txtXinlvDataMinMax.setText(context.getResources().getString(R.string.lanrenor_txt_92)+" "
				+timeData.max_rate+"  "+context.getResources().getString(R.string.lanrenor_txt_93)+" "+timeData.min_rate);
		
		
		// The total sums qx_hour, sleep_long and sleep_short. The next line then shows each part
		// separately to one decimal place.
		holder.txtShuimianHour.setText(TXStringUtils.numberFormat(timeData.qx_hour+timeData.sleep_long+timeData.sleep_short, 1)+"h");
		holder.txtShuimianStarHour.setText(context.getResources().getString(R.string.lanrenor_txt_80) +" "
				+TXStringUtils.numberFormat(timeData.sleep_long, 1)+"h  "+context.getResources().getString(R.string.lanrenor_txt_82)+" "
				+TXStringUtils.numberFormat(timeData.sleep_short, 1)+"h "+context.getResources().getString(R.string.lanrenor_txt_81) +" "+TXStringUtils.numberFormat(timeData.qx_hour, 1)+"h");
		
		// Both branches set visibility because a recycled row may still carry GONE from an earlier
		// item. Setting only GONE would leave later rows that have sleep data hidden.
		if(timeData.qx_hour+timeData.sleep_long+timeData.sleep_short == 0){
			holder.llSleep.setVisibility(View.GONE);
		}else {
			holder.llSleep.setVisibility(View.VISIBLE);
		}
		
		// The same reasoning applies here: an avg_rate of 0 counts as no data and hides llXinlv,
		// and any other value must restore it.
		if(timeData.avg_rate == 0){
			holder.llXinlv.setVisibility(View.GONE);
		}else {
			holder.llXinlv.setVisibility(View.VISIBLE);
		}
		
		// today is in seconds. The long multiplication avoids int overflow, and dates other than
		// today or yesterday fall back to formatDay.
		if(TXDateUtil.isToday(new Date(timeData.today*1000L))){
			holder.txtTime.setText(context.getResources().getString(R.string.today));
		}else if(TXDateUtil.isYesterday(new Date(timeData.today*1000L))){
			holder.txtTime.setText(context.getResources().getString(R.string.yesterday));
		}else {
			holder.txtTime.setText(TXDateUtil.formatDay(timeData.today*1000L));
		}
		
		return view;
	}

	private class ViewHolder{
		private LinearLayout llSleep, llXinlv;
		
		private TextView txtBushu, txtBushuPercent, txtXinlvData, txtXinlvDataMinMax, txtShuimianHour, txtShuimianStarHour, txtTime;
	}
}
