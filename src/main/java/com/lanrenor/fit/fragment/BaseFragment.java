/*
 * Wraps each subclass's content and the no-data overlay in one FrameLayout, registers the fragment
 * on EventBus, then calls initView and then initData, in that order. Network results arrive on the
 * main thread and are routed by status and body to one of the three abstract response callbacks,
 * after the host's loading indicator is hidden. The main-thread handler calls back into the
 * fragment's handleMessage. Its pending messages and the EventBus registration both end in
 * onDestroyView, matching their start in onCreateView.
 */
package com.lanrenor.fit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrenor.fit.R;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's fragments: the content view from createView with the no-data overlay on top
 * in one container, a main-thread handler, and network results and native events from EventBus
 * (on the main thread, while the view exists) dispatched as in BaseActivity.
 */
public abstract class BaseFragment extends Fragment implements Handler.Callback, View.OnClickListener {

    /**
     * Pending messages are dropped in onDestroyView, so none reaches handleMessage after the view
     * is gone.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), this);
    public ViewGroup mLayoutContainer;
    public View noDataView;
    public ImageView imgNoData;

    public abstract View createView(LayoutInflater inflater);

    public abstract void initView(View view);

    public abstract void initData();

    public abstract void onResponseSuccess(String requestTag, Object response);

    public abstract void onResponseFailed(TXNetworkEvent response);

    public abstract void onResponseDataEmpty(TXNetworkEvent response);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = createView(inflater);
        mLayoutContainer = new FrameLayout(getActivity());
        mLayoutContainer.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // It is added after the content, so it draws above it. Subclasses toggle its visibility to
        // show or hide the empty state.
        noDataView = inflater.inflate(R.layout.view_no_data, null);
        mLayoutContainer.addView(noDataView);
        imgNoData = (ImageView) noDataView.findViewById(R.id.imgNoData);
        // When the view is recreated, for example from the back stack, onCreateView runs again.
        // The isRegistered check stops a second register, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView runs first so that every view is bound before initData starts a request whose
        // result writes to those views.
        initView(content);
        initData();
        return mLayoutContainer;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here, not in onDestroy, pairs with the registration in onCreateView and
        // stops events reaching views that no longer exist.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvNetworkResponse(TXNetworkEvent response) {
        hideLoading();
        // Example: status 200 with a null body, or a body that prints as "", goes to
        // onResponseDataEmpty. Status 500 goes to onResponseFailed whatever the body holds.
        if (response.statusCode == 200) {
            if (response.response != null && response.response.toString().length() > 0) {
                onResponseSuccess(response.requestTag, response.response);
            } else {
                onResponseDataEmpty(response);
            }
        } else {
            onResponseFailed(response);
        }
    }

    /**
     * Empty here. A subclass overrides it to react to native events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvNativeMessage(TXNativeEvent event) {
    }

    /**
     * The loading UI belongs to the host activity. When the host is not an AbsActivity, this and
     * showLoadingAndStay do nothing.
     */
    public void hideLoading() {
        if (getActivity() instanceof AbsActivity) ((AbsActivity) getActivity()).hideLoading();
    }

    public void showLoadingAndStay() {
        if (getActivity() instanceof AbsActivity) ((AbsActivity) getActivity()).showLoadingAndStay();
    }
}
