/*
 * Shows one of three fragments (XinlvDayFragment, XinlvWeekFragment, XinlvMonthFragment) in
 * flContainer, switching as the day, week or month radio button changes. Each fragment is created
 * on its first selection and reused afterwards. Checking the day button in initView makes the day
 * fragment the one shown on open.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrenor.fit.R;
import com.lanrenor.fit.fragment.XinlvDayFragment;
import com.lanrenor.fit.fragment.XinlvMonthFragment;
import com.lanrenor.fit.fragment.XinlvWeekFragment;
import com.mireno.android.event.TXNetworkEvent;

public class XinlvDataActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private XinlvDayFragment xinlvDayFragment;
    private XinlvWeekFragment xinlvWeekFragment;
    private XinlvMonthFragment xinlvMonthFragment;


    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_xinlv, null);
    }

    @Override
    protected void initView() {
        RadioGroup rgDate = (RadioGroup) findViewById(R.id.rgDate);
        rgDate.setOnCheckedChangeListener(this);

        RadioButton rbtnDay = (RadioButton) findViewById(R.id.rbtnDay);
        // The listener is set before the day button is checked, so the check itself runs
        // onCheckedChanged and loads the day fragment.
        rbtnDay.setChecked(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseSuccess(String tag, Object data) {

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
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Builds one transaction per change and replaces the container's contents with the chosen
     * fragment. The cached instance keeps the same fragment object across switches. An id outside
     * the three buttons leaves the transaction uncommitted.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (checkedId){
            case R.id.rbtnDay:
                if (xinlvDayFragment == null) {
                    xinlvDayFragment = new XinlvDayFragment();
                }
                transaction.replace(R.id.flContainer,xinlvDayFragment).commit();
                break;
            case R.id.rbtnWeek:
                if (xinlvWeekFragment == null) {
                    xinlvWeekFragment = new XinlvWeekFragment();
                }
                transaction.replace(R.id.flContainer,xinlvWeekFragment).commit();
                break;
            case R.id.rbtnMonth:
                if (xinlvMonthFragment == null) {
                    xinlvMonthFragment = new XinlvMonthFragment();
                }
                transaction.replace(R.id.flContainer,xinlvMonthFragment).commit();
                break;
        }

    }

    /**
     * 设置默认的fragment
     */
    private void setDefaultFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Always makes a new day fragment, replacing the cached one that onCheckedChanged would
        // otherwise reuse.
        xinlvDayFragment = new XinlvDayFragment();
        transaction.replace(R.id.flContainer,xinlvDayFragment).commit();
    }
}
