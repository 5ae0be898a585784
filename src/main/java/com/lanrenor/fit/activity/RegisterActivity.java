/*
 * Registration screen where the user signs up with either a phone number plus country calling
 * code, or an email address, and a password. initView wires the buttons, restores the saved
 * country code and mode from shared preferences, and calls changeLoginType to show the matching
 * input group. onClick checks the input for the current mode and shows the loading indicator, then
 * register posts the request tagged "register". onResponseSuccess parses the reply and, on code 0,
 * stores the user data, opens MainActivity, posts a login event and closes this screen. The mode
 * string loginType is shared by all these steps and is saved under KEY_LOGIN_TYPE.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.factory.LoginRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.UserInfoBean;
import com.lanrenor.fit.utils.AnimationUtil;
import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.utils.TXVerifyUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    private EditText     editPhone;
    private EditText     editEmail;
    private EditText     editPassword;
    private TextView     editConutryCode;
    /**
     * Every check compares only with "0", so any other stored value is handled as email mode.
     */
    private String       loginType;   //0：手机注册，1：邮箱注册

    @Override
    protected View inflateContentView()
    {
        return getLayoutInflater().inflate(R.layout.activity_register, null);
    }

    @Override
    protected void initView()
    {
        //---------------------------
        //按照app主色调配置专属头部页面
        //---------------------------
        findViewById(R.id.viewStatusBar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.rlTitleBg).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.viewNvLine).setVisibility(View.GONE);

        // The back button is hidden and cancel is shown instead, and cancel simply finishes the
        // activity.
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.btnLoginType).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtLeft)).setTextColor(ContextCompat.getColor(this, R.color.white));
        ((TextView) findViewById(R.id.txtLeft)).setText(getString(R.string.back));

        editConutryCode = (TextView) findViewById(R.id.editConutryCode);
        editConutryCode.setOnClickListener(this);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);
        //不显示密码,设置隐藏密码
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Puts the cursor after any existing password text; an empty field gives position 0.
        Editable etext = editPassword.getText();
        Selection.setSelection(etext, etext.length());
        editPhone.requestFocus();
        // Falls back to "86" when no code is saved; onClick writes the code back here once a phone
        // entry passes its checks.
        editConutryCode.setText(TXShareFileUtil.getInstance().getString("COUNTRY_CODE", "86"));

        //默认用手机注册
        loginType = TXShareFileUtil.getInstance().getString("KEY_LOGIN_TYPE", "0");
        // Runs after loginType is read, so the visible group matches the saved mode.
        changeLoginType();
    }


    @Override
    protected void initData()
    {

    }



    private void changeLoginType()
    {


        AnimationUtil mAnimationUtil = new AnimationUtil();
        // Phone mode slides the phone group in from the left and hides the email group; email mode
        // does the reverse, and the toggle button's label changes with the mode.
        if (loginType.equals("0"))
        {  //手机
            findViewById(R.id.lltPhone).setAnimation(mAnimationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltEmail).setAnimation(mAnimationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltPhone).setVisibility(View.VISIBLE);
            findViewById(R.id.lltEmail).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.btnLoginType)).setText(getString(R.string.lanrenor_txt_183));
        }
        else
        {
            findViewById(R.id.lltPhone).setAnimation(mAnimationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltEmail).setAnimation(mAnimationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltPhone).setVisibility(View.GONE);
            findViewById(R.id.lltEmail).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.btnLoginType)).setText(getString(R.string.lanrenor_txt_182));
        }
    }

    @Override
    public void onResponseSuccess(String tag, Object result)
    {
        hideLoading();
        JSONObject jsonObject = (JSONObject) result;
        // Only the "register" tag is handled; any other tag only hides the loading indicator.
        if (tag.equals("register"))
        {
            // Gson maps the whole reply onto UserInfoBean, and code 0 marks success, while any
            // other code shows the server's msg text.
            UserInfoBean objBean = new Gson().fromJson(jsonObject.toString(), UserInfoBean.class);
            //注册成功
            if (objBean.code == 0)
            {
                TXShareFileUtil.getInstance().putString("USER_INFO",jsonObject.toString());
                TXShareFileUtil.getInstance().putString("BIND_CODE ", objBean.data.bind_code);
                // The user code is taken from whichever field matches the current mode, e.g. the
                // email text in mode "1", read without trimming.
                TXShareFileUtil.getInstance().putString("USER_CODE",(loginType.equals("0") ? editPhone : editEmail).getText().toString());
                TXShareFileUtil.getInstance().putString("BUSHU_TAG",objBean.data.plan);
                // Opens the main screen, tells subscribers about the login through EventBus, then
                // finishes so that back does not return here.
                startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_SUCCESS"));
                finish();
            }
            else
            {
                //注册失败
                TXToastUtil.getInstance().showMessage(objBean.msg);
            }
        }
    }

    /**
     * Network failure and empty data only clear the loading indicator; no message is shown.
     */
    @Override
    public void onResponseFailed(TXNetworkEvent event)
    {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event)
    {
        hideLoading();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnCancel:
                finish();
                break;

            case R.id.btnLoginType:
                // Flips "0" and "1"; any other value becomes "0". The new mode is saved so the
                // next visit opens in it.
                loginType = loginType.equals("0") ? "1" : "0";
                TXShareFileUtil.getInstance().putString("KEY_LOGIN_TYPE",loginType);
                changeLoginType();
                break;

            case R.id.btnRegister:
                if (loginType.equals("0"))
                {  //手机
                    // Phone checks run in order: country code present, then phone number present
                    // and accepted by checkCellphone.
                    if (TextUtils.isEmpty(editConutryCode.getText().toString()))
                    {
                        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_1110));
                        return;
                    }
                    if (TextUtils.isEmpty(editPhone.getText().toString()) || !TXVerifyUtil.checkCellphone(editPhone))
                    {
                        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_111));
                        return;
                    }
                    // The country code is saved only after the phone checks pass, even if the
                    // password checks below then fail.
                    TXShareFileUtil.getInstance().putString("COUNTRY_CODE",editConutryCode.getText().toString().trim());
                }
                else
                {
                    if (TextUtils.isEmpty(editEmail.getText().toString()) || !TXVerifyUtil.isValidEmail(editEmail.getText().toString()))
                    {
                        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_184));
                        return;
                    }
                }

                if (TextUtils.isEmpty(editPassword.getText().toString()))
                {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_113));
                    return;
                }
                String password = editPassword.getText().toString();
                // Accepts 6 to 12 characters inclusive: "abc12" (5) is rejected, a 12-character
                // password passes, and both cases share the empty-field message.
                if (password.length() < 6 || password.length() > 12)
                {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_113));
                    return;
                }
                // The loading indicator shown here is cleared by whichever of the three response
                // callbacks runs.
                showLoading();
                register();
                break;

            case R.id.editConutryCode:  //选择国家
                // Request code 111 is the one onActivityResult checks for.
                startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the shown country code unchanged.
        if (requestCode == 111 && resultCode == RESULT_OK)
        {
            // The picker returns the country as JSON in the "country" extra, and its code is
            // turned into text.
            Country country = Country.fromJson(data.getStringExtra("country"));
            editConutryCode.setText(country.code + "");
        }
    }

    /**
     * 注册
     */
    private void register()
    {
        LoginRequestFactory loginRequestFactory = new LoginRequestFactory();
        if (loginType.equals("0"))
        {  //手机
            // Trims the text and removes every CR and LF character before it is sent.
            loginRequestFactory.setUserCode(editPhone.getText().toString().trim().replace("\r", "").replace("\n", ""));
            // Only phone mode sets an area code; email requests carry none.
            loginRequestFactory.setAreaCode(editConutryCode.getText().toString().trim());
        }
        else
        {
            loginRequestFactory.setUserCode(editEmail.getText().toString().trim().replace("\r", "").replace("\n", ""));
        }
        loginRequestFactory.setUserPassword(editPassword.getText().toString().trim().replace("\r", "").replace("\n", ""));
        // The query string is built from the values set on the factory and added to the register
        // URL; create() supplies the POST body.
        String url = loginRequestFactory.getUrlWithQueryString(Constants.URL_REGISTER);
        // The "register" tag is what onResponseSuccess matches to handle the reply.
        LanrenorManager.getInstance().makePostRequest(url, loginRequestFactory.create(), "register");
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Returns false, so no messages are handled here.
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {

    }
}
