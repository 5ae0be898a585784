/*
 * Shows today's summary: the bushu count parsed from watch data by a JavaScript function in
 * BluetoothDeviceManager's WebView, and average heart rate and sleep hours from the today-data
 * endpoint. The endpoint is queried on resume when a user code is stored, and on login or refresh
 * events. Each of the three tiles opens its detail activity only when "USER_CODE" is non-empty,
 * otherwise it shows a toast.
 */
package com.lanrenor.fit.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.BushuDataActivity;
import com.lanrenor.fit.activity.SleepDataActivity;
import com.lanrenor.fit.activity.XinlvDataActivity;
import com.lanrenor.fit.factory.GeneralRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.EventByte;
import com.lanrenor.fit.model.TodayDataBean;
import com.lanrenor.fit.model.WatchDisplayInfo;
import com.google.gson.Gson;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;

import org.json.JSONObject;

public class HistoryDataFragment extends BaseFragment {

    private TextView txtBu;
    private TextView txtHour;
    private TextView txtBpm;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_history_data, null);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.llBu).setOnClickListener(this);
        rootView.findViewById(R.id.llXinlv).setOnClickListener(this);
        rootView.findViewById(R.id.llSleep).setOnClickListener(this);
        txtBu = (TextView) rootView.findViewById(R.id.txtBu);
        txtBpm = (TextView) rootView.findViewById(R.id.txtBpm);
        txtHour = (TextView) rootView.findViewById(R.id.txtHour);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a stored user code no request is made and the views keep their current text.
        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
            getTodayData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBu:
                if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    startActivity(new Intent(getActivity(), BushuDataActivity.class));
                } else {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_129));
                }
                break;
            case R.id.llSleep:
                if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    startActivity(new Intent(getActivity(), SleepDataActivity.class));
                } else {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_129));
                }
                break;
            case R.id.llXinlv:
                if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    startActivity(new Intent(getActivity(), XinlvDataActivity.class));
                } else {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_129));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // These events fetch today's data without checking for a stored user code.
        if (event.eventType.equals("EVENT_LOGIN_SUCCESS") || event.eventType.equals("refresh_today_day")) {
            getTodayData();
        } else if (event.eventType.equals("0xC1")) {
            EventByte eb = (EventByte) event;
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript("javascript:paras_cmd('" + eb.hexDataStr + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // Drops the first two and last two characters of the returned value and
                    // removes every backslash, then parses the rest as WatchDisplayInfo.
                    String s = value.substring(2, value.length() - 2).replace("\\", "");
                    WatchDisplayInfo watchDisplayInfo = new Gson().fromJson(s, WatchDisplayInfo.class);
                    // A null result leaves the view unchanged; an empty bushu shows "0".
                    if (watchDisplayInfo != null)
                        txtBu.setText(TextUtils.isEmpty(watchDisplayInfo.bushu) ? "0" : watchDisplayInfo.bushu);
                }
            });
        }
    }

    @Override
    public void onResponseSuccess(String tag, Object obj) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) obj;
        if (tag.equals("getTodayData")) {
            TodayDataBean todayDataBean = new Gson().fromJson(jsonObject.toString(), TodayDataBean.class);
            if (todayDataBean != null) {
                // Code 0 fills heart rate and sleep, showing "0" for empty fields; any other code
                // shows the server's msg as a toast.
                if (todayDataBean.code == 0) {
                    txtBpm.setText(TextUtils.isEmpty(todayDataBean.data.avg_rate) ? "0" : todayDataBean.data.avg_rate);
                    txtHour.setText(TextUtils.isEmpty(todayDataBean.data.sleep_hour) ? "0" : todayDataBean.data.sleep_hour);
                } else {
                    TXToastUtil.getInstance().showMessage(todayDataBean.msg);
                }
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    /**
     * The stored user code is the only parameter; the tag routes the reply to onResponseSuccess.
     */
    private void getTodayData() {
        GeneralRequestFactory factory = new GeneralRequestFactory();
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_TODAY_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "getTodayData");
    }
}
