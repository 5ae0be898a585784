/*
 * Runs the splash pager: a ViewPager of pages from SplashPagerAdapter, with a radio group acting
 * as its page indicator. Two buttons lead to device connection or login. Page changes flow from
 * onPageSelected into the radio group, and a native "EVENT_CLOSE_ACTIVITY" event closes the
 * screen.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrenor.fit.R;
import com.lanrenor.fit.adapter.SplashPagerAdapter;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;

public class SplashPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private RadioGroup rgSplash;
    private SplashPagerAdapter adapter;


    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_splash, null);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.image_pager);
        rgSplash = (RadioGroup) findViewById(R.id.rgSplash);

        adapter = new SplashPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // This activity listens for page changes so the indicator can follow them. The first radio
        // button is checked by hand because no page-selected callback fires for the starting page.
        viewPager.addOnPageChangeListener(this);
        ((RadioButton) rgSplash.getChildAt(0)).setChecked(true);
        findViewById(R.id.btnConnect).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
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
        switch (v.getId()) {
            case R.id.btnConnect:
            // mBluetoothAdapter comes from the base activity. When it is null or Bluetooth is off,
            // the user goes to the screen that asks to turn Bluetooth on; otherwise they go to the
            // connect reminder.
            if(mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled()){
                startActivity(new Intent(this, BluetoothConnectRemindActivity.class));
            }else{
                startActivity(new Intent(this, OpenBluetoothRemindActivity.class));
            }

                break;
            case R.id.btnLogin:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The radio child at the page's index is checked, so rgSplash needs at least as many children
     * as the adapter has pages.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) rgSplash.getChildAt(position)).setChecked(true);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent nativeEvent) {
        // The base class handles the event first, and this screen then closes only for
        // "EVENT_CLOSE_ACTIVITY".
        super.onRecvNativeMessage(nativeEvent);
        if (nativeEvent.eventType.equals("EVENT_CLOSE_ACTIVITY")) {
            finish();
        }
    }
}
