/*
 * Base activity that hosts two player controllers over the app layouts: a small controller
 * fragment in a fixed container and a full player fragment in the large-controller container.
 * onCreate inflates the subclass layout and keeps the content and main layouts. It shows the small
 * controller at once when the player service is already bound; otherwise onBinderCreated shows it
 * when a PlayerBinderEvent arrives. Showing or hiding the small controller also tells both layouts
 * to show or hide it, so the layouts and the fragment stay in step.
 */
package com.mirazo.music.app.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.mirazo.music.FragmentHostActivity;
import com.mirazo.music.R;
import com.mirazo.music.analytics.AnalyticsTracker;
import com.mirazo.music.app.PlayerFragment;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.layout.AppContentLayout;
import com.mirazo.music.layout.AppMainLayout;
import com.mirazo.music.player.LittleControllerFragment;
import com.mirazo.music.player.event.PlayerBinderEvent;
import com.mirazo.music.player.service.PlayerServiceHelper;
import com.mirazo.music.player2.PlaylistManager;
import com.mirazo.music.util.LayoutResizer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseMusicActivity extends FragmentHostActivity {

    public static final String TAG = LogUtil.getTag(BaseMusicActivity.class);
    /**
     * Both layouts are looked up in onCreate and stay null before it, so the controller and
     * snackbar methods must run after onCreate.
     */
    private AppContentLayout contentLayout;
    private AppMainLayout mainLayout;

    protected abstract int getLayoutId();

    public abstract void showMainFragment(int i);

    public void showLargeController() {
        LogUtil.debug(TAG, "showLargeController: ");
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Reuses the PlayerFragment already registered under its tag, so repeated calls show the
        // same instance instead of building a new one.
        Fragment fragment = fragmentManager.findFragmentByTag(PlayerFragment.TAG);
        if (fragment == null) {
            fragment = PlayerFragment.newInstance();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.buttom_in, R.anim.buttom_out);
        transaction.replace(R.id.app_large_controller, fragment, PlayerFragment.TAG);
        transaction.commit();

        // The screen is tracked by the fragment's simple class name, whether the fragment was
        // found or newly created.
        AnalyticsTracker.trackScreen(this, fragment.getClass().getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBinderCreated(PlayerBinderEvent event) {
        showMusicController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        contentLayout = findViewById(R.id.app_content_layout);
        mainLayout = findViewById(R.id.app_main_layout);
        new LayoutResizer(this).enable();

        // Covers a service bound before this activity was created; binding that happens later is
        // handled by onBinderCreated.
        if (PlayerServiceHelper.isBound()) {
            showMusicController();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void showMusicController(){

        // Without a current song nothing changes: neither layout nor the controller container is
        // touched.
        if (!PlaylistManager.hasCurrentSong()) {
            return;
        }

        contentLayout.showMusicController();
        mainLayout.showMusicController();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag check stops repeated calls, such as one from onCreate and one from
        // onBinderCreated, from adding a second LittleControllerFragment.
        if (fragmentManager.findFragmentByTag(LittleControllerFragment.TAG) == null) {
            Fragment fragment = LittleControllerFragment.newInstance(this, LittleControllerFragment.TAG);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.app_music_controller_container, fragment, LittleControllerFragment.TAG);
            transaction.commit();
        }
    }

    protected void hideMusicController() {
        contentLayout.hideMusicController();
        mainLayout.hideMusicController();
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Looks up by container id rather than by tag, so whatever fragment occupies the
        // controller container is removed.
        Fragment fragment = fragmentManager.findFragmentById(R.id.app_music_controller_container);
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    public void removeLargeController(){
        LogUtil.debug(TAG, "removeLargeController: ");
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(PlayerFragment.TAG);
        // Skipped when the player fragment is absent or not added, so a second call does nothing.
        if (fragment != null && fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.buttom_in, R.anim.buttom_out);
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    public void showSnackbar(String text) {
        TSnackbar snackbar;
        // The snackbar is anchored on the content layout and shown for the long duration, with
        // white text on the primary colour that may wrap to five lines.
        snackbar = TSnackbar.make(contentLayout, text, TSnackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public void showSnackbarRes(int resourceId) {
        showSnackbar(getString(resourceId));
    }
}
