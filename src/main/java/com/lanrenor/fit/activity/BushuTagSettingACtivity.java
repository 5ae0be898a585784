/*
 * Lets the user pick a daily step goal on a wheel, shows the matching distance, and sends the goal
 * to the server and then to the watch. initView loads the stored profile JSON into userInfoBean.
 * initData fills the wheel, preselects the saved plan and stores the current goal under BUSHU_TAG;
 * every later wheel change updates tag, the distance text and that preference. Confirm posts the
 * profile with the new plan, and a zero reply code runs synUserInfo, which evaluates a cmd_A6 call
 * in the shared WebView and writes its result over Bluetooth. The screen closes when a native
 * event of type 0xa6 arrives.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.factory.UpdateUserInfoRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.model.BaseBean;
import com.lanrenor.fit.model.UserInfoBean;
import com.lanrenor.fit.view.loopview.LoopView;
import com.lanrenor.fit.view.loopview.OnItemSelectedListener;
import com.google.gson.Gson;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXStringUtils;
import com.mireno.android.utils.TXToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

//步数目标设置Activity
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class BushuTagSettingACtivity extends BaseActivity implements OnItemSelectedListener {

    private LoopView lvTag;//滚轮控件

    private TextView txtM;//步数对应的公里数

    /**
     * Holds the goal as the digit text taken from list, such as "15500"; Integer.parseInt turns it
     * into a number wherever one is needed.
     */
    private String tag;//步数目标

    private ArrayList<String> list;//滚轮控件显示的数据集合

    /**
     * Never null once initView has run, but its data field can still be null.
     */
    private UserInfoBean userInfoBean;//用户个人信息实体

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bushu_tag_setting, null);
    }

    @Override
    protected void initView() {
        //标题栏背景色
        findViewById(R.id.viewStatusBar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.rlTitleBg).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        //设置标题分割线
        findViewById(R.id.viewNvLine).setVisibility(View.GONE);
        //返回按钮
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        //取消按钮
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        //确定按钮
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        //左侧文本
        ((TextView) findViewById(R.id.txtLeft)).setText(getString(R.string.back));
        //右侧文本
        ((TextView) findViewById(R.id.txtRight)).setText(getString(R.string.ok));
        //右侧文本颜色
        ((TextView) findViewById(R.id.txtRight)).setTextColor(ContextCompat.getColor(this, R.color.white));
        //左侧文本颜色
        ((TextView) findViewById(R.id.txtLeft)).setTextColor(ContextCompat.getColor(this, R.color.white));

        lvTag = (LoopView) findViewById(R.id.lvTag);

        txtM = (TextView) findViewById(R.id.txtM);

        findViewById(R.id.btnCancel).setOnClickListener(this);

        findViewById(R.id.btnNext).setOnClickListener(this);

        lvTag.setListener(this);

        //获取用户个人信息
        String userInfoJson = TXShareFileUtil.getInstance().getString(
                "USER_INFO",
                "");

        // With no saved profile the empty default makes Gson return null, and the check below
        // swaps in an empty bean so later reads of userInfoBean do not throw.
        Gson gson = new Gson();

        //解析json到实体对象
        userInfoBean = gson.fromJson(userInfoJson, UserInfoBean.class);

        //如果为空
        if (userInfoBean == null) {
            //new一个实体对象防止出现空指针异常
            userInfoBean = new UserInfoBean();
        }
    }

    /**
     * Uses the userInfoBean set in initView. The wheel starts at index 20 (15500) and shows its
     * distance, step length 35 + tall * 0.15 times the goal over 100000: tall "170" gives 60.5 and
     * 15500 * 60.5 / 100000 = 9.3775, formatted to two places. If data holds a plan equal to a
     * list entry, such as "8000" at index 5, the position, tag and distance switch to it. With no
     * data the height 10000 is used and the text is not formatted.
     */
    @Override
    protected void initData() {

        // Because the increment runs before each add, the values go from 5500 up to and including
        // 30000 in steps of 500, 50 entries in all, so index i holds 5500 + i * 500.
        list = new ArrayList<>();
        //根据要求将要显示的数据填充到集合中
        for (int i = 5000; i < 30000; ) {

            i += 500;

            list.add(i + "");
        }
        //填充数据源
        lvTag.setItems(list);
        //设置滚轮的初始选中项
        lvTag.setInitPosition(20);
        //获取初始项的数据
        tag = list.get(20);
        //判断用户信息是否为空
        if (userInfoBean.data != null) {
            //设置公里数 公式：步数目标*（35+身高*0.15）/100000
            txtM.setText(TXStringUtils.numberFormat(Integer.parseInt(tag) * (35 + Integer.parseInt(userInfoBean.data.tall) * 0.15) / 100000, 2) + "km");

        } else {
            //设置公里数 公式：步数目标*（35+身高*0.15）/100000
            txtM.setText(Integer.parseInt(tag) * (35 + Integer.parseInt("10000") * 0.15) / 100000 + "km");
        }
        //遍历集合
        for (int i = 0; i < list.size(); i++) {
            //判断集合中的数据是否等于之前保存的步数目标
            if (userInfoBean.data != null && list.get(i).equals(userInfoBean.data.plan)) {
                //设置滚轮位置
                lvTag.setInitPosition(i);
                //设置选中的值
                tag = list.get(i);
                //设置公里数 公式：步数目标*（35+身高*0.15）/100000
                txtM.setText(TXStringUtils.numberFormat
                        (Integer.parseInt(tag) * (35 + Integer.parseInt(userInfoBean.data.tall) * 0.15) / 100000, 2) + "km");
            }
        }
        //保存步数目标: the saved plan when the list holds it, else the default shown
        TXShareFileUtil.getInstance().putString("BUSHU_TAG", tag);

        // Registered after the listener set in initView; the activity's own onItemSelected is
        // empty, so wheel changes are handled here. tall must parse as an integer or parseInt
        // throws. The goal is saved to BUSHU_TAG at once, before any confirm.
        lvTag.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                //设置选中的值
                tag = list.get(index);
                //设置公里数 公式：步数目标*（35+身高*0.15）/100000
                txtM.setText(TXStringUtils.numberFormat
                        (Integer.parseInt(tag) * (35 + Integer.parseInt(userInfoBean.data.tall) * 0.15) / 100000, 2) + "km");
                //保存步数目标
                TXShareFileUtil.getInstance().putString("BUSHU_TAG", tag);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    /**
     * Every reply hides the loading first; only the update_user_info tag is acted on, and the
     * response must be a JSONObject for the cast to succeed.
     */
    @Override
    public void onResponseSuccess(String requestTag, Object response) {
        //隐藏弹框
        hideLoading();
        //强转类型
        JSONObject jsonObject = (JSONObject) response;
        //编辑用户信息接口回调
        if (requestTag.equals("update_user_info")) {
            //解析json到实体对象
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            //如果正常保存用户信息
            if (baseBean.code == 0) {
                // The watch is synced only after the server returns code 0; the screen stays open
                // until the 0xa6 native event.
                synUserInfo();
                TXShareFileUtil.getInstance().putString("BUSHU_TAG", tag);
            }
        }
    }

    /**
     * Failed and empty replies only hide the loading, so the user can press confirm again.
     */
    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onItemSelected(int index) {

    }

    /**
     * Cancel closes without a server call, but any goal picked on the wheel is already in
     * BUSHU_TAG.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            //取消
            case R.id.btnCancel:
                finish();
                break;
            //确定
            case R.id.btnNext:

                showLoading();
                //保存个人信息步数目标
                updateUserInfo();
                break;
        }
    }

    /**
     * Any native event hides the loading after the base class has handled it.
     */
    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        //隐藏弹框
        hideLoading();

        //同步用户个人信息返回
        if (event.eventType.equals("0xa6")) {
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_96));
            finish();
        }
    }

    /**
     * 同步用户数据到手表
     */
    private void synUserInfo() {
        //判断中英文
        int language = getResources().getConfiguration().locale.getLanguage().endsWith("zh") ? 1 : 0;
        //js方法
        String method_syn_info = "javascript:cmd_A6(" +
                //性别 是否男
                "\"" + (userInfoBean.data.sex.equals("男") ? "01" : "02") + "\"," +
                //年龄
                jsString(userInfoBean.data.age) + "," +
                //身高
                jsString(userInfoBean.data.tall) + "," +
                //体重
                jsString(userInfoBean.data.weight) + "," +
                //步距
                "\"" + (int) (35 + Integer.parseInt(userInfoBean.data.tall) * 0.15) + "\"," +
                //运动模式
                "\"" + 3 + "\"," +
                //目标步数
                jsString(tag) + "," +
                //语言
                "\"" + language + "\"," +
                jsString(TXShareFileUtil.getInstance().getString("LIGHT_STATUS", "1")) + ")";
        // The call has nine quoted arguments in a fixed order: sex as "01" when it equals 男 or
        // else "02", age, tall, weight, step length truncated to an int (tall 170 gives 60), mode
        // "3", the goal, language 1 when the locale language ends in "zh" or else 0, and
        // LIGHT_STATUS, which defaults to "1".
        System.out.println("method_syn_info-------------" + method_syn_info);

        // evaluateJavascript needs API 19, hence the KITKAT requirement on the class; the WebView
        // comes from BluetoothDeviceManager.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method_syn_info, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                // s is the script's result as JSON text and is written to Bluetooth unchanged.
                System.out.println("cmd_A6 js response-------------" + s);
                //将js返回的数据发送给蓝牙
                BluetoothDeviceManager.getInstance().write(s);
            }
        });
    }

    /**
     * 将值转换为js字符串字面量
     */
    private static String jsString(Object value) {
        // quote wraps the text in double quotes and escapes quotes, backslashes and control
        // characters, so a value cannot break the call string; a null value becomes the text
        // "null".
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * 保存个人信息
     */
    private void updateUserInfo() {
        // Needs userInfoBean.data to be non-null. The in-memory plan changes even if the request
        // then fails.
        userInfoBean.data.plan = tag;

        UpdateUserInfoRequestFactory updateUserInfoRequestFactory = new UpdateUserInfoRequestFactory();
        updateUserInfoRequestFactory.setOptype(1);
        updateUserInfoRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        updateUserInfoRequestFactory.setUserInfo(userInfoBean);

        String url = updateUserInfoRequestFactory.getUrlWithQueryString(Constants.URL_USER_INFO_EDIT);
        // The tag "update_user_info" routes the reply to the matching branch of onResponseSuccess.
        LanrenorManager.getInstance().makePostRequest(url, updateUserInfoRequestFactory.create(), "update_user_info");
    }
}
