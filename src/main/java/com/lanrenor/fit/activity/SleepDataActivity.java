/*
 * Shows sleep data by day, week or month. A radio group selects the period, and onCheckedChanged
 * swaps the matching fragment into the container. Each fragment is created on its first selection
 * and kept in a field, so returning to a period reuses the same instance. The network, Bluetooth
 * and click callbacks are left empty.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrenor.fit.R;
import com.lanrenor.fit.fragment.SleepDayFragment;
import com.lanrenor.fit.fragment.SleepMonthFragment;
import com.lanrenor.fit.fragment.SleepWeekFragment;
import com.mireno.android.event.TXNetworkEvent;

public class SleepDataActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private SleepDayFragment sleepDayFragment;
    private SleepWeekFragment sleepWeekFragment;
    private SleepMonthFragment sleepMonthFragment;


    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bushu, null);
    }

    /**
     * The listener is registered before the day button is checked. That check therefore runs
     * onCheckedChanged and loads the day fragment when the screen opens. In the reverse order, no
     * fragment would be shown at first.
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
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String tag, Object object) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // Each change opens a fresh transaction, and replace removes whatever fragment is in
        // flContainer before adding the chosen one. An id other than the three buttons leaves the
        // transaction uncommitted.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.rbtnDay:
                if (sleepDayFragment == null) {
                    sleepDayFragment = new SleepDayFragment();
                }
                fragmentTransaction.replace(R.id.flContainer, sleepDayFragment).commit();

                break;
            case R.id.rbtnWeek:
                if (sleepWeekFragment == null) {
                    sleepWeekFragment = new SleepWeekFragment();
                }
                fragmentTransaction.replace(R.id.flContainer, sleepWeekFragment).commit();
                break;

            case R.id.rbtnMonth:
                if (sleepMonthFragment == null) {
                    sleepMonthFragment = new SleepMonthFragment();
                }
                fragmentTransaction.replace(R.id.flContainer, sleepMonthFragment).commit();
                break;
        }
    }
}
