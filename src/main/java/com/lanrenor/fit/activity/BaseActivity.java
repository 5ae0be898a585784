/*
 * Common base for the app's screens, built on AbsActivity and the Bluetooth LE scan callback.
 * onCreate registers a Bluetooth broadcast receiver, which onDestroy unregisters, makes the status
 * bar translucent, adds the no-network and no-data views to mLayoutContainer and fetches the
 * adapter. onRecvNetworkResponse routes each network reply to one of three abstract callbacks that
 * every subclass implements. Connect and disconnect native events open the result screen or the
 * main screen. onResume asks for missing runtime permissions by reflection; if any is refused, a
 * dialog offers the app settings page.
 */
package com.lanrenor.fit.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.testin.analysis.bug.BugOutApi;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXSysInfoUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BaseActivity extends AbsActivity implements BluetoothAdapter.LeScanCallback {

    /**
     * Checked together on each onResume while isNeedCheck is true; only entries that are not
     * granted, or for which a rationale should be shown, are requested.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
    };

    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Set to false after a refusal so later onResume calls on this instance stop prompting; a new
     * instance starts at true again.
     */
    private boolean isNeedCheck = true;


    public View viewTopBg;
    public View noNetWorkView, noDataView;
    public BluetoothAdapter mBluetoothAdapter;
    public ImageView imgNoData,imgNoNetwork;
    public TextView txtNoData,txtReloadData,txtReload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction(BluetoothAdapter.EXTRA_CONNECTION_STATE);
        mFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
        registerReceiver(mStatusReceive, mFilter);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        noNetWorkView = LayoutInflater.from(this).inflate(R.layout.view_no_network, null);
        noDataView = LayoutInflater.from(this).inflate(R.layout.view_no_data, null);

        // Both placeholder views sit in the container beside contentView; onRecvNetworkResponse
        // hides the no-network view again once a non-empty 200 reply arrives.
        mLayoutContainer.addView(noNetWorkView);
        mLayoutContainer.addView(noDataView);

        viewTopBg = mLayoutContainer.findViewById(R.id.viewStatusBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the spacer takes the status bar's height so content sits below
            // the translucent bar; older versions hide it. Layouts without R.id.viewStatusBar
            // leave viewTopBg null and skip both branches.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TXSysInfoUtils.getStatusHeight(this));
            if (viewTopBg != null)
                viewTopBg.setLayoutParams(layoutParams);
        } else {
            if (viewTopBg != null)
                viewTopBg.setVisibility(View.GONE);
        }

        imgNoData=(ImageView) mLayoutContainer.findViewById(R.id.imgNoData);
        imgNoNetwork=(ImageView) mLayoutContainer.findViewById(R.id.imgNoNetwork);
        txtNoData=(TextView) mLayoutContainer.findViewById(R.id.txtNoData);
        txtReloadData=(TextView) mLayoutContainer.findViewById(R.id.txtReloadData);
        txtReload=(TextView) mLayoutContainer.findViewById(R.id.txtReload);

        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runtime permissions exist only on Android M and later and apply only when the app
        // targets M or later, so both conditions gate the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            if (isNeedCheck) {
                checkPermissions(needPermissions);
            }
        }
        MobclickAgent.onResume(this);
        BugOutApi.onResume(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent response) {
        super.onRecvNetworkResponse(response);
        hideLoading();
        // Status 200 with a body whose toString is non-empty goes to onResponseSuccess. Status 200
        // with a null or empty body goes to onResponseDataEmpty. Any other status goes to
        // onResponseFailed.
        if (response.statusCode == 200) {
            if (response.response != null && response.response.toString().length() > 0) {
                noNetWorkView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // A successful body must be a JSONObject; any other type throws ClassCastException
                // here before the subclass sees it.
                JSONObject jsonObject = (JSONObject) response.response;
                System.out.println("jsonObject----------->(" + response.requestTag + ") " + jsonObject.toString());
                onResponseSuccess(response.requestTag, response.response);
            } else {
                hideLoading();
                onResponseDataEmpty(response);
            }
        } else {
            hideLoading();
            onResponseFailed(response);
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        if (event.eventType.equals("EVENT_CONNECTED")) {
            hideLoading();
            // While IS_FIRST_START is true (also the default when unset), both connect and
            // disconnect open BluetoothConnectResultActivity, and is_connect tells it which one
            // happened.
            if (TXShareFileUtil.getInstance().getBoolean("IS_FIRST_START", true)) {
                Intent intent = new Intent(this, BluetoothConnectResultActivity.class);
                intent.putExtra("is_connect", true);
                startActivity(intent);
            }
        } else if (event.eventType.equals("EVENT_DISCONNECTED")) {
            hideLoading();
            if (TXShareFileUtil.getInstance().getBoolean("IS_FIRST_START", true)) {
                Intent intent = new Intent(this, BluetoothConnectResultActivity.class);
                intent.putExtra("is_connect", false);
                startActivity(intent);
            } else {
                // After first start, a disconnect returns to MainActivity unless
                // LanrenorApplication.mDfuing is set.
                if(!LanrenorApplication.mDfuing){
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }

            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        BugOutApi.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BugOutApi.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Receives the raw body object only for status 200 with a non-empty body.
     */
    public abstract void onResponseSuccess(String requestTag, Object response);

    public abstract void onResponseFailed(TXNetworkEvent response);

    public abstract void onResponseDataEmpty(TXNetworkEvent response);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(mStatusReceive);
    }

    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bluetooth turning on, or a profile reaching the connected state, posts "goConnect"
            // on EventBus; other states and actions do nothing.
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // Any state except turning off or off counts, for example STATE_TURNING_ON or
                    // STATE_ON.
                    if (state != BluetoothAdapter.STATE_TURNING_OFF && state != BluetoothAdapter.STATE_OFF) {
                        EventBus.getDefault().post(new TXNativeEvent("goConnect"));
                    }
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    int connectState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                    if (connectState == BluetoothProfile.STATE_CONNECTED) {
                        EventBus.getDefault().post(new TXNativeEvent("goConnect"));
                    }
                    break;
            }
        }
    };

    /**
     * 通过反射申请尚未授予的权限
     */
    private void checkPermissions(String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> deniedPermissions = findDeniedPermissions(permissions);
                if (null != deniedPermissions && deniedPermissions.size() > 0) {
                    String[] array = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                    // requestPermissions is looked up by reflection at run time; any failure,
                    // including a missing method, is swallowed by the catch below and no request
                    // is made.
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});

                    // The request code must match PERMISSION_REQUEST_CODE in
                    // onRequestPermissionsResult.
                    method.invoke(this, array, PERMISSION_REQUEST_CODE);
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", new Class[]{String.class});
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
                    // A permission is listed when it is not granted or when
                    // shouldShowRequestPermissionRationale returns true; if an exception occurs
                    // partway, the entries collected so far are still returned.
                    if ((Integer) checkSelfMethod.invoke(this, new Object[]{perm}) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, new Object[]{perm})) {
                        deniedPermissions.add(perm);
                    }
                }
            } catch (Throwable e) {

            }
        }
        return deniedPermissions;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns true for an empty array; [GRANTED, DENIED] returns false at the second entry.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with other request codes are ignored; a refusal shows the dialog and turns off
        // isNeedCheck so onResume does not ask again.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notes));
        builder.setMessage(getString(R.string.lanrenor_txt_185) + "\n\n" + getString(R.string.lanrenor_txt_186)+
                "\"" + getString(R.string.lanrenor_txt_187) + "\"-\"" +
                getString(R.string.lanrenor_txt_188)+"\"-" + getString(R.string.lanrenor_txt_189));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        // The dialog cannot be dismissed, so the user must choose: Cancel finishes the activity
        // and OK opens the system app settings.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

}
