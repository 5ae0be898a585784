/*
 * Resets a password using a verification code sent either to a phone number or to an email
 * address. A persisted mode string ("0" for phone, "1" for email) decides three things: which
 * input panel is visible, which code-sending endpoint getCode calls, and which field findPassword
 * sends as the user code. Each click validates its fields before showLoading and the request.
 * Replies come back through onResponseSuccess keyed by the tags "get_code" and "find_password",
 * and a reset answered with code 0 closes the screen. The country code comes from PickActivity,
 * started with request code 111, and is saved when a phone reset passes its phone checks.
 */
package com.lanrenor.fit.activity;

import android.app.Activity;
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
import com.lanrenor.fit.model.BaseBean;
import com.lanrenor.fit.utils.AnimationUtil;
import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.utils.TXVerifyUtil;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {
    private EditText editPhone,editEmail;
    private EditText editCode;
    private EditText editPassword;
    /**
     * Holds "0" for phone mode; changeLoginType treats any other value as email mode. The toggle
     * button only ever flips between "0" and "1" and stores the result under KEY_LOGIN_TYPE.
     */
    private String loginType;
    private TextView editConutryCode;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_find_password, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.viewStatusBar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.rlTitleBg).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.viewNvLine).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.btnGetCode).setOnClickListener(this);
        findViewById(R.id.btnLoginType).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtLeft)).setTextColor(ContextCompat.getColor(this,R.color.white));
        ((TextView) findViewById(R.id.txtLeft)).setText(getString(R.string.back));
        editConutryCode = ((TextView) findViewById(R.id.editConutryCode));
        editConutryCode.setOnClickListener(this);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editCode = (EditText) findViewById(R.id.editCode);
        editPassword = (EditText) findViewById(R.id.editPassword);
        // The combined flags make this a masked single-line text field, so typed characters are
        // hidden.
        editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        Editable etable = editPassword.getText();
        // Moves the cursor after any text already in the field.
        Selection.setSelection(etable,etable.length());
        editPhone.requestFocus();
        // Restores the country code saved by an earlier phone reset, falling back to "86" when
        // none was stored.
        editConutryCode.setText(TXShareFileUtil.getInstance().getString("COUNTRY_CODE","86"));
        loginType = TXShareFileUtil.getInstance().getString("KEY_LOGIN_TYPE","0");
        // Must run after loginType is read, because it picks the visible panel from it.
        changeLoginType();
    }

    /**
     * For "0" it shows the phone panel and hides the email panel; for anything else it does the
     * reverse. The two panels slide in opposite directions, and the mode button's label is set to
     * match.
     */
    private void changeLoginType() {
        AnimationUtil animationUtil = new AnimationUtil();
        if (loginType.equals("0")) {
            findViewById(R.id.lltPhone).setAnimation(animationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltEmail).setAnimation(animationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltPhone).setVisibility(View.VISIBLE);
            findViewById(R.id.lltEmail).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.btnLoginType)).setText(getString(R.string.lanrenor_txt_183));
        } else {
            findViewById(R.id.lltPhone).setAnimation(animationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltEmail).setAnimation(animationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltPhone).setVisibility(View.GONE);
            findViewById(R.id.lltEmail).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.btnLoginType)).setText(getString(R.string.lanrenor_txt_182));
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResponseSuccess(String tag, Object baseResponse) {
        hideLoading();
        // Both tags assume the reply object is a JSONObject and reparse its text into BaseBean
        // through Gson.
        JSONObject jsonObj = (JSONObject)baseResponse;
        if(tag.equals("get_code")){
            Gson gson = new Gson();
            BaseBean bBean = gson.fromJson(jsonObj.toString(),BaseBean.class);
            // Only success shows a toast. A nonzero code shows nothing, and loading has already
            // been hidden above.
            if(bBean.code==0){
                TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_110));
            }
        }else if(tag.equals("find_password")){
            Gson gson = new Gson();
            BaseBean bBean = gson.fromJson(jsonObj.toString(),BaseBean.class);
            // The server's message is shown whatever the code, but only code 0 closes the screen.
            TXToastUtil.getInstance().showMessage(bBean.msg);
            if(bBean.code==0){
                finish();
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 matches the request code used for PickActivity in onClick; any other result is
        // ignored. The chosen country arrives as a JSON string in the "country" extra.
        if(requestCode==111&&resultCode==Activity.RESULT_OK){
            Country country = Country.fromJson(data.getStringExtra("country"));
            editConutryCode.setText(country.code+"");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCancel:
                finish();
                break;
            case R.id.editConutryCode:
                startActivityForResult(new Intent(getApplicationContext(),PickActivity.class),111);
                break;
            case R.id.btnGetCode:
                // Phone mode checks only that the field is not empty, while email mode also
                // requires TXVerifyUtil.isValidEmail on the trimmed text. Each branch applies only
                // in its own mode, so a filled phone in mode "0" falls through to sending.
                if(TextUtils.isEmpty(editPhone.getText().toString()) && loginType.equals("0")){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_111));
                }else if((TextUtils.isEmpty(editEmail.getText().toString()) || !TXVerifyUtil.isValidEmail(editEmail.getText().toString().trim())) && loginType.equals("1")){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_184));
                }else{
                    showLoading();
                    getCode();
                }
                break;
            case R.id.btnLoginType:
                // Flips the mode and stores it, so the screen reopens in the mode last chosen.
                loginType = loginType.equals("0") ? "1" : "0";
                TXShareFileUtil.getInstance().putString("KEY_LOGIN_TYPE", loginType);
                changeLoginType();
                break;
            case R.id.btnConfirm:
                if(loginType.equals("0")) {
                    // Phone mode checks the country code first, then the phone. The code is saved
                    // as soon as both pass, even if the verification code or password checks below
                    // then fail.
                    if(TextUtils.isEmpty(editConutryCode.getText().toString())) {
                        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_1110));
                        return;
                    }
                    if(TextUtils.isEmpty(editPhone.getText().toString())) {
                        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_111));
                        return;
                    }
                    TXShareFileUtil.getInstance().putString("COUNTRY_CODE",editConutryCode.getText().toString().trim());
                }else{
                    if(TextUtils.isEmpty(editEmail.getText().toString())|| !TXVerifyUtil.isValidEmail(editEmail.getText().toString().trim())) {
                        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_184));
                        return;
                    }
                }
                // These checks apply in both modes, after the mode-specific ones.
                if(TextUtils.isEmpty(editCode.getText().toString())){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_112));
                    return;
                }
                if(TextUtils.isEmpty(editPassword.getText().toString())){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_113));
                    return;
                }

                String ps = editPassword.getText().toString();
                // The untrimmed length must be 6 to 12 inclusive. For example, "abc12" (5
                // characters) is rejected with the same message as an empty password.
                if(ps.length()<6||ps.length()>12){
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_113));
                    return;
                }
                showLoading();
                findPassword();
                break;
        }
    }

    /**
     * In phone mode it sends the trimmed phone plus the country code with "+" removed (e.g. "+86"
     * becomes "86") to URL_SEND_CODE. In email mode it sends the trimmed email to
     * URL_SEND_CODE_EMAIL.
     */
    private void getCode(){

        LoginRequestFactory requestFactory = new LoginRequestFactory();

        String url = "";
        if (loginType.equals("0")) {
            requestFactory.setUserCode(editPhone.getText().toString().trim());
            requestFactory.setAreaCode(editConutryCode.getText().toString().replace("+", ""));
            url = requestFactory.getUrlWithQueryString(Constants.URL_SEND_CODE);
        } else {
            requestFactory.setEmail(editEmail.getText().toString().trim());
            url = requestFactory.getUrlWithQueryString(Constants.URL_SEND_CODE_EMAIL);
        }
        String lan = getResources().getConfiguration().locale.getLanguage();
        // Sends "0" when the locale language ends in "zh" and "1" for anything else; for example,
        // "en" gives "1".
        requestFactory.setLanguage(!lan.endsWith("zh") ? "1" : "0");

        // The "get_code" tag routes the reply to the first branch of onResponseSuccess.
        LanrenorManager.getInstance().makePostRequest(url,requestFactory.create(),"get_code");

    }

    /**
     * The user code is the phone or the email, depending on the mode, trimmed and stripped of CR
     * and LF. No country code is sent here, and the verification code goes exactly as typed.
     */
    private void findPassword(){

        LoginRequestFactory requestFactory = new LoginRequestFactory();
        if (loginType.equals("0")) {
            requestFactory.setUserCode(editPhone.getText().toString().trim().replace("\r","").replace("\n",""));
        }else {
            requestFactory.setUserCode(editEmail.getText().toString().trim().replace("\r","").replace("\n",""));
        }
        requestFactory.setVerifCode(editCode.getText().toString());
        // The password is trimmed and stripped of line breaks before sending, after the length
        // check above ran on the raw text.
        requestFactory.setUserPassword(editPassword.getText().toString().trim().replace("\r","").replace("\n",""));

        String url = requestFactory.getUrlWithQueryString(Constants.URL_CHANGE_PWD);

        LanrenorManager.getInstance().makePostRequest(url,requestFactory.create(),"find_password");

    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }

}
