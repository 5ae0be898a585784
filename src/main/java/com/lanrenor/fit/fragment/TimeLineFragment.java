/*
 * Drives the home timeline screen. It shows city and weather, the login button or avatar, and a
 * pull-to-refresh list of daily history records loaded page by page from the server. Watch data
 * arrives as EventBus events carrying hex packets. Packets are buffered in hexDataList, decoded
 * one by one through JavaScript functions in the WebView held by BluetoothDeviceManager, then
 * sorted, filtered and deduplicated in historyListData. The records are then uploaded in batches,
 * where each accepted batch posts "uploadHistoryItem" to send the next one. After the last batch
 * the first page is fetched again. The paging fields, the upload cursor and the shared lists are
 * plain fields touched from event handlers and WebView callbacks, so the order of events drives
 * their state.
 */
package com.lanrenor.fit.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.LoginActivity;
import com.lanrenor.fit.adapter.TimeLineAdapter;
import com.lanrenor.fit.factory.GeneralRequestFactory;
import com.lanrenor.fit.factory.PushHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.BaseBean;
import com.lanrenor.fit.model.EventByte;
import com.lanrenor.fit.model.HistoryData;
import com.lanrenor.fit.model.HistoryResultDataListBean;
import com.lanrenor.fit.model.UserInfoBean;
import com.lanrenor.fit.model.WatchDisplayInfo;
import com.lanrenor.fit.model.Weather;
import com.lanrenor.fit.utils.AndroidUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.HanziToPinyin;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXStringUtils;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.view.pulltorefreshlib.PullToRefreshBase;
import com.mireno.android.view.pulltorefreshlib.PullToRefreshListView;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.log.ViseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener2 so the list can be pulled both ways: pulling down reloads the
 * first page or asks for a watch sync, and pulling up fetches the next page.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class TimeLineFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private TextView txtLocation;//地址信息
    private TextView txtAm;//时间标识信息
    private TextView txtWeekDay;//周信息
    private Button btnLogin;//登录按钮
    private PullToRefreshListView pullToRefreshListView;
    private ImageView imgHead;//头像
    private ProgressBar imgProgress;//同步数据提醒
    private TimeLineAdapter timeLineAdapter;

    /**
     * When true, the next "getHistoryData" response replaces historyRequestData. When false, that
     * response is appended to it, which is how pulling up adds a page.
     */
    private boolean isGetFirst = true;
    /**
     * Raw hex packets from the 0xC2 and 0xC3 events, kept in arrival order. They are parsed and
     * cleared once the 0xC3 stream closes.
     */
    private ArrayList<String> hexDataList = new ArrayList<>();
    /**
     * Decoded watch records. parse callbacks fill it, filterData rewrites it, uploadHistoryItem
     * reads it in batches, and it is cleared after the server accepts the last batch.
     */
    private ArrayList<HistoryData> historyListData = new ArrayList<>();
    /**
     * Rows shown by timeLineAdapter, newest first. Index 0 holds today's entry whenever one
     * exists, and the code relies on that when it replaces today's row.
     */
    public ArrayList<HistoryResultDataListBean.HistoryRequestData> historyRequestData = new ArrayList<>();
    /**
     * Today's summary built from the watch display packet (0xC1) or from parseTodayData. Its today
     * field is in seconds.
     */
    private HistoryResultDataListBean.HistoryRequestData todayData;//今天的数据
    /**
     * Server cursor for paging. "0" together with pageflag 0 asks for the first page, and each
     * response's lastid becomes the cursor for the next page.
     */
    private String lastId = "0";
    /**
     * Set from the server's hasnext. Only the value 1 lets a pull-up request another page.
     */
    private int hasNext = 0;//是否有下一页标识
    private int pageflag = 0;
    /**
     * Index of the next record in historyListData to upload. It is reset to 0 before the first
     * batch and advanced as records go into a batch.
     */
    private int currentCount = 0;
    /**
     * Bind code used to name the batch files written before each upload. It is set when the
     * closing record is parsed.
     */
    private String fileNamePrefix = "";
    /**
     * Every request tag is expected to deliver a JSONObject, which is mapped with Gson to the bean
     * that matches the tag.
     */
    @Override
    public void onResponseSuccess(String requestTag, Object result) {
        JSONObject jsonObject = (JSONObject) result;
        if (requestTag.equals("weather")) {
            Weather weather = new Gson().fromJson(jsonObject.toString(), Weather.class);
            // Requires error 0 and at least one result with at least one day of weather data
            // before reading index 0 of both lists.
            if (weather != null && weather.error == 0 && weather.results.size() > 0 && weather.results.get(0).weather_data.size() > 0) {
                // The text after the full-width colon in the first day's date field, with ")"
                // removed, is stored as WENDU and shown after the city. The same text with "℃)"
                // removed is the temperature passed to synWeather.
                TXShareFileUtil.getInstance().putString("WENDU", weather.results.get(0).weather_data.get(0).date.split("：")[1].replace(")", ""));
                txtLocation.setText(TXShareFileUtil.getInstance().getString("LOCATION", getString(R.string.lanrenor_txt_161)) + "  " + TXShareFileUtil.getInstance().getString("WENDU", ""));
                //同步手表天气
                synWeather(weather.results.get(0).weather_data.get(0).weather, weather.results.get(0).weather_data.get(0).date.split("：")[1].replace("℃)", ""));
            }
        } else if (requestTag.equals("pushHistoryData")) {
            // A Gson failure here throws out of the handler, so no further batch is requested.
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            // currentCount points past the last uploaded record, so reaching the list size means
            // the last batch was accepted. Paging then resets and the first page reloads. Any
            // other success posts uploadHistoryItem for the next batch.
            if (baseBean.code == 0 && currentCount >= historyListData.size()) {
                //完全提交完成之后
                isGetFirst = true;
                lastId = "0";
                pageflag = 0;
                historyListData.clear();
                hexDataList.clear();
                txtWeekDay.setText(TXDateUtil.date2Str(new Date(), "EEEE"));
                imgProgress.setVisibility(View.GONE);
                // A fixed command string is written to the watch once every batch has been
                // accepted, before the timeline refresh is posted.
                BluetoothDeviceManager.getInstance().write("\"6602CDC2F7\"");
                EventBus.getDefault().post(new TXNativeEvent("refresh_today_day"));//发送刷新首页事件
                // With the paging reset just above, this fetch replaces the list with the fresh
                // first page.
                getHistoryData();
            } else if (baseBean.code == 0) {
                //分包提交的时候为成功状态
                EventBus.getDefault().post(new TXNativeEvent("uploadHistoryItem"));//发送分包提交事件
            } else {
                // A non-zero code only logs the response to a file. No "uploadHistoryItem" is
                // posted, so the remaining batches are not sent.
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "log_upload_fail_result.txt", TXDateUtil.getMillisStamp(new Date()) + "----->提交运动历史结果--" + new Gson().toJson(baseBean));
            }
        } else if (requestTag.equals("getHistoryData")) {
            // The refresh spinner stops on every history response, whether it succeeded or failed.
            pullToRefreshListView.onRefreshComplete();
            HistoryResultDataListBean historyResultDataListBean = new Gson().fromJson(jsonObject.toString(), HistoryResultDataListBean.class);
            if (historyResultDataListBean.code == 0 && historyResultDataListBean.data != null) {
                // Only a first-page load clears the rows. A next-page load keeps them and appends.
                if (isGetFirst) {
                    historyRequestData.clear();
                }
                // These become the cursor that onPullUpToRefresh uses for the next page.
                hasNext = historyResultDataListBean.hasnext;
                lastId = historyResultDataListBean.lastid;
                //更新今天的数据
                if (historyResultDataListBean.data.size() > 0 && TXDateUtil.isToday(new Date(historyResultDataListBean.data.get(0).today * 1000))) {
                    // If BUSHU_TAG is not a number, plan stays 0, and then no completion rate is
                    // computed.
                    int plan = 0;
                    try {
                        plan = Integer.parseInt(TXShareFileUtil.getInstance().getString("BUSHU_TAG", "0"));
                    } catch (Exception e) {

                    }
                    // The server's row for today keeps its other fields, but its step count and
                    // plan come from the watch's live value in todayData.
                    if (todayData != null) {
                        historyResultDataListBean.data.get(0).plan = todayData.plan = plan + "";
                        historyResultDataListBean.data.get(0).bushu = todayData.bushu;
                        // Completion rate in percent: for example, 4500 steps with a plan of 6000
                        // gives 4500 / 6000 * 100 = 75, which is then passed through numberFormat
                        // with 2.
                        if (plan > 0) {
                            //达成率
                            historyResultDataListBean.data.get(0).done_rate = TXStringUtils.numberFormat(Double.parseDouble(todayData.bushu) / (double) plan * 100, 2) + "";
                        }
                    }
                }
                // The adapter is handed the same list instance each time, so later in-place
                // changes to historyRequestData show on the next notify.
                historyRequestData.addAll(historyResultDataListBean.data);
                timeLineAdapter.setDataList(historyRequestData);
                timeLineAdapter.notifyDataSetChanged();

                // An empty result on the first page swaps the list for the no-data view that the
                // base class provides.
                if (historyRequestData.size() == 0) {
                    pullToRefreshListView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            } else {
                // A non-zero code or missing data hides the list even when rows were loaded
                // earlier.
                pullToRefreshListView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        } else if (requestTag.equals("user_info")) {
            UserInfoBean userInfoBean = new Gson().fromJson(jsonObject.toString(), UserInfoBean.class);
            if (userInfoBean.code == 0) {
                // The whole user JSON is cached so initView can show the avatar before any network
                // reply. plan is stored as BUSHU_TAG, the daily step goal used for completion
                // rates.
                TXShareFileUtil.getInstance().putString("USER_INFO", jsonObject.toString());//序列化用户信息到本地
                TXShareFileUtil.getInstance().putString("BUSHU_TAG", userInfoBean.data.plan);
                //更换头像
                ImageLoader.getInstance().displayImage(userInfoBean.data.head_img, imgHead);
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent message) {
        pullToRefreshListView.onRefreshComplete();
        imgProgress.setVisibility(View.GONE);
        if (txtWeekDay != null) {
            txtWeekDay.setText(TXDateUtil.date2Str(new Date(), "EEEE"));
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent message) {
        imgProgress.setVisibility(View.GONE);
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        // Inflated without a parent. The base class is expected to place this view inside its own
        // container.
        return layoutInflater.inflate(R.layout.fragment_time_line, null);
    }

    @Override
    public void initView(View v) {
        txtLocation = (TextView) v.findViewById(R.id.txtLocation);
        txtAm = (TextView) v.findViewById(R.id.txtAm);
        txtWeekDay = (TextView) v.findViewById(R.id.txtWeekDay);
        btnLogin = (Button) v.findViewById(R.id.btnLogin);
        imgHead = (ImageView) v.findViewById(R.id.imgHead);
        imgProgress = (ProgressBar) v.findViewById(R.id.imgProgress);
        pullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pullToRefreshListView);
        // BOTH turns on the header for pull-down refresh and the footer for pull-up paging.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        // getLoadingLayoutProxy(false, true) picks only the footer, so these labels apply to the
        // pull-up state.
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.list_footer_pull_loading));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.list_footer_loading));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.list_footer_release_loading));
        btnLogin.setOnClickListener(this);
        timeLineAdapter = new TimeLineAdapter(getContext());
        pullToRefreshListView.setAdapter(timeLineAdapter);
        txtWeekDay.setText(TXDateUtil.date2Str(new Date(), "EEEE"));
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // txtAm shows one of two strings depending on whether the current hour is before or after
        // noon.
        if (c.get(Calendar.AM_PM) == Calendar.PM) {
            txtAm.setText(R.string.lanrenor_txt_138);
        } else {
            txtAm.setText(R.string.lanrenor_txt_139);
        }
        // The device saved as JSON under BLUETOOTH_DEVICE is checked. If one was saved and is not
        // connected now, the weekday label is replaced by a status string until EVENT_CONNECTED
        // restores it.
        BluetoothLeDevice blueToothDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
        if (blueToothDevice != null && !BluetoothDeviceManager.getInstance().isConnected(blueToothDevice)) {
            txtWeekDay.setText(R.string.lanrenor_txt_140);
        }

        // With no USER_CODE there is no account to load history for, so only the login button
        // shows.
        if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
            btnLogin.setVisibility(View.VISIBLE);
            imgHead.setVisibility(View.GONE);
            // Message 1004 makes handleMessage request the weather after 5 seconds, without
            // waiting for a location fix.
            mHandler.sendEmptyMessageDelayed(1004, 5 * 1000);
        } else {
            btnLogin.setVisibility(View.GONE);
            imgHead.setVisibility(View.VISIBLE);
            // Same reset as a pull-down: first page, list replaced.
            isGetFirst = true;
            lastId = "0";
            pageflag = 0;
            getHistoryData();
        }
        String userInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        // The cached USER_INFO from an earlier user_info response lets the avatar appear at once.
        // A null result skips it.
        UserInfoBean userInfoBean = new Gson().fromJson(userInfo, UserInfoBean.class);
        if (userInfoBean != null) {
            //显示头像
            ImageLoader.getInstance().displayImage(userInfoBean.data.head_img, imgHead);
        }
    }

    @Override
    public void initData() {
        // An empty today summary stamped with the current time in seconds. An 0xC1 packet or
        // parseTodayData replaces it later.
        todayData = new HistoryResultDataListBean.HistoryRequestData();
        todayData.today = new Date().getTime() / 1000;
        // initLocation must run first because startLocation uses the client and options that it
        // creates.
        initLocation();
        startLocation();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Case 1 records the time and posts "0xa6", then falls through into case 0 so the pull
            // indicator is also closed.
            case 1:
                LanrenorApplication.mLastGetWatchData = System.currentTimeMillis();
                EventBus.getDefault().post(new TXNativeEvent("0xa6"));
            case 0:
                pullToRefreshListView.onRefreshComplete();
                break;
            // Sent once a city is stored. The label shows the city, and getWeather then adds the
            // temperature.
            case 1003:
                txtLocation.setText(TXShareFileUtil.getInstance().getString("LOCATION", getString(R.string.lanrenor_txt_161)));
                getWeather();
                break;
            case 1004:
                getWeather();
                break;
            default:
                break;
        }
        // Returning false leaves the message unmarked as handled.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds mLayoutContainer and imgNoData. This only moves the no-data image
        // 180 dp down before returning the container.
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AndroidUtil.dip2px(getActivity(), 180), 0, 0);
        imgNoData.setLayoutParams(layoutParams);
        return mLayoutContainer;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When no watch transfer is running and isReGetWatchData() returns true, message 1 posts
        // "0xa6" after 200 ms instead of reloading from the server.
        if (!LanrenorApplication.isGetWatchData && LanrenorApplication.getInstance().isReGetWatchData()) {//正在同步手表数据的时候 不会去上拉手表数据
            mHandler.sendEmptyMessageDelayed(1, 200);
        } else {
            // Otherwise the first page and the weather are refetched, and the response replaces
            // the list.
            isGetFirst = true;
            lastId = "0";
            pageflag = 0;
            getWeather();
            getHistoryData();
        }
        // The indicator is closed after 5 seconds in every case, which covers a watch sync that
        // sends no server response.
        mHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageflag 1 with the lastId kept from the previous response asks for the following page.
        // isGetFirst false makes the response append.
        if (hasNext == 1) {
            isGetFirst = false;
            pageflag = 1;
            getHistoryData();
        } else {
            //200毫秒之后关闭拉动刷新状态
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_141));
                    pullToRefreshListView.onRefreshComplete();
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent message) {
        // The base class gets the event first. The branches below act on eventType.
        super.onRecvNativeMessage(message);
        // After login the first page is loaded at once, and the avatar replaces the login button.
        if (message.eventType.equals("EVENT_LOGIN_SUCCESS")) {
            btnLogin.setVisibility(View.GONE);
            imgHead.setVisibility(View.VISIBLE);
            isGetFirst = true;
            lastId = "0";
            pageflag = 0;
            getHistoryData();
        } else if (message.eventType.equals("EVENT_LOGIN_OUT")) {
            btnLogin.setVisibility(View.VISIBLE);
            imgHead.setVisibility(View.GONE);
        } else if (message.eventType.equals("EVENT_CONNECTED")) {
            // A connected watch ends the not-connected label set in initView.
            txtWeekDay.setText(TXDateUtil.date2Str(new Date(), "EEEE"));
        } else if (message.eventType.equals("refresh_history_info")) {
            isGetFirst = true;
            lastId = "0";
            pageflag = 0;
            getHistoryData();
        } else if (message.eventType.equals("0xC2")) {
            // Every 0xC2 packet shows the progress bar and a syncing label, and is buffered before
            // the check below.
            imgProgress.setVisibility(View.VISIBLE);
            txtWeekDay.setText(getString(R.string.lanrenor_txt_134));
            EventByte eventByte = (EventByte) message;
            hexDataList.add(eventByte.hexDataStr);
            // When this exact packet arrives it is taken out of the buffer again. isGetWatchData
            // is cleared while cmd_C3 builds the next command, and set again once that command is
            // written.
            if (eventByte.hexDataStr.equals("6682c2f49e")) {
                hexDataList.remove("6682c2f49e");
                LanrenorApplication.isGetWatchData = false;
                // evaluateJavascript returns at once. The write happens later in onReceiveValue,
                // on the main thread.
                BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript("javascript:cmd_C3()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String hexStr) {
                        TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getMillisStamp(new Date()) + "----->发送获取心率数据--" + hexStr);
                        BluetoothDeviceManager.getInstance().write(hexStr);
                        LanrenorApplication.isGetWatchData = true;
                    }
                });
            }
        } else if (message.eventType.equals("0xC3")) {
            EventByte eventByte = (EventByte) message;
            hexDataList.add(eventByte.hexDataStr);
            // This exact packet ends the transfer. It stays in the buffer, so it is also passed to
            // parse.
            if (eventByte.hexDataStr.equals("6682c3f49f")) {
                LanrenorApplication.isGetWatchData = false;
                ViseLog.i("结束与手表同步数据------> 正在上传数据至服务器 ------> count : " + hexDataList.size());
                //同步完成，开始解析数据包
                for (String hex : hexDataList) {
                    parse(hex);
                }
                hexDataList.clear();
            }
        } else if (message.eventType.equals("0xC1")) {
            EventByte eventByte = (EventByte) message;
            // The 0xC1 packet is decoded by paras_cmd into the step count that the watch currently
            // shows.
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript("javascript:paras_cmd('" + eventByte.hexDataStr + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // Two characters are dropped at each end and every backslash is removed from
                    // the returned value before Gson reads it as JSON.
                    String jsonStr = s.substring(2, s.length() - 2).replace("\\", "");
                    WatchDisplayInfo watchDisplayInfo = new Gson().fromJson(jsonStr, WatchDisplayInfo.class);
                    if (watchDisplayInfo != null) {
                        todayData = new HistoryResultDataListBean.HistoryRequestData();
                        todayData.today = new Date().getTime() / 1000;
                        // Unlike the guarded parse in onResponseSuccess, a non-numeric BUSHU_TAG
                        // throws here.
                        int plan = Integer.parseInt(TXShareFileUtil.getInstance().getString("BUSHU_TAG", "0"));
                        todayData.plan = plan + "";
                        todayData.bushu = watchDisplayInfo.bushu;
                        if (plan > 0) {
                            todayData.done_rate = TXStringUtils.numberFormat(Double.parseDouble(todayData.bushu) / (double) plan * 100, 2) + "";
                        }
                        // If row 0 is already today's, its heart-rate and sleep fields are carried
                        // over before the row is replaced, so only the step data changes.
                        if (historyRequestData.size() > 0 && TXDateUtil.isToday(new Date(historyRequestData.get(0).today * 1000))) {
                            todayData.avg_rate = historyRequestData.get(0).avg_rate;
                            todayData.max_rate = historyRequestData.get(0).max_rate;
                            todayData.qx_hour = historyRequestData.get(0).qx_hour;
                            todayData.min_rate = historyRequestData.get(0).min_rate;
                            todayData.sleep_short = historyRequestData.get(0).sleep_short;
                            todayData.sleep_long = historyRequestData.get(0).sleep_long;
                            historyRequestData.remove(0);
                        }
                        // Today's row always goes to index 0, where later today checks expect it.
                        historyRequestData.add(0, todayData);
                        timeLineAdapter.setDataList(historyRequestData);
                        timeLineAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (message.eventType.equals("uploadHistoryItem")) {//提交历史信息
            // Builds one batch starting at currentCount. A record is added while the batch holds
            // fewer than 3500 records and is not the last one. Otherwise it is added too, and the
            // batch is written and sent. For example, 8000 records give batches of 3501, 3501 and
            // 998.
            ArrayList<HistoryData> temp = new ArrayList<>();
            for (int i = currentCount; i < historyListData.size(); i++) {
                // When i is the last index, the else branch always runs, so the final partial
                // batch is still sent. An empty list sends nothing.
                if (temp.size() < 3500 && i < historyListData.size() - 1) {
                    temp.add(historyListData.get(i));
                    currentCount++;
                } else {
                    temp.add(historyListData.get(i));
                    currentCount++;
                    // Each batch is saved to a file named from the bind code and a timestamp, and
                    // that file is what pushHistoryData posts.
                    String fileName = Constants.LOG_DIR + fileNamePrefix + "_" + TXDateUtil.getMillisStamp(new Date()) + ".txt";
                    TXFileUtils.writeFileSdcard(fileName, new Gson().toJson(temp));
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getMillisStamp(new Date()) + "----->提交运动历史数据--" + new Gson().toJson(temp));
                    pushHistoryData(new File(fileName));
                    // One request is in flight at a time. Its success response posts the next
                    // "uploadHistoryItem" or ends the upload.
                    return;
                }
            }
        }
    }

    /**
     * Decodes one hex packet through paras_cmd in the WebView. The result arrives asynchronously,
     * so callbacks can complete after later packets are queued.
     */
    private void parse(String hex) {
        final String js = "javascript:" + "paras_cmd('" + hex + "')";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                String jsonStr = s.substring(2, s.length() - 2).replace("\\", "");
                HistoryData historyData = new Gson().fromJson(jsonStr, HistoryData.class);
                if (historyData != null) {
                    Log.d("解析数据包:", "  >>>  " + historyData.getString() + " msg : " + historyData.msg);
                    // "@" in the bind code is replaced with "#" before the code is used in file
                    // names here and as the batch file prefix.
                    String bindCode = TXShareFileUtil.getInstance().getString("BIND_CODE ", "");
                    if (bindCode.contains("@")) {
                        bindCode = bindCode.replace("@", "#");
                    }
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + bindCode + "_parse_" + TXDateUtil.formatDay(System.currentTimeMillis()) + ".txt", " msg : " + historyData.msg + "  >>>  " + historyData.getString());
                    // The closing record starts processing. Any record whose callback arrives
                    // after it is not part of this upload.
                    if (historyData.msg.equals("结束包")) {
                        hideLoading();
                        // Order matters: filterData must reshape the list before currentCount is
                        // reset and the first batch is requested.
                        filterData();
                        fileNamePrefix = bindCode;
                        currentCount = 0;
                        EventBus.getDefault().post(new TXNativeEvent("uploadHistoryItem"));
                    } else {
                        // Records with NaN in rec_time are dropped. Because && binds tighter than
                        // ||, step records (type 0) need a positive step count, while sleep (1)
                        // and heart (2) records are always kept.
                        if (!historyData.rec_time.contains("NaN")) {
                            if (historyData.datatype == 0 && historyData.bushu > 0 || historyData.datatype == 1 || historyData.datatype == 2) {
                                historyListData.add(historyData);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds today's summary from historyListData: steps for today, sleep from yesterday 18:00 to
     * today 18:00, and heart rates for today. It then puts the summary at the top of the list.
     */
    public void parseTodayData() {
        //睡眠数据的粒度为10分钟
        todayData = new HistoryResultDataListBean.HistoryRequestData();
        if (historyListData.size() > 0) {
            //按日期降序排序
            Collections.sort(historyListData, new Comparator<HistoryData>() {
                @Override
                public int compare(HistoryData o1, HistoryData o2) {
                    return o2.rec_time.compareTo(o1.rec_time);
                }
            });
            todayData.today = new Date().getTime() / 1000;
            // The sleep window covers one night across midnight. Both ends are inclusive in the
            // check below.
            String startTimeStr = TXDateUtil.date2Str(TXDateUtil.getYesterday(), "yyyy-MM-dd") + " 18:00:00";
            String endTimeStr = TXDateUtil.date2Str(new Date(), "yyyy-MM-dd") + " 18:00:00";
            ArrayList<HistoryData> sleepRecords = new ArrayList<>();
            int bushu = 0;
            for (int i = 0; i < historyListData.size(); i++) {
                long time = TXDateUtil.str2Date(historyListData.get(i).rec_time).getTime();
                if (TXDateUtil.str2Date(startTimeStr).getTime() <= time && TXDateUtil.str2Date(endTimeStr).getTime() >= time) {
                    if (historyListData.get(i).datatype == 1) {
                        //睡眠
                        sleepRecords.add(historyListData.get(i));
                    }
                }
                // Step records from every type are added here, but only those stamped today count.
                if (TXDateUtil.isToday((TXDateUtil.str2Date(historyListData.get(i).rec_time)))) {
                    bushu += historyListData.get(i).bushu;
                }
            }
            // Parsed without a guard, so a non-numeric BUSHU_TAG throws.
            int plan = Integer.parseInt(TXShareFileUtil.getInstance().getString("BUSHU_TAG", "0"));
            todayData.plan = plan + "";
            todayData.bushu = bushu + "";
            if (plan > 0) {
                todayData.done_rate = TXStringUtils.numberFormat((double) bushu / plan * 100, 2) + "";
            }
            //睡眠开始
            ArrayList<HistoryData> validSleep = new ArrayList<>();
            ArrayList<HistoryData> run = new ArrayList<>();
            if (sleepRecords.size() > 0) {
                long last = 0;
                int runLength = 0;
                // Records are newest first. A record exactly 10 minutes from the previous one
                // extends the current run. A larger gap closes the run and keeps it if it has at
                // least 6 records, which is one hour. A smaller gap changes nothing except the
                // timestamp used for the next comparison.
                for (int m = 0; m < sleepRecords.size(); m++) {
                    if (runLength == 0) {
                        last = (TXDateUtil.str2Date(sleepRecords.get(m).rec_time)).getTime();
                        run.add(sleepRecords.get(m));
                        runLength++;
                    } else {
                        long cur = (TXDateUtil.str2Date(sleepRecords.get(m).rec_time)).getTime();
                        long diff = last - cur;
                        if (Math.abs(diff) == 10 * 60 * 1000) {
                            runLength++;
                            run.add(sleepRecords.get(m));
                            // Here the last open run is kept only when the last step was exactly
                            // 10 minutes. A run that ends on a smaller gap is not added.
                            if (m == sleepRecords.size() - 1 && runLength >= 6) {
                                validSleep.addAll(run);
                            }
                        } else if (Math.abs(diff) > 10 * 60 * 1000) {
                            if (runLength >= 6) {
                                validSleep.addAll(run);
                            }
                            run.clear();
                            run.add(sleepRecords.get(m));
                            runLength = 1;
                        }
                        last = (TXDateUtil.str2Date(sleepRecords.get(m).rec_time)).getTime();
                    }
                }
            }
            //睡眠结束

            //计算睡眠数据
            if (validSleep.size() > 0) {
                // Each kept record stands for 10 minutes in its sleepStatus: 0 awake, 1 light, 2
                // deep. For example, 9 light records give 90 minutes, and 90 / 60 gives 1.5 hours.
                double awakeMinutes = 0;
                double lightMinutes = 0;
                double deepMinutes = 0;
                for (int i = 0; i < validSleep.size(); i++) {
                    if (validSleep.get(i).sleepStatus == 0) {
                        //清醒
                        awakeMinutes += 10;
                    }
                    if (validSleep.get(i).sleepStatus == 1) {
                        //浅睡
                        lightMinutes += 10;
                    }
                    if (validSleep.get(i).sleepStatus == 2) {
                        //深睡
                        deepMinutes += 10;
                    }
                }

                todayData.sleep_long = TXStringUtils.numberFormat(deepMinutes / 60, 2);
                todayData.sleep_short = TXStringUtils.numberFormat(lightMinutes / 60, 2);
                todayData.qx_hour = TXStringUtils.numberFormat(awakeMinutes / 60, 2);
            }
        }

        // Heart-rate records from today are collected from the whole list, not only the sleep
        // window.
        ArrayList<HistoryData> heartRecords = new ArrayList<>();
        for (int i = 0; i < historyListData.size(); i++) {
            if (TXDateUtil.isToday((TXDateUtil.str2Date(historyListData.get(i).rec_time)))) {
                if (historyListData.get(i).datatype == 2) {
                    heartRecords.add(historyListData.get(i));
                }
            }
        }
        // Integer sums, so the average is truncated. For example, averages of 71 and 72 give 143 /
        // 2 = 71.
        int avg = 0, sum = 0;
        for (int i = 0; i < heartRecords.size(); i++) {
            if (TXDateUtil.isToday(TXDateUtil.str2Date(heartRecords.get(i).rec_time))) {
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "xinlv.txt", "--min--" + heartRecords.get(i).Heart_rate_min + "--max--" + heartRecords.get(i).Heart_rate_max + "\n");
                if (heartRecords.get(i).Heart_rate_min < todayData.min_rate) {
                    todayData.min_rate = heartRecords.get(i).Heart_rate_min;
                }
                if (heartRecords.get(i).Heart_rate_max > todayData.max_rate) {
                    todayData.max_rate = heartRecords.get(i).Heart_rate_max;
                }
                sum++;
                avg += heartRecords.get(i).Heart_rate_avg;
                // Record 0 is seeded last, so the min and max end up as those of record 0 combined
                // with records 1 and later.
                if (i == 0) {
                    todayData.min_rate = heartRecords.get(i).Heart_rate_min;
                    todayData.max_rate = heartRecords.get(i).Heart_rate_max;
                }
            }
        }
        if (sum > 0) {
            todayData.avg_rate = avg / sum;
        }

        // Today's old row, if present at index 0, is replaced so that only one row for today
        // exists.
        if (historyRequestData.size() > 0 && TXDateUtil.isToday(new Date(historyRequestData.get(0).today * 1000))) {
            historyRequestData.remove(0);
        }
        historyRequestData.add(0, todayData);
        timeLineAdapter.setDataList(historyRequestData);
        timeLineAdapter.notifyDataSetChanged();
        hideLoading();
    }

    //数据过滤
    public void filterData() {
        // Sorts the records newest first, splits them by type and drops step or heart records with
        // zero values. It keeps only sleep runs of at least 6 records at 10-minute spacing and
        // removes same-time duplicates. It then refills the shared list in the order steps, heart,
        // sleep.
        if (historyListData.size() > 0) {
            //按日期降序排序
            Collections.sort(historyListData, new Comparator<HistoryData>() {
                @Override
                public int compare(HistoryData o1, HistoryData o2) {
                    return o2.rec_time.compareTo(o1.rec_time);
                }
            });
            //睡眠数据的粒度为10分钟
            ArrayList<HistoryData> historyDataListSleep = new ArrayList<>();
            ArrayList<HistoryData> historyDataListStep = new ArrayList<>();
            ArrayList<HistoryData> historyDataListXinlv = new ArrayList<>();
            // Any datatype other than 1 or 2 is treated as step data.
            for (int i = 0; i < historyListData.size(); i++) {
                if (historyListData.get(i).datatype == 1) {
                    historyDataListSleep.add(historyListData.get(i));
                } else if (historyListData.get(i).datatype == 2) {
                    // A heart record is kept only when its average, max and min are all positive.
                    if (historyListData.get(i).Heart_rate_avg > 0 && historyListData.get(i).Heart_rate_max > 0 && historyListData.get(i).Heart_rate_min > 0) {
                        historyDataListXinlv.add(historyListData.get(i));
                    }
                } else {
                    if (historyListData.get(i).bushu > 0) {
                        historyDataListStep.add(historyListData.get(i));
                    }
                }
            }
            //睡眠开始
            ArrayList<HistoryData> validSleep = new ArrayList<>();
            ArrayList<HistoryData> run = new ArrayList<>();
            if (historyDataListSleep.size() > 0) {
                long last = 0;
                int runLength = 0;
                // Same run rule as parseTodayData: an exact 10-minute step extends the run, a
                // larger gap closes it and keeps it at 6 or more records, and a smaller gap only
                // moves the reference time.
                for (int m = 0; m < historyDataListSleep.size(); m++) {
                    if (runLength == 0) {
                        last = (TXDateUtil.str2Date(historyDataListSleep.get(m).rec_time)).getTime();
                        run.add(historyDataListSleep.get(m));
                        runLength++;
                    } else {
                        long cur = (TXDateUtil.str2Date(historyDataListSleep.get(m).rec_time)).getTime();
                        long diff = last - cur;
                        if (Math.abs(diff) == 10 * 60 * 1000) {
                            runLength++;
                            run.add(historyDataListSleep.get(m));
                        } else if (Math.abs(diff) > 10 * 60 * 1000) {
                            if (runLength >= 6) {
                                validSleep.addAll(run);
                                Log.d("判断SLEEP有效 2 :", "  >>>  " + TXDateUtil.str2Date(historyDataListSleep.get(m).rec_time, "yyyy-MM-dd HH:mm:ss") + " to " + cur);
                            }
                            run.clear();
                            run.add(historyDataListSleep.get(m));
                            runLength = 1;
                        }
                        last = (TXDateUtil.str2Date(historyDataListSleep.get(m).rec_time)).getTime();
                    }
                }
                // The run still open at the end of the list is kept when it has at least 6
                // records, whatever the last step was.
                if (runLength >= 6) {
                    validSleep.addAll(run);
                    Log.d("判断SLEEP有效 1 :", "  >>>  " + historyDataListSleep.get(historyDataListSleep.size() - 1).rec_time);
                }
            }
            // Each input list is changed in place and returned.
            ArrayList<HistoryData> dedupedSteps = removeSameTimeDuplicates(historyDataListStep);
            ArrayList<HistoryData> dedupedHeart = removeSameTimeDuplicates(historyDataListXinlv);
            ArrayList<HistoryData> dedupedSleep = removeSameTimeDuplicates(validSleep);
            // The shared list is refilled grouped by type, so it is no longer sorted by time as a
            // whole.
            historyListData.clear();
            if (dedupedSteps.size() > 0) {
                historyListData.addAll(dedupedSteps);
            }
            if (dedupedHeart.size() > 0) {
                historyListData.addAll(dedupedHeart);
            }
            if (dedupedSleep.size() > 0) {
                historyListData.addAll(dedupedSleep);
            }
        }
    }

    /**
     * Compares each record with every later record at the same rec_time, scanning from the end
     * toward i, and removes one of each pair in place.
     */
    public ArrayList<HistoryData> removeSameTimeDuplicates(ArrayList<HistoryData> records) {
        for (int i = 0; i < records.size() - 1; i++) {
            for (int m = records.size() - 1; m > i; m--) {
                if (records.get(m).rec_time.equals(records.get(i).rec_time)) {
                    // For steps, the record with more steps wins. A tie removes the later record.
                    if (records.get(m).datatype == 0) {//步数
                        if (records.get(m).bushu > records.get(i).bushu) {
                            records.remove(i);
                        } else {
                            records.remove(m);
                        }

                    } else {//睡眠和心率
                        // For sleep and heart, the earlier record in the list is kept.
                        records.remove(m);
                    }

                }
            }
        }
        return records;
    }

    //使用百度LBS接口请求天气信息
    private void getWeather() {
        // The stored LOCATION name, city text or pinyin, goes into the location parameter. An
        // empty value is sent as is.
        String urlStr = Constants.WEATHER_HOST + "/telematics/v3/weather?location=" + TXShareFileUtil.getInstance().getString("LOCATION", "") + "&output=json&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE";
        GeneralRequestFactory generalRequestFactory = new GeneralRequestFactory();
        urlStr = generalRequestFactory.getUrlWithQueryString(urlStr);
        LanrenorManager.getInstance().makeGetRequest(urlStr, generalRequestFactory.create(), "weather");
    }

    //获取历史数据
    private void getHistoryData() {
        // The URL carries pageflag, lastId and USER_CODE from the current paging state, so callers
        // set those fields before calling.
        GeneralRequestFactory generalRequestFactory = new GeneralRequestFactory();
        generalRequestFactory.setPageflag(pageflag);
        generalRequestFactory.setLastId(lastId);
        generalRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String urlStr = generalRequestFactory.getUrlWithQueryString(Constants.URL_GET_FIRST_PAGE_DATA);
        LanrenorManager.getInstance().makeGetRequest(urlStr, generalRequestFactory.create(), "getHistoryData");
    }

    //提交运动历史数据
    private void pushHistoryData(File file) {
        // Shows the uploading label and progress bar. A reply of any kind hides the progress bar
        // again, except a successful batch that is not the last.
        txtWeekDay.setText(getString(R.string.lanrenor_txt_1340));
        imgProgress.setVisibility(View.VISIBLE);
        PushHistoryDataRequestFactory pushHistoryDataRequestFactory = new PushHistoryDataRequestFactory();
        pushHistoryDataRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        pushHistoryDataRequestFactory.setHistoryData(file);
        LanrenorManager.getInstance().makePostRequest(Constants.URL_UPDATE_WATCH_DATA, pushHistoryDataRequestFactory.create(), "pushHistoryData");
    }

    //设置手表天气
    private void synWeather(String weather, String temperature) {

        // Maps the weather text to a watch code by substring. Sleet is tested before rain so that
        // it gets 5 rather than 4. Text that matches nothing gives 0.
        int weatherId = 0;
        if (weather.contains("晴")) {
            weatherId = 1;
        } else if (weather.contains("多云")) {
            weatherId = 2;
        } else if (weather.contains("阴")) {
            weatherId = 3;
        } else if (weather.contains("雨夹雪")) {
            weatherId = 5;
        } else if (weather.contains("雨")) {
            weatherId = 4;
        } else if (weather.contains("雪")) {
            weatherId = 6;
        } else if (weather.contains("雾")) {
            weatherId = 7;
        } else if (weather.contains("冰雹")) {
            weatherId = 8;
        } else if (weather.contains("霜")) {
            weatherId = 9;
        }
        String weatherIdStr = "\"" + weatherId + "\",";
        // The temperature is sent with 90 added, so -3 becomes 87 and 25 becomes 115. Text that is
        // not an integer makes parseInt throw.
        int watchTemperature = 90 + Integer.parseInt(temperature);
        String tempStr = "\"" + watchTemperature + "\"";
        // Builds the call cmd_A7("code","temp") for the JavaScript bridge, with both arguments
        // quoted.
        String js = "javascript:" + "cmd_A7(" + weatherIdStr + tempStr + ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // Only a non-empty result other than the literal "null" is written to the watch
                // and logged.
                if (!TextUtils.isEmpty(s) && !s.equals("null")) {
                    BluetoothDeviceManager.getInstance().write(s);
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getMillisStamp(new Date()) + "----->发送同步天气--" + s);
                }
            }
        });
    }

    /**
     * 声明AMapLocationClient类对象
     */
    private AMapLocationClient locationClient = null;
    /**
     * 声明定位回调监听器
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Fixes keep arriving every 2 seconds until one carries a city. That fix stops the
            // client, and a null fix stores the fallback string.
            if (amapLocation != null) {
                if (!TextUtils.isEmpty(amapLocation.getCity())) {
                    locationClient.stopLocation();
                    // A Chinese locale stores the city as given. Other locales drop 市, map 香港 to
                    // HongKong, and store the pinyin form.
                    if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
                        TXShareFileUtil.getInstance().putString("LOCATION", amapLocation.getCity());
                    } else {
                        String city = amapLocation.getCity();
                        if (city.contains("市")) {
                            city = amapLocation.getCity().replace("市", "");
                        }

                        if (city.contains("香港")) {
                            city = "HongKong";
                        }

                        TXShareFileUtil.getInstance().putString("LOCATION", HanziToPinyin.getInstance().getPinYin(city));
                    }
                    // Handled by handleMessage on the fragment's handler, which updates the label
                    // and asks for the weather.
                    mHandler.sendEmptyMessage(1003);
                }
            } else {
                //定位失败的情况
                TXShareFileUtil.getInstance().putString("LOCATION", getString(R.string.lanrenor_txt_161));
            }
        }
    };
    /**
     * 声明AMapLocationClientOption对象
     */
    private AMapLocationClientOption locationOption = null;

    /**
     * Uses the application context, so the client does not hold the activity. The listener above
     * is attached before startLocation runs.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式为高精度
        mOption.setGpsFirst(false); // 设置是否gps优先
        mOption.setHttpTimeOut(30000); // 设置网络请求超时时间
        // A 2-second interval with single-shot mode off gives repeated fixes until stopLocation is
        // called.
        mOption.setInterval(2000); // 设置定位间隔
        mOption.setNeedAddress(true); // 设置是否返回逆地理地址信息
        mOption.setOnceLocation(false); // 设置是否单次定位
        mOption.setOnceLocationLatest(false); // 设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); // 设置网络请求的协议
        mOption.setSensorEnable(false); // 设置是否使用传感器
        mOption.setWifiScan(true); // 设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); // 设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT); // 设置逆地理信息的语言
        return mOption;
    }

    @Override
    public void onDestroyView() {
        // The client started in initData polls until a fix with a city; it stops with the view.
        locationClient.stopLocation();
        // Stops the repeating fixes if no city has arrived yet, so the listener does not touch
        // views that are gone.
        super.onDestroyView();
    }

    /**
     * Sets the options again before starting. This depends on initLocation having created
     * locationClient.
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }


}
