/*
 * Shows step data by day, week or month, swapping one fragment into flContainer as the user picks
 * a radio button. Each fragment is created the first time its button is chosen and reused
 * afterwards. Checking the day button in initView makes the day view appear first.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrenor.fit.R;
import com.lanrenor.fit.fragment.BushuDayFragment;
import com.lanrenor.fit.fragment.BushuMonthFragment;
import com.lanrenor.fit.fragment.BushuWeekFragment;
import com.mireno.android.event.TXNetworkEvent;

public class BushuDataActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Cached fragments, each null until its button is first chosen.
     */
    private BushuDayFragment bushuDayFragment;
    private BushuWeekFragment bushuWeekFragment;
    private BushuMonthFragment bushuMonthFragment;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bushu, null);
    }

    /**
     * The listener is set before the day button is checked, so the check itself triggers
     * onCheckedChanged and loads the day fragment.
     */
    @Override
    protected void initView() {
        ((RadioGroup) findViewById(R.id.rgDate)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rbtnDay)).setChecked(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String tag, Object response) {
    }

    /**
     * Builds one transaction per change: the chosen fragment, new or cached, replaces whatever the
     * container holds and is committed at once. An id other than the three buttons leaves the
     * transaction uncommitted.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        Fragment fragment = null;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();//开启一个事务

        switch (i) {
            case R.id.rbtnDay:{
                fragment = bushuDayFragment;
                if (fragment == null) {
                    fragment = new BushuDayFragment();
                    bushuDayFragment = (BushuDayFragment) fragment;
                }
                ft.replace(R.id.flContainer, fragment).commit();
            }
            break;
            case R.id.rbtnWeek: {
                fragment = bushuWeekFragment;
                if (fragment == null) {
                    fragment = new BushuWeekFragment();
                    bushuWeekFragment = (BushuWeekFragment) fragment;
                }
                ft.replace(R.id.flContainer, fragment).commit();
            }
            break;
            case R.id.rbtnMonth:{
                fragment = bushuMonthFragment;
                if (fragment == null) {
                    fragment = new BushuMonthFragment();
                    bushuMonthFragment = (BushuMonthFragment) fragment;
                }
                ft.replace(R.id.flContainer, fragment).commit();
            }
            break;
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    //----------------------------------implement BluetoothAdapter.LeScanCallback
    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }
}
