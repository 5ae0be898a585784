/*
 * Shows the signed-in user's summary page: weekday, AM/PM, stored location and temperature, and
 * total steps, distance and days read from the USER_INFO JSON kept in TXShareFileUtil. initView
 * fills everything once from stored values, and onResume re-reads them to switch between the login
 * button and the avatar, so it relies on the views found in initView. Network responses for
 * user_info and weather refresh the same views and write back to the shared store. Logout and the
 * 0xa3 event both go through JavaScript run in the WebView held by BluetoothDeviceManager, and
 * logout also resets the static binding flags on LanrenorApplication.
 */
package com.lanrenor.fit.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.AboutActivity;
import com.lanrenor.fit.activity.LoginActivity;
import com.lanrenor.fit.activity.PersonalInfoActivity;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.BaseBean;
import com.lanrenor.fit.model.EventByte;
import com.lanrenor.fit.model.UserInfoBean;
import com.lanrenor.fit.model.Weather;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXStringUtils;
import com.mireno.android.utils.TXToastUtil;
import com.vise.log.ViseLog;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    private TextView txtWeekDay;
    private TextView btnExit;
    private Button btnLogin;
    private TextView txtLocation;
    private TextView txtAm;
    private TextView txtTotalBushu;
    private TextView txtTotalLicheng;
    private TextView txtTotalDays;
    private ImageView imgHead;

    /**
     * Set and cleared only by the EVENT_CONNECTED and EVENT_DISCONNECTED events in
     * onRecvNativeMessage.
     */
    private boolean isConnected = false;

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout root's own layout parameters are not applied
        // against a container here.
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void initView(View view) {

        view.findViewById(R.id.txtPersonalInfo).setOnClickListener(this);
        view.findViewById(R.id.txtFeedback).setOnClickListener(this);
        txtLocation = (TextView) view.findViewById(R.id.txtLocation);
        txtAm = (TextView) view.findViewById(R.id.txtAm);
        txtWeekDay = (TextView) view.findViewById(R.id.txtWeekDay);
        txtTotalBushu = (TextView) view.findViewById(R.id.txtTotalBushu);
        txtTotalLicheng = (TextView) view.findViewById(R.id.txtTotalLicheng);
        txtTotalDays = (TextView) view.findViewById(R.id.txtTotalDays);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnExit = (TextView) view.findViewById(R.id.btnExit);
        imgHead = (ImageView) view.findViewById(R.id.imgHead);

        // The EEEE pattern asks for the full name of today's weekday.
        txtWeekDay.setText(TXDateUtil.date2Str(new Date(), "EEEE"));
        // Calendar.AM_PM is PM from noon onward, which picks lanrenor_txt_138; any earlier hour
        // picks lanrenor_txt_139.
        if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.PM) {
            txtAm.setText(getString(R.string.lanrenor_txt_138));
        } else {
            txtAm.setText(getString(R.string.lanrenor_txt_139));
        }

        btnExit.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        // When no location is stored, lanrenor_txt_161 is shown instead. The temperature part is
        // empty until a weather response saves WENDU.
        txtLocation.setText(TXShareFileUtil.getInstance().getString("LOCATION", getString(R.string.lanrenor_txt_161)) + "  " + TXShareFileUtil.getInstance().getString("WENDU", ""));

        String userInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        // Gson returns null for the empty default, so a user with nothing stored falls to the else
        // branch and sees zeros.
        UserInfoBean userInfoBean = new Gson().fromJson(userInfo, UserInfoBean.class);
        if (userInfoBean != null) {

            // Empty fields are replaced with "0" so the labels never show a bare unit and
            // parseDouble below always gets a number.
            if (TextUtils.isEmpty(userInfoBean.data.bushu)) {
                userInfoBean.data.bushu = "0";
            }
            if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                userInfoBean.data.distance = "0";
            }
            if (TextUtils.isEmpty(userInfoBean.data.days)) {
                userInfoBean.data.days = "0";
            }

            txtTotalBushu.setText(userInfoBean.data.bushu + " " + getString(R.string.bu));

            if (!TextUtils.isEmpty(userInfoBean.data.distance)) {
                // Example: "850" stays below 1000 and is shown as "850" plus the mi string, while
                // "2345" becomes 2.345 and is passed to numberFormat with two digits and shown
                // with lanrenor_txt_64.
                double distance = Double.parseDouble(userInfoBean.data.distance);
                if (distance < 1000) {
                    txtTotalLicheng.setText(userInfoBean.data.distance + " " + getString(R.string.mi));
                } else {
                    txtTotalLicheng.setText(TXStringUtils.numberFormat(distance / 1000.0, 2) + " " + getString(R.string.lanrenor_txt_64));
                }
            } else {
                txtTotalLicheng.setText("0 " + getString(R.string.mi));
            }

            txtTotalDays.setText(userInfoBean.data.days + " " + getString(R.string.day));
        } else {
            txtTotalBushu.setText("0 " + getString(R.string.bu));
            txtTotalLicheng.setText("0 " + getString(R.string.mi));
            txtTotalDays.setText("0 " + getString(R.string.day));
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty USER_CODE is the only test used here for being signed in.
        String userCode = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        if (!TextUtils.isEmpty(userCode)) {
            btnLogin.setVisibility(View.GONE);
            imgHead.setVisibility(View.VISIBLE);
            String userInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
            // Re-read on every resume so totals saved by a user_info response while another screen
            // was in front appear here.
            UserInfoBean userInfoBean = new Gson().fromJson(userInfo, UserInfoBean.class);
            if (userInfoBean != null) {

                if (TextUtils.isEmpty(userInfoBean.data.bushu)) {
                    userInfoBean.data.bushu = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                    userInfoBean.data.distance = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.days)) {
                    userInfoBean.data.days = "0";
                }

                txtTotalBushu.setText(userInfoBean.data.bushu + " " + getString(R.string.bu));
                double distance = Double.parseDouble(userInfoBean.data.distance);
                if (distance < 1000) {
                    txtTotalLicheng.setText(userInfoBean.data.distance + " " + getString(R.string.mi));
                } else {
                    txtTotalLicheng.setText(TXStringUtils.numberFormat(distance / 1000.0, 2) + " " + getString(R.string.lanrenor_txt_64));
                }
                txtTotalDays.setText(userInfoBean.data.days + " " + getString(R.string.day));

                // Universal Image Loader fetches head_img asynchronously and sets it on imgHead
                // when it arrives.
                ImageLoader.getInstance().displayImage(userInfoBean.data.head_img, imgHead);
            }
            // Shown only here; hiding it again is left to the EVENT_LOGIN_OUT handler below.
            btnExit.setVisibility(View.VISIBLE);
        } else {
            btnLogin.setVisibility(View.VISIBLE);
            imgHead.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnExit:
                // unbind reads USER_CODE, so it has to run before anything else in this logout
                // path touches stored user data. Its script call finishes later, in its own
                // callback, which then cleans the data (and drops the link).
                unbind();
                // Clearing BINDADDRESS and the UPDATE_* keys means nothing stored still names a
                // bound or updating device after logout; UPDATE_PROGRESS is written as "100"
                // rather than emptied.
                TXShareFileUtil.getInstance().putString("BINDADDRESS", "");

                TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
                TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");

                // The in-memory copies are reset along with the stored keys so code that reads
                // LanrenorApplication sees the unbind at once.
                LanrenorApplication.bindMacAddress = "";
                LanrenorApplication.updateMacAddress = "";
                LanrenorApplication.isUpdateStart = false;
                LanrenorApplication.isUserDisconnected = true;
                LanrenorApplication.isVerifySuccess = false;

                // This fragment also handles EVENT_LOGIN_OUT in onRecvNativeMessage, which swaps
                // the buttons back to the logged-out state.
                EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_OUT"));
                break;
            case R.id.btnLogin:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.txtPersonalInfo:
                // Both entries require a non-empty USER_CODE; otherwise a lanrenor_txt_129 toast
                // is shown and no screen opens.
                if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                } else {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_129));
                }
                break;
            case R.id.txtFeedback:
                if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                    // The txtFeedback entry opens AboutActivity.
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                } else {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_129));
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves every Message unhandled by this fragment.
        return false;
    }

    @Override
    public void onResponseSuccess(String action, Object data) {
        hideLoading();
        // Both actions handled here expect the payload to be a JSONObject; any other action is
        // ignored after the loading view is hidden.
        JSONObject jsonObject = (JSONObject) data;
        if (action.equals("user_info")) {
            Gson gson = new Gson();
            UserInfoBean userInfoBean = gson.fromJson(jsonObject.toString(), UserInfoBean.class);
            // Only code 0 updates the screen; any other code leaves the previous totals in place.
            if (userInfoBean.code == 0) {

                if (TextUtils.isEmpty(userInfoBean.data.bushu)) {
                    userInfoBean.data.bushu = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                    userInfoBean.data.distance = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.days)) {
                    userInfoBean.data.days = "0";
                }
                // The raw response is stored, not the copy with "0" defaults, so initView and
                // onResume apply those defaults again each time they read USER_INFO.
                TXShareFileUtil.getInstance().putString("USER_INFO", jsonObject.toString());
                txtTotalBushu.setText(userInfoBean.data.bushu + " " + getString(R.string.bu));
                if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                    userInfoBean.data.distance = "0";
                }
                double distance = Double.parseDouble(userInfoBean.data.distance);
                if (distance < 1000) {
                    txtTotalLicheng.setText(userInfoBean.data.distance + " " + getString(R.string.mi));
                } else {
                    txtTotalLicheng.setText(TXStringUtils.numberFormat(distance / 1000.0, 2) + " " + getString(R.string.lanrenor_txt_64));
                }
                txtTotalDays.setText(userInfoBean.data.days + " " + getString(R.string.day));
                ImageLoader.getInstance().displayImage(userInfoBean.data.head_img, imgHead);
            }
        } else if (action.equals("weather")) {
            Weather weather = new Gson().fromJson(jsonObject.toString(), Weather.class);
            if (weather != null) {
                if (weather.error == 0) {
                    // Both lists are checked for size before get(0), so an empty result leaves
                    // WENDU and the label unchanged.
                    if (weather.results.size() > 0) {
                        if (weather.results.get(0).weather_data.size() > 0) {
                            // The first day's date text is split on the full-width colon, and the
                            // second piece, with ")" removed, is saved as WENDU; for example
                            // "A：B)" saves "B".
                            TXShareFileUtil.getInstance().putString("WENDU", weather.results.get(0).weather_data.get(0).date.split("：")[1].replace(")", ""));
                            // Rebuilt with the same format initView uses, so the label reads the
                            // same whether it came from storage or from a fresh response.
                            txtLocation.setText(TXShareFileUtil.getInstance().getString("LOCATION", getString(R.string.lanrenor_txt_161)) + "  " + TXShareFileUtil.getInstance().getString("WENDU", ""));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Failure only hides the loading view; the labels keep whatever they showed before.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        // An empty response is treated the same way as a failure.
        hideLoading();
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        if (event.eventType.equals("EVENT_LOGIN_SUCCESS")) {
            // Marks the user as connected again and shows the avatar and exit button without
            // waiting for onResume.
            LanrenorApplication.isUserDisconnected = false;
            btnLogin.setVisibility(View.GONE);
            imgHead.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.VISIBLE);
        } else if (event.eventType.equals("EVENT_LOGIN_OUT")) {
            LanrenorApplication.isUserDisconnected = true;
            btnLogin.setVisibility(View.VISIBLE);
            imgHead.setVisibility(View.GONE);
            btnExit.setVisibility(View.GONE);
        } else if (event.eventType.equals("0xa3")) {
            // The event is cast to EventByte, and its hex string is passed to the page's paras_cmd
            // function as a single-quoted JavaScript string.
            String command = "javascript:paras_cmd('" + ((EventByte) event).hexDataStr + "')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(command, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // Two characters are cut from each end of the returned value and every
                    // backslash is removed before Gson parses it; a value shorter than four
                    // characters makes substring throw.
                    String json = value.substring(2, value.length() - 2);
                    json = json.replace("\\", "");

                    Gson gson = new Gson();
                    BaseBean base = gson.fromJson(json, BaseBean.class);
                    // A code of 0 in the parsed reply clears isVerifySuccess.
                    if (base.code == 0) {
                        LanrenorApplication.isVerifySuccess = false;
                    }
                }
            });
        } else if (event.eventType.equals("EVENT_CONNECTED")) {
            isConnected = true;
        } else if (event.eventType.equals("EVENT_DISCONNECTED")) {
            isConnected = false;
        }
    }

    // 设备与App解除绑定
    private void unbind() {
        // USER_CODE is wrapped in double quotes so it becomes a JavaScript string literal; for
        // code abc the command is javascript:cmd_A3("abc").
        String userCode = "\"" + TXShareFileUtil.getInstance().getString("USER_CODE", "") + "\"";
        String command = "javascript:cmd_A3(" + userCode + ")";
        // evaluateJavascript runs asynchronously, so the onClick code after unbind() runs before
        // this callback.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(command, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_A3 js response-------------" + value);
                // The raw result from cmd_A3 is passed on as it is, without the unwrapping the
                // 0xa3 handler applies.
                BluetoothDeviceManager.getInstance().writeUnverified(value);
                // only now: cleaning first would disconnect the watch before the frame goes out
                LanrenorManager.getInstance().cleanData();
            }
        });
    }
}
