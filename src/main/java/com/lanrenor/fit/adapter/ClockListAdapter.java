/*
 * Lists alarms, each row showing the time as HH : MM, the repeat days and an on/off toggle.
 * Flipping the toggle posts the alarm's full settings, with the new status, to the alarm-edit URL.
 * getView writes the padded hour and minute back into the bean, and edit reads them from there. So
 * edit sends whatever the last bind left in the bean.
 */
package com.lanrenor.fit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.factory.ClockRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.ClockListBean;
import com.mireno.android.utils.TXShareFileUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

public class ClockListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ClockListBean.Clock> clockListData;

    public ClockListAdapter(Context context) {
        clockListData = new ArrayList<ClockListBean.Clock>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Keeps the caller's list itself, not a copy, so the padding in getView changes the caller's
     * beans.
     */
    public void setDataList(ArrayList<ClockListBean.Clock> listData) {
        clockListData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (clockListData != null) {
            return clockListData.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (clockListData != null) {
            return clockListData.get(position);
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
        final ClockListBean.Clock clockBean = clockListData.get(position);
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_clock, null);

            holder.txtWeeks = (TextView) convertView.findViewById(R.id.txtWeeks);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.sbtnNotify = (ToggleButton) convertView.findViewById(R.id.sbtnNotify);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Pads a one-digit hour and minute to two digits by writing into the bean itself, so edit()
        // sends the padded strings and a later bind of the same row adds no second zero. parseInt
        // throws if either is not numeric.
        if( Integer.parseInt(clockBean.alam_hour) < 10 && clockBean.alam_hour.length() < 2)
            clockBean.alam_hour = "0" + clockBean.alam_hour;
        if( Integer.parseInt(clockBean.alam_minutes) < 10 && clockBean.alam_minutes.length() < 2)
            clockBean.alam_minutes = "0" + clockBean.alam_minutes;
        // Only an alam_active of exactly "1" shows the toggle on; any other value shows it off.
        if(clockBean.alam_active.equals("1")){
            holder.sbtnNotify.setToggleOn();
        }else{
            holder.sbtnNotify.setToggleOff();
        }

        // A new listener is attached on each bind. This way a recycled row's toggle edits the bean
        // now at this position, not the one the row last showed.
        holder.sbtnNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                edit(clockBean,on);
            }
        });
        holder.txtTime.setText(clockBean.alam_hour + " : " + clockBean.alam_minutes);

        // alam_cycle holds one flag per weekday, Monday first
        String weeks = "";
        // alam_cycle needs at least seven characters. Each '1' appends a space and that day's
        // string, so 1100000 yields a space, the yi text, a space and the er text.
        if (clockBean.alam_cycle.charAt(0) == '1')
            weeks += " " + context.getString(R.string.yi);
        if (clockBean.alam_cycle.charAt(1) == '1')
            weeks += " " + context.getString(R.string.er);
        if (clockBean.alam_cycle.charAt(2) == '1')
            weeks += " " + context.getString(R.string.san);
        if (clockBean.alam_cycle.charAt(3) == '1')
            weeks += " " + context.getString(R.string.si);
        if (clockBean.alam_cycle.charAt(4) == '1')
            weeks += " " + context.getString(R.string.wu);
        if (clockBean.alam_cycle.charAt(5) == '1')
            weeks += " " + context.getString(R.string.liu);
        if (clockBean.alam_cycle.charAt(6) == '1')
            weeks += " " + context.getString(R.string.ri);

        holder.txtWeeks.setText(weeks);
        return convertView;
    }

    /**
     * Builds the edit request from the bean's id, hour, minutes and cycle. The status is 1 or 0,
     * taken from the new toggle state, so the whole alarm is sent and not just its status.
     */
    private void edit(ClockListBean.Clock clockBean, boolean bOn){
        ClockRequestFactory factory = new ClockRequestFactory();
        factory.setAlamId(clockBean.alam_id);
        if(bOn)
            factory.setAlamStatus(1);
        else
            factory.setAlamStatus(0);
        factory.setAlamHour(clockBean.alam_hour);
        factory.setAlamMinutes(clockBean.alam_minutes);
        factory.setAlamCycle(clockBean.alam_cycle);

        // The user code is read through TXShareFileUtil under the key USER_CODE, with an empty
        // string as the default.
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        // The settings go both into the URL's query string and into the body that factory.create
        // builds, and both are posted with TAG.
        String url = factory.getUrlWithQueryString(Constants.URL_ALAM_EDIT);
        LanrenorManager.getInstance().makePostRequest(url,factory.create(),TAG);
    }

    /**
     * Tag passed with every edit post that a toggle triggers.
     */
    private static final String TAG = "editClock";
    private class ViewHolder {
        private TextView txtWeeks;
        private TextView txtTime;
        private ToggleButton sbtnNotify;
    }
}
