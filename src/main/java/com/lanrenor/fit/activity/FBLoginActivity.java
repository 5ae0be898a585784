/*
 * Signs the user in through Facebook using the Umeng social SDK. Tapping login shows a progress
 * dialog and asks UMShareAPI for the Facebook profile. When the callback brings a non-empty
 * openid, the id, screen name and avatar URL are posted to the login endpoint through
 * LanrenorManager, and the screen closes. An error or a cancel hides the dialog and shows a toast.
 * The lifecycle methods pass saved state and activity results on to UMShareAPI and report page
 * time to MobclickAgent.
 */
package com.lanrenor.fit.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.factory.LoginRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.mireno.android.utils.TXDebug;
import com.mireno.android.utils.TXToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class FBLoginActivity extends Activity {
    private ProgressDialog dialog;
    /**
     * Set once in onCreate; the login click uses it to start the profile request.
     */
    private UMShareAPI mShareAPI;
    private String openId;//第三方返回的用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fblogin);
        mShareAPI = UMShareAPI.get(this);
        // Only the cancel button is shown. btnNext still gets the listener, but its id falls to
        // the switch default, so tapping it would do nothing.
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setOnClickListener(onClickListener);
        findViewById(R.id.btnNext).setOnClickListener(onClickListener);
        findViewById(R.id.btnLogin).setOnClickListener(onClickListener);
        // One dialog is created here and reused by showLoading and hideLoading for each login
        // attempt.
        dialog = new ProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the SDK free what it holds for this activity when the screen is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计*************************
        MobclickAgent.onPageStart("SplashScreen"); //统计页面(仅有Activity的应用中SDK自动调用，不需要单独写。"SplashScreen"为页面名称，可自定义)
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计*************************
        MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息。"SplashScreen"为页面名称，可自定义
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the SDK, which sees activity results only through this forwarding.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnCancel:
                    finish();
                    break;
                case R.id.btnLogin:
                    // The global SDK flag is reset before each request, so every login tap sets it
                    // the same way.
                    Config.isFacebookRead = false;
                    // The dialog is shown before the request. onError and onCancel dismiss it; on
                    // a Facebook success the activity finishes instead.
                    showLoading();
                    mShareAPI.getPlatformInfo(FBLoginActivity.this, SHARE_MEDIA.FACEBOOK, getInfoAuthListener);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Branches on the platform that answered. Each branch needs a non-empty "openid". Only the
     * Facebook branch does more than store it in openId; if openid is missing or empty, no branch
     * runs and no request is made.
     */
    private UMAuthListener getInfoAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            TXDebug.log("platform------------------>", platform.name());
            TXDebug.log("data------------------>", data.toString());
            if (platform.equals(SHARE_MEDIA.WEIXIN) && !TextUtils.isEmpty(data.get("openid"))) {
                TXDebug.log("auth_info------------------>(WEIXIN)", data.toString());
                openId = data.get("openid");
            } else if (platform.equals(SHARE_MEDIA.FACEBOOK) && !TextUtils.isEmpty(data.get("openid"))) {
                TXDebug.log("auth_info------------------>(FACEBOOK)", data.toString());
                openId = data.get("openid");
                // finish() follows at once, so the screen does not wait for the login response;
                // that response is posted under the "registerFb" tag.
                loginFb(openId, data.get("screen_name"), data.get("profile_image_url"));
                finish();
            } else if (platform.equals(SHARE_MEDIA.INSTAGRAM) && !TextUtils.isEmpty(data.get("openid"))) {
                TXDebug.log("auth_info------------------>(INSTAGRAM)", data.toString());
                openId = data.get("openid");

            } else if (platform.equals(SHARE_MEDIA.WHATSAPP) && !TextUtils.isEmpty(data.get("openid"))) {
                TXDebug.log("auth_info------------------>(WHATSAPP)", data.toString());
                openId = data.get("openid");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Both the error and cancel paths hide the dialog, so the user can tap login again.
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_97));
            hideLoading();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            hideLoading();
            TXToastUtil.getInstance().showMessage(getString(R.string.cancel));
        }
    };

    /**
     * Builds a login request with user type 3, the Facebook id as user code, and the name and
     * avatar URL. The fields go into the query string of URL_LOGIN, and create() gives the POST
     * body.
     */
    private void loginFb(String fbCode, String name, String head) {
        LoginRequestFactory loginRequestFactory = new LoginRequestFactory();
        loginRequestFactory.setUserType(3);
        loginRequestFactory.setUserCode(fbCode);
        loginRequestFactory.setUserHead(head);
        loginRequestFactory.setUserName(name);
        String url = loginRequestFactory.getUrlWithQueryString(Constants.URL_LOGIN);
        LanrenorManager.getInstance().makePostRequest(url, loginRequestFactory.create(), "registerFb");
    }
    /**
     * 显示数据加载对话框
     */
    public void showLoading() {
        try {
            // Show the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                // Back closes only the dialog and returns true, so the key is consumed and the
                // activity stays open.
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // Any exception from show(), such as one raised while the window is going away, is
            // swallowed.
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏数据加载对话框
     */
    public void hideLoading() {
        try {
            // Dismissing a dialog that is not showing is harmless; any exception is ignored as in
            // showLoading.
            dialog.dismiss();
        } catch (Exception e) {
        }
    }


}
