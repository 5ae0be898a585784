/*
 * Signs a user in with either a phone number plus country code or an email, and a password. The
 * screen also links to registration, password recovery and Facebook sign-in. The chosen mode and
 * the last country code are kept in shared preferences and restored in initView. A valid form is
 * posted to the login endpoint under the "login" tag. onResponseSuccess stores the returned user
 * data and the account, opens MainActivity, broadcasts a login-success event and closes; that
 * event arriving from elsewhere also closes this screen.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.factory.LoginRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.UserInfoBean;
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
 * 登录页面：手机号或邮箱加密码登录，并进入注册、找回密码和 Facebook 登录
 */
public class LoginActivity extends BaseActivity {

    private EditText editPhone;
    private EditText editEmail;
    private EditText editPassword;
    private TextView editConutryCode;
    private String loginType;   //0：手机登录，1：邮箱登录
    /**
     * The account exactly as sent with the last login request. It is saved as USER_CODE when the
     * "login" reply succeeds.
     */
    private String userCode = "";

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_login, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.viewNvLine).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.login));
        for (int id : new int[]{R.id.btnCancel, R.id.btnLogin, R.id.btnLoginType, R.id.btnRegister, R.id.txtFindPassword, R.id.txtFbLogin}) {
            findViewById(id).setOnClickListener(this);
        }
        editConutryCode = (TextView) findViewById(R.id.editConutryCode);
        editConutryCode.setOnClickListener(this);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);
        // On first launch, the country code defaults to 86 and the mode to "0" (phone).
        editConutryCode.setText(TXShareFileUtil.getInstance().getString("COUNTRY_CODE", "86"));
        loginType = TXShareFileUtil.getInstance().getString("KEY_LOGIN_TYPE", "0");
        // Must run after loginType is read, so the matching input row shows from the start.
        changeLoginType();
    }

    private void changeLoginType() {
        // Any value other than "0" counts as email mode.
        boolean phone = loginType.equals("0");
        findViewById(R.id.lltPhone).setVisibility(phone ? View.VISIBLE : View.GONE);
        findViewById(R.id.lltEmail).setVisibility(phone ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.btnLoginType)).setText(getString(phone ? R.string.lanrenor_txt_183 : R.string.lanrenor_txt_182));
    }

    @Override
    public void onResponseSuccess(String tag, Object result) {
        // hideLoading runs before the tag check, so any successful reply, even one for another
        // request, clears the loading indicator.
        hideLoading();
        // "registerFb" is sent by FBLoginActivity, which finishes at once; its reply lands here.
        if (!tag.equals("login") && !tag.equals("registerFb")) return;
        // For both tags the result is cast to JSONObject. Its full text is kept as USER_INFO and
        // also parsed into UserInfoBean for the fields below.
        JSONObject jsonObject = (JSONObject) result;
        UserInfoBean objBean = new Gson().fromJson(jsonObject.toString(), UserInfoBean.class);
        if (objBean.code == 0) {
            TXShareFileUtil.getInstance().putString("USER_INFO", jsonObject.toString());
            TXShareFileUtil.getInstance().putString("BIND_CODE ", objBean.data.bind_code);
            // A password login stores the account that was typed here. A Facebook reply stores the
            // server's user_code instead, since nothing was typed on this screen.
            TXShareFileUtil.getInstance().putString("USER_CODE", tag.equals("login") ? userCode : objBean.data.user_code);
            TXShareFileUtil.getInstance().putString("BUSHU_TAG", objBean.data.plan);
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_SUCCESS"));
            finish();
        } else {
            // A non-zero code shows the server's message and leaves the form as filled in.
            TXToastUtil.getInstance().showMessage(objBean.msg);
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

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // A registration made from here logs the user in too.
        if (event.eventType.equals("EVENT_LOGIN_SUCCESS")) finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnLoginType:
                // Flips between "0" and "1" and saves the choice at once, so the next launch opens
                // in the same mode.
                loginType = loginType.equals("0") ? "1" : "0";
                TXShareFileUtil.getInstance().putString("KEY_LOGIN_TYPE", loginType);
                changeLoginType();
                break;
            case R.id.editConutryCode:
                // Request code 111 is matched in onActivityResult to read the picked country.
                startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
                break;
            case R.id.btnRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.txtFindPassword:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.txtFbLogin:
                startActivity(new Intent(this, FBLoginActivity.class));
                break;
            case R.id.btnLogin:
                if (loginType.equals("0")) {
                    // Phone mode checks the country code and then the number, each with its own
                    // toast. The country code is saved only once both pass. Email mode checks only
                    // the address format.
                    if (TextUtils.isEmpty(editConutryCode.getText().toString())) {
                        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_1110));
                        return;
                    }
                    if (TextUtils.isEmpty(editPhone.getText().toString()) || !TXVerifyUtil.checkCellphone(editPhone)) {
                        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_111));
                        return;
                    }
                    TXShareFileUtil.getInstance().putString("COUNTRY_CODE", editConutryCode.getText().toString().trim());
                } else if (TextUtils.isEmpty(editEmail.getText().toString()) || !TXVerifyUtil.isValidEmail(editEmail.getText().toString())) {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_184));
                    return;
                }
                String password = editPassword.getText().toString();
                // Accepts 6 to 12 characters inclusive, counted on the raw text before login()
                // trims it.
                if (password.length() < 6 || password.length() > 12) {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_113));
                    return;
                }
                // showLoading comes before the request so the onResponse callbacks can hide it
                // whatever the outcome.
                showLoading();
                login();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // The picker returns the country as JSON in the "country" extra; only its code is
            // shown, converted to text.
            Country country = Country.fromJson(data.getStringExtra("country"));
            editConutryCode.setText(country.code + "");
        }
    }

    private void login() {
        LoginRequestFactory loginRequestFactory = new LoginRequestFactory();
        EditText account = loginType.equals("0") ? editPhone : editEmail;
        // Trims the account and removes carriage returns and newlines, such as from pasted text.
        // The cleaned value stays in userCode for the reply handler.
        userCode = account.getText().toString().trim().replace("\r", "").replace("\n", "");
        loginRequestFactory.setUserCode(userCode);
        if (loginType.equals("0")) {
            // The area code is sent only in phone mode; an email login sends just the account and
            // password.
            loginRequestFactory.setAreaCode(editConutryCode.getText().toString().trim());
        }
        loginRequestFactory.setUserPassword(editPassword.getText().toString().trim().replace("\r", "").replace("\n", ""));
        String url = loginRequestFactory.getUrlWithQueryString(Constants.URL_LOGIN);
        LanrenorManager.getInstance().makePostRequest(url, loginRequestFactory.create(), "login");
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
