/*
 * Feeds a list of sleep samples to a list view, drawing each sample as a coloured bar whose height
 * and colour follow its sleep_status, with the sample's clock time beside it. Callers pass the
 * data and the chart height in one setDataList call, which replaces the list and asks for a
 * redraw. getView then reads both fields for every row and reuses recycled rows through a
 * ViewHolder kept in the view's tag.
 */
package com.lanrenor.fit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.model.SleepListDataBean;
import com.lanrenor.fit.utils.AndroidUtil;
import com.mireno.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class SleepDayListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<SleepListDataBean.SleepData> listData = new ArrayList<>();
	private Context context;
	private int totalLineHeight;
	
	public SleepDayListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The list is stored by reference and not copied. totalLineHeight must be set here before any
	 * row is drawn, because all of getView's bar geometry is computed from it.
	 */
	public void setDataList(ArrayList<SleepListDataBean.SleepData> list, int totalLineHeight){
		this.listData = list;
		this.totalLineHeight = totalLineHeight;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(listData != null)
			return listData.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(listData != null)
			return listData.get(position);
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
		SleepListDataBean.SleepData data = listData.get(position);
		// Only a fresh row is inflated and has its child lookups cached; a recycled convertView
		// already carries its ViewHolder as its tag.
		if(convertView == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_day_bushu, null);
			holder.viewLine = view.findViewById(R.id.viewLine);
			holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// bar height is a third of the line height per sleep status level
		int height = ((data.sleep_status+1)*totalLineHeight)/3;
		
		// With totalLineHeight 300, status 1 gives height (2*300)/3 = 200. The top margin of
		// 300-200 minus 30dp then puts the bar's bottom 30dp above the row's bottom.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(context, 50), height);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.setMargins(0, totalLineHeight-height-AndroidUtil.dip2px(context, 30), 0, 0);
		holder.viewLine.setLayoutParams(lp);
		
		// Statuses 0, 1 and 2 each get their own colour, and any other value falls back to white.
		if(data.sleep_status == 0){
			holder.viewLine.setBackgroundColor(Color.parseColor("#ffeeed"));
		}else if(data.sleep_status == 1){
			holder.viewLine.setBackgroundColor(Color.parseColor("#feaaa6"));
		}else if(data.sleep_status == 2){
			holder.viewLine.setBackgroundColor(Color.parseColor("#fd564e"));
		}else {
			holder.viewLine.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
		// A sleep_datetime of 0 shows an arrow placeholder. Otherwise the value is read as
		// seconds, and multiplying by 1000L gives long milliseconds for the Date.
		if(data.sleep_datetime == 0){
			holder.txtTime.setText("-->");
		}else {
			holder.txtTime.setText(TXDateUtil.date2Str(new Date(data.sleep_datetime*1000L), "HH:mm"));
		}
		
		return view;
	}
	
	private class ViewHolder{
		private View viewLine;
		private TextView txtTime;
	}

}
