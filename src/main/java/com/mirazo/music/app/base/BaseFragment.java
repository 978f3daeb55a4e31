/*
 * Wraps each subclass layout in a FrameLayout root, binds its ButterKnife views and can pad that
 * root's top by the status bar height. onCreate runs first: it hands the arguments to
 * onHandleArguments and reads the EXTRA_PADDING_STATUS_BAR flag. onCreateView later applies that
 * flag, and the binding it makes is released in onDestroyView.
 */
package com.mirazo.music.app.base;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mirazo.music.app.log.LogUtil;

/**
 * Base Fragment
 */

public abstract class BaseFragment extends com.mirazo.music.BaseFragment {

    public static final String TAG = LogUtil.getTag(BaseFragment.class);
    Unbinder unbinder;
    private FrameLayout rootLayout;

    private boolean hasPaddingStatusBar = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootLayout = new FrameLayout(getHostActivity());
        View contentView = inflater.inflate(getLayoutId(), container, false);
        LogUtil.debug(TAG,"onCreateView: "+getClass().getCanonicalName());
        // Binding targets the inflated content view, so @BindView ids are looked up inside the
        // subclass layout.
        unbinder = ButterKnife.bind(this, contentView);
        rootLayout.addView(contentView);
        // The flag is negated. With EXTRA_PADDING_STATUS_BAR true, isNeed is false and the top
        // padding becomes getStatusBarHeight(); with the default false, the padding is 0.
        setStatusBarPadding(!hasPaddingStatusBar);
        return rootLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            onHandleArguments(getArguments());
            hasPaddingStatusBar = getArguments().getBoolean("EXTRA_PADDING_STATUS_BAR",false);
        }
    }

    /**
     * Needs rootLayout, so call it only after onCreateView; on API level 19 and lower it does
     * nothing.
     */
    public void setStatusBarPadding(boolean isNeed) {
        if (Build.VERSION.SDK_INT > 19) {
            rootLayout.setPadding(0, (isNeed ? 0 : getStatusBarHeight()), 0, 0);
        }
    }

    protected abstract int getLayoutId();

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    protected void onHandleArguments(Bundle arguments) {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
