package com.mireno.android.view.pulltorefreshlib;

/** The texts a pull-to-refresh header or footer shows. */
public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
