/*
 * Makes a toolbar navigation click act as a back press by calling handleBackPress().
 */
package com.mirazo.music.app.base;

public abstract class BackNavigationFragment extends BaseToolbarFragment {
    @Override
    protected void onNavigationClick() {
        handleBackPress();
    }
}
