/*
 * Shows the installed app version and offers feedback and an app-update check. Tapping update
 * sends a GET to the version endpoint under a private tag. onResponseSuccess parses the reply and
 * opens AppUpdateActivity with the download URL only when the server's version number is higher
 * than the installed one; otherwise it shows the "latest version" toast. Failures and empty
 * replies just hide the loading indicator.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.factory.GeneralRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.VersionBean;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXSysInfoUtils;
import com.mireno.android.utils.TXToastUtil;

/**
 * 关于：应用版本、意见反馈、检查应用更新
 */
public class AboutActivity extends BaseActivity {

    // not "URL_GET_VERSION": MyDeviceFragment reads that tag as the watch firmware version
    private static final String TAG_APP_VERSION = "getAppVersion";

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_about, null);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.about));
        ((TextView) findViewById(R.id.tvVersion)).setText("V" + TXSysInfoUtils.getVersionName(this));
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.txtFeedback).setOnClickListener(this);
        findViewById(R.id.txtUpdate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.txtFeedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.txtUpdate:
                showLoading();
                GeneralRequestFactory requestFactory = new GeneralRequestFactory();
                // devtype goes out as a query parameter through getUrlWithQueryString below.
                requestFactory.setDevtype(1);
                String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_VERSION);
                LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), TAG_APP_VERSION);
                break;
        }
    }

    @Override
    public void onResponseSuccess(String tag, Object result) {
        // Replies for other tags return before hideLoading, so another request's result does not
        // close this screen's loading indicator.
        if (!tag.equals(TAG_APP_VERSION)) return;
        hideLoading();
        VersionBean versionBean = new Gson().fromJson(result.toString(), VersionBean.class);
        // A non-zero code, missing data or a missing version number all fall into the "latest
        // version" toast, the same as an older or equal server version.
        if (versionBean.code == 0 && versionBean.data != null && versionBean.data.no != null
                && isNewer(versionBean.data.no, TXSysInfoUtils.getVersionName(this))) {
            Intent intent = new Intent(this, AppUpdateActivity.class);
            intent.putExtra("url", versionBean.data.download_url);
            startActivity(intent);
        } else {
            TXToastUtil.getInstance().showMessage(getString(R.string.latest_version));
        }
    }

    /** Compares dotted versions number by number ("1.0.10" > "1.0.9", "1.0.0" == "1.0"). */
    private static boolean isNewer(String server, String local) {
        // Leading non-digits are stripped first so a "V" prefix does not leave an empty first
        // part; the rest splits on any run of non-digits. E.g. server "V1.0.10" against local
        // "1.0.9" gives parts [1,0,10] and [1,0,9], which first differ at 10 > 9, so the result is
        // true.
        String[] s = server.replaceAll("^\\D+", "").split("\\D+");
        String[] l = local.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            // Missing parts count as 0, so "1.0" against "1.0.0" never differs and the method
            // returns false. An empty part, which comes from a string with no digits, also counts
            // as 0.
            long a = i < s.length && !s[i].isEmpty() ? Long.parseLong(s[i]) : 0;
            long b = i < l.length && !l[i].isEmpty() ? Long.parseLong(l[i]) : 0;
            if (a != b) return a > b;
        }
        return false;
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // No tag check here, so any failed request closes the loading indicator.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
