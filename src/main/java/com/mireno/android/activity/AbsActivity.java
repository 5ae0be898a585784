package com.mireno.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mireno.android.AbsApplication;
import com.mireno.android.R;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen base: a root container holding the screen's content view, a main-thread handler, one
 * loading dialog, and EventBus delivery of network results and native events on the main thread
 * from onCreate to onDestroy.
 */
public abstract class AbsActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {

    protected Handler mMainHandler;
    protected View contentView;
    protected FrameLayout mLayoutContainer;
    protected AbsApplication mApplication;

    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApplication() instanceof AbsApplication) {
            mApplication = (AbsApplication) getApplication();
        }
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        mLayoutContainer = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_container, null);
        super.setContentView(mLayoutContainer);
        contentView = inflateContentView();
        if (contentView != null) {
            mLayoutContainer.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    protected abstract View inflateContentView();

    protected void initView() {
    }

    protected void initData() {
    }

    public void updateView() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvNetworkResponse(TXNetworkEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvNativeMessage(TXNativeEvent event) {
    }

    /** Shows the loading dialog with the default text; BACK dismisses it. */
    public void showLoading() {
        showLoading(null);
    }

    /** Shows the loading dialog with msg (the default text when null); BACK dismisses it. */
    public void showLoading(String msg) {
        txShowLoading(msg, true);
    }

    /** Shows the loading dialog so that it can't be cancelled; it stays until hideLoading(). */
    public void showLoadingAndStay() {
        txShowLoading(null, false);
    }

    public void hideLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::hideLoading);
            return;
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (RuntimeException ignored) {
                // the window may already be gone
            }
        }
    }

    private void txShowLoading(final String msg, final boolean cancelable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> txShowLoading(msg, cancelable));
            return;
        }
        if (isFinishing()) return;
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.TXCustomDialog);
            mLoadingDialog.setContentView(R.layout.dialog_loading);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        ((TextView) mLoadingDialog.findViewById(R.id.txtHint))
                .setText(msg != null ? msg : getString(R.string.lanrenor_txt_1000));
        mLoadingDialog.setCancelable(cancelable);
        if (!mLoadingDialog.isShowing()) mLoadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        hideLoading();
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
