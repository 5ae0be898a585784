/*
 * Draws one narrow vertical bar per avg_rate sample over a day, with the sample's time below the
 * bar and its value printed above it. It reuses the item_day_bushu row layout also used by
 * SleepDayListAdapter. setDataList sets the list and the chart height together and must run before
 * drawing. Recycled rows are bound through a ViewHolder tag.
 */
package com.lanrenor.fit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.model.DayXinLvListBean;
import com.lanrenor.fit.utils.AndroidUtil;
import com.mireno.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class XinlvDayListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<DayXinLvListBean.DayXinlv> xinlvList = new ArrayList<>();
	private Context context;
	private int totalLineHeight;
	
	public XinlvDayListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setDataList(ArrayList<DayXinLvListBean.DayXinlv> list, int totalLineHeight){
		this.xinlvList = list;
		this.totalLineHeight = totalLineHeight;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(xinlvList != null)
			return xinlvList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(xinlvList != null)
			return xinlvList.get(position);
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
		DayXinLvListBean.DayXinlv dayXinlv = xinlvList.get(position);
		
		if(convertView == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_day_bushu, null);
			holder.viewLine = view.findViewById(R.id.viewLine);
			holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
			holder.txtData = (TextView) view.findViewById(R.id.txtData);
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// bar height scaled against a heart rate of 200
		int height = ((totalLineHeight-AndroidUtil.dip2px(context, 30)) * dayXinlv.avg_rate)/200;
		
		// If 30dp converts to 90px and totalLineHeight is 400, an avg_rate of 100 gives
		// (310*100)/200 = 155px. Integer division truncates any remainder.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(context, 3), height);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The bar's bottom sits 20dp above the row's bottom.
		lp.setMargins(0, totalLineHeight-height-AndroidUtil.dip2px(context, 20), 0, 0);
		holder.viewLine.setLayoutParams(lp);
		
		holder.txtTime.setText(TXDateUtil.date2Str(new Date(dayXinlv.hearth_datetime*1000L), "HH:mm"));
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The label's top is set 10dp above the bar's top (30dp against 20dp). An avg_rate of
		// exactly 200 makes labelTop 0; higher rates make it negative, so it is clamped to 0 to
		// keep the label inside the row.
		int labelTop = totalLineHeight-height-AndroidUtil.dip2px(context, 30);
		lp1.setMargins(0, labelTop<0?0:labelTop, 0, 0);
		holder.txtData.setLayoutParams(lp1);
		
		// Prepending "" turns the int into a String, so the CharSequence overload of setText is
		// used and not setText(int), which would look up a resource id.
		holder.txtData.setText(""+dayXinlv.avg_rate);
		
		return view;
	}

	private class ViewHolder{
		private View viewLine;
		private TextView txtTime, txtData;
	}
	
}
