/*
 * Draws one column per step sample on a time-line chart. setDataList stores the list, the chart
 * height and the largest count. getView turns each sample into a 2dp vertical bar sized against
 * that largest count, with a count label above the bar and an HH:mm time below it. Every bind
 * reads the height and max last given to setDataList.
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
import com.lanrenor.fit.model.DayBushuListBean;
import com.lanrenor.fit.utils.AndroidUtil;
import com.mireno.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class BushuDayListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DayBushuListBean.DayBushu> bushuList;
    private int totalLineHeight;
    /**
     * Step count that fills the full usable bar height. setDataList raises 0 to 1.
     */
    private int max;

    public BushuDayListAdapter(Context context) {
        bushuList = new ArrayList<DayBushuListBean.DayBushu>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    public void setDataList(ArrayList<DayBushuListBean.DayBushu> listData , int totalLineHeight ,int max) {
        bushuList = listData;
        this.totalLineHeight = totalLineHeight;
        this.max = max;
        // When every count is zero the max would be 0. Raising it to 1 keeps the integer division
        // in getView defined and gives every bar a height of 0.
        if(this.max == 0)
            this.max = 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (bushuList != null) {
            return bushuList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (bushuList != null) {
            return bushuList.get(position);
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
        final DayBushuListBean.DayBushu data = bushuList.get(position);
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_day_bushu, null);

            holder.viewLine = convertView.findViewById(R.id.viewLine);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.txtData = (TextView) convertView.findViewById(R.id.txtData);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Integer math multiplies before it divides. With totalLineHeight 330, dip2px(30) = 30,
        // bushu 50 and max 100, height = 300*50/100 = 150. A bar reaches the full 300 only at the
        // max.
        int height  = (totalLineHeight - AndroidUtil.dip2px(context,30))*data.bushu / max;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(context,2),height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin ends the bar 20dp above the row bottom: 330 - 20 - 150 = 160. The bar
        // then spans 160 to 310, which leaves room for the time text.
        params.setMargins(0,totalLineHeight - AndroidUtil.dip2px(context,20) - height,0,0);
        holder.viewLine.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The label's top is 10dp above the bar's top; in the example it is 330 - 150 - 30 = 150,
        // against a bar top of 160. For the tallest bars the value can go negative, so it is
        // clamped to 0 to keep the label inside the row.
        int labelTop = totalLineHeight - height - AndroidUtil.dip2px(context,30);
        params1.setMargins(0,labelTop < 0 ? 0:labelTop,0,0);
        holder.txtData.setLayoutParams(params1);

        // sport_datetime is in seconds. Multiplying by 1000L turns it into milliseconds using long
        // arithmetic.
        holder.txtTime.setText(TXDateUtil.date2Str(new Date(data.sport_datetime * 1000L), "HH:mm"));
        // A zero count hides the label. The VISIBLE branch is needed because a recycled row may
        // arrive with its label hidden.
        if(data.bushu == 0){
            holder.txtData.setVisibility(View.GONE);
        }else{
            holder.txtData.setVisibility(View.VISIBLE);
            holder.txtData.setText(data.bushu+"");
        }


        return convertView;
    }

    private class ViewHolder {
        private View viewLine;
        private TextView txtTime;
        private TextView txtData;
    }
}
