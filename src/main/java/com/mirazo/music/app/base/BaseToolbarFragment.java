/*
 * Finds the view with id toolbar once the view exists and offers setupToolbar. setupToolbar
 * installs it through setToolbar, turns on the up button and routes navigation clicks to the
 * abstract onNavigationClick. The lifecycle overrides only add debug logs under getLogTag().
 * setupToolbar and the title setters read toolbar, so they belong after onViewCreated, for example
 * in onActivityCreated.
 */
package com.mirazo.music.app.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mirazo.music.R;
import com.mirazo.music.app.log.LogUtil;

public abstract class BaseToolbarFragment extends BaseFragment {

    protected Toolbar toolbar;

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(getLogTag(),"onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(getLogTag(),"onPause: ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // toolbar stays null when the layout has no such id, and setupToolbar then throws.
        toolbar = view.findViewById(R.id.toolbar);
        LogUtil.debug(getLogTag(), "onViewCreated: ");
    }

    protected void setupToolbar() {
        if (toolbar == null) {
            throw new IllegalStateException("Layout is required to include a Toolbar with id '" + "toolbar" + "'");
        }

        setToolbar(toolbar);
        getHostActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick();
            }
        });
    }

    protected abstract void onNavigationClick();

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(getLogTag(),"onDestroy: ");
    }

    /**
     * Throws a NullPointerException if toolbar is null, as when called before onViewCreated or
     * when the layout has no toolbar.
     */
    protected void setToolbarTitle(String titleStr) {
        toolbar.setTitle(titleStr);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.debug(getLogTag(),"onActivityCreated: ");
    }

    protected void setToolbarTitleRes(int titleRes) {
        toolbar.setTitle(titleRes);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug(getLogTag(),"onDestroyView: ");
    }
}
