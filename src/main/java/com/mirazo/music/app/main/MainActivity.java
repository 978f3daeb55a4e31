/*
 * Hosts the main screen and decides where the current song's player appears. Once a current song
 * exists, the bottom controller is shown, then either a floating overlay window or the in-app
 * player window, depending on the float window preference and overlay permission. EventBus events
 * from the player drive this flow. Three flags carry state across the permission detour.
 * waitingForOverlayPermission marks a pending system request that onResume checks. showBigWindow
 * keeps the isResume value for the retry. pendingLargeController lets the large controller open
 * only once a window is shown. Content screens stack in app_container on the back stack, and back
 * presses go first to the large controller, then to the top content fragment.
 */
package com.mirazo.music.app.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;

import com.mirazo.music.BaseFragment;
import com.mirazo.music.R;
import com.mirazo.music.analytics.AnalyticsTracker;
import com.mirazo.music.app.PlayerFragment;
import com.mirazo.music.app.session.AppSession;
import com.mirazo.music.app.floatwindow.FloatWindowSettings;
import com.mirazo.music.app.floatwindow.NotificationHelper;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.web.WebFragment;
import com.mirazo.music.dialog.MessageDialogFragment;
import com.mirazo.music.player.event.AppStatusEvent;
import com.mirazo.music.player.event.PlaybackStateEvent;
import com.mirazo.music.player.event.PlayerStartEvent;
import com.mirazo.music.player.event.WebViewEvent;
import com.mirazo.music.player.event.WindowBigEvent;
import com.mirazo.music.player.event.WindowSmallEvent;
import com.mirazo.music.player.event.YoutubeWebViewEvent;
import com.mirazo.music.player.permission.OverlayPermissionChecker;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player.service.PlayerServiceHelper;
import com.mirazo.music.player2.PlaylistManager;
import com.mirazo.music.preference.FloatWindowPreference;
import com.mirazo.music.setting.ServerSettingLoader;
import com.bravovio.deeplink.DeepLinkDispatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseMusicActivity {
    public static final String TAG = LogUtil.getTag(MainActivity.class);

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * 标记正在等待悬浮窗权限授权结果, 回到前台时再执行判断
     */
    private boolean waitingForOverlayPermission = false;
    /**
     * Holds the isResume argument from a showFloatWindow call that lacked permission, so the
     * dialog's decline path and onResume retry with the same value.
     */
    private boolean showBigWindow = false;
    /**
     * 窗口显示后需要继续调用父类的 showLargeController
     */
    private boolean pendingLargeController = false;

    public void setDrawerLocked(boolean lock) {
        drawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_UNLOCKED :
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void showLargeController() {
        // Set before trying, so the large controller opens only after a window is shown. A window
        // shown now opens it and clears the flag, so it opens here only beside a window already
        // shown. Without overlay permission the flag stays set, and the dialog's decline path or
        // onResume opens it later.
        pendingLargeController = true;
        if (tryShowPlayer(false) && pendingLargeController) {
            pendingLargeController = false;
            super.showLargeController();
        }
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Records whether a window was shown before calling stop() on the service binder, then shows
     * the player again only in that case. updateForegroundState(true) first turns the window flag,
     * the background setting and the notification back on.
     */
    public void refreshFloatWindow() {
        boolean show = AppSession.isFloatingShown();
        updateForegroundState(true);
        PlayerServiceHelper.getBinder().stop();

        if (show) {
            tryShowPlayer(false);
        }
    }

    /**
     * Returns true when a window is already up or was just shown. Returns false when there is no
     * current song or overlay permission is missing. Example: with the preference on and no
     * permission, the result is false and the permission dialog opens. With the preference off,
     * the result is true once a current song exists, because showPlayerWindow always succeeds.
     */
    private boolean tryShowPlayer(boolean isResume) {
        if (!PlaylistManager.hasCurrentSong()) { //判断当前是否有播放中的歌曲
            return false;
        }
        showMusicController(); //显示底部播放器

        // An already shown window leaves pendingLargeController set. That is why
        // showLargeController checks the flag itself after a true result.
        if (AppSession.isFloatingShown()) { // 是否已经显示小窗
            return true;
        }
        boolean success;
        if (FloatWindowPreference.getInstance().isFloatWindowEnabled()) {
            success = showFloatWindow(isResume);
        } else {
            success = showPlayerWindow(isResume);
        }
        return success;
    }

    /**
     * 弹出浮窗
     */
    private boolean showFloatWindow(boolean isResume) {
        boolean success = true;
        // 需要获取到权限
        if (OverlayPermissionChecker.getInstance().hasPermission(this)) {
            PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(PlayerFragment.TAG);
            // When the PlayerFragment is found and its isAdded() check passes, the window takes that
            // fragment's player height.
            if (playerFragment != null && playerFragment.isAdded()) {
                AppSession.showFloatWindow(MainActivity.this, isResume, true, playerFragment.getPlayerHeight());
            } else {
                AppSession.showFloatWindow(MainActivity.this, isResume);
            }
            // Opens the large controller that showLargeController deferred. The flag is cleared
            // first, so the check back in showLargeController does not open it a second time.
            if (pendingLargeController) {
                pendingLargeController = false;
                super.showLargeController();
            }
        } else {
            // Without permission no window is shown. The isResume value is stored for the retry,
            // and the dialog lets the user choose between requesting permission and falling back
            // to the in-app window.
            success = false;
            showBigWindow = isResume;
            showFragmentById(DIALOG_OVERLAY_PERMISSION);
        }
        return success;
    }

    /**
     * 弹出播放器窗口
     */
    private boolean showPlayerWindow(boolean isResume) {
        // Also serves as the fallback after the user declines overlay permission. It needs no
        // permission and always returns true.
        PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(PlayerFragment.TAG);
        if (playerFragment != null && playerFragment.isAdded()) {
            AppSession.showFloatWindow(this, isResume, true, playerFragment.getPlayerHeight());
        } else {
            AppSession.showFloatWindow(this, isResume);
        }
        if (pendingLargeController) {
            pendingLargeController = false;
            super.showLargeController();
        }
        return true;
    }

    /**
     * Sets the same value on three helpers together: onDestroy passes false and refreshFloatWindow
     * passes true.
     */
    private void updateForegroundState(boolean show) {
        AppSession.setFloatWindowVisible(show);
        FloatWindowSettings.setBackgroundEnabled(show);
        NotificationHelper.setNotificationVisible(show);
    }

    private void hideFloatWindow() {
        hideMusicController();
        AppSession.dismissFloatWindow();
    }

    private void stopPlayerService() {
        PlayerServiceHelper.getBinder().release();
    }

    /**
     * Dialog type codes handled in createFragment below; any other type falls through to the
     * parent's createFragment.
     */
    private static final int DIALOG_OVERLAY_PERMISSION = 0;
    private static final int DIALOG_GO_YOUTUBE = 1;

    @Override
    protected DialogFragment createFragment(int type, Bundle args) {
        DialogFragment fragment;
        MessageDialogFragment dialog;
        switch (type) {
            case DIALOG_GO_YOUTUBE:
                // The URL arrives in the args bundle under the key set by onNotifyYoutubeWebView.
                // It is held as a final local so the confirm listener can open it in a
                // WebFragment.
                final String url = args.getString("EXTRA_SHOW_WEB");
                dialog = new MessageDialogFragment();
                fragment = dialog;
                dialog.setMessage(getResources().getString(R.string.dialog_goto_youtube_msg, url));
                // Not cancelable, so the user must either open the page or resume playing.
                dialog.setCancelable(false);
                dialog.setConfirmButton(R.string.dialog_goto_youtube_confirm);
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        replaceContentFragment(WebFragment.newInstance(url), WebFragment.TAG);
                    }
                });
                dialog.setCancelButton(R.string.app_dialog_cancel);
                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        // Declining resumes playback through the binder, but only when getBinder
                        // returns one.
                        PlayerService.PlayerBinder controller = PlayerServiceHelper.getBinder();
                        if (controller != null) {
                            controller.resume();
                        }
                    }
                });
                break;

            case DIALOG_OVERLAY_PERMISSION:
                dialog = new MessageDialogFragment();
                fragment = dialog;
                dialog.setMessageRes(R.string.permission_float_window_message);
                dialog.setConfirmButton(R.string.dialog_permission_confirm);
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        // Turns the preference on and sets waitingForOverlayPermission before
                        // leaving for the system request. This lets onResume check the outcome
                        // when the user comes back.
                        FloatWindowPreference.getInstance().setFloatWindowEnabled(true);
                        waitingForOverlayPermission = true;
                        OverlayPermissionChecker.getInstance().requestPermission(MainActivity.this);
                    }
                });
                dialog.setCancelButton(R.string.dialog_permission_cancel);
                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        // Declining turns the float window off for later calls too, so
                        // tryShowPlayer goes straight to showPlayerWindow next time. showBigWindow
                        // supplies the isResume value saved when permission was missing.
                        FloatWindowPreference.getInstance().setFloatWindowEnabled(false);
                        showPlayerWindow(showBigWindow);
                    }
                });
                break;

            default:
                fragment = super.createFragment(type, args);
                break;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerServiceHelper.bind();

        // Registration here pairs with the unregister in onDestroy; without it the @Subscribe
        // methods below receive no events.
        EventBus.getDefault().register(this);

        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        setDrawerLocked(false);

        showMainFragment();
        // Each time the last content screen is popped, setDrawerLocked(true) is called, the
        // opposite of the false passed when a content screen is added.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setDrawerLocked(true);
                }
            }
        });
        ServerSettingLoader.fetchServerSetting();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so no player event reaches the activity while the window state is
        // switched off and the binder is released.
        EventBus.getDefault().unregister(this);
        updateForegroundState(false);
        stopPlayerService();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying this extra opens the large controller the same way a WindowBigEvent
        // would. Passing null is harmless because the handler never reads its event.
        if (intent.getBooleanExtra("EXTRA_SHOW_BIG_SCREEB", false)) {
            onNotifyWindowBig(null);
        }
    }

    @Override
    public void onBackPressed() {
        BaseFragment appContainer = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.app_container); //获取app_container里的Fragment
        // The large controller gets the first chance, then the top content fragment. Only if
        // neither takes the press does the drawer close or the default back run.
        if (interceptsBackPress((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.app_large_controller)) || interceptsBackPress(appContainer)) { //大播放器或者appContainer已处理返回键
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    private boolean interceptsBackPress(BaseFragment fragment) {
        // Null-safe. A fragment takes the back press only when isAdded() passes and it intercepts.
        return fragment != null && fragment.isAdded() && fragment.interceptBackPress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyCloseWindow(PlaybackStateEvent event) {
        hideFloatWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyPlayerStart(PlayerStartEvent event) {
        tryShowPlayer(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppStatusChanged(AppStatusEvent event) {
        // Status 0 reattaches the window and refreshes the notification. Status 1 hides the
        // overlay view, then calls updateFloatWindow with -1 when the player fragment is present,
        // or shows the small window otherwise. Any other value does nothing.
        switch (event.status) {
            case 0:
                AppSession.attachFloatWindow(this);
                NotificationHelper.refreshNotification();
                break;

            case 1:
                if (AppSession.isFloatingShown()) {
                    // 如果当前显示小窗,但是没有开启悬浮窗则弹出提示
                    if (!FloatWindowPreference.getInstance().isFloatWindowEnabled()) {
                        showSnackbarRes(R.string.permission_notify);
                    }
                }
                FloatWindowSettings.setWindowVisibility(false);
                Fragment playerFragment = getSupportFragmentManager().findFragmentByTag(PlayerFragment.TAG);
                if (playerFragment != null && playerFragment.isAdded()) {
                    AppSession.updateFloatWindow(this, -1);
                } else {
                    AppSession.showSmallWindow();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyWindowBig(WindowBigEvent event) {
        // Without a current song there is nothing to enlarge, so the event is ignored.
        if (PlaylistManager.getCurrentSong() != null) {
            showLargeController();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyWindowSmall(WindowSmallEvent event) {
        AppSession.showSmallWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyWebView(WebViewEvent event) {
        final String url = event.url;
        // Null or empty URLs are dropped; any other URL goes to the deep link dispatcher.
        if (!TextUtils.isEmpty(url)) {
            DeepLinkDispatcher.openLink(this, url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyYoutubeWebView(YoutubeWebViewEvent event) {
        final String url = event.url;
        if (!TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("EXTRA_SHOW_WEB", url);
            showFragment(DIALOG_GO_YOUTUBE, args);
        }
    }

    @Override
    public void showMainFragment(int i) {
        showMainFragment();
    }

    /**
     * Called when the large player shrinks: closes it and shows the player in its small window.
     */
    public void closeLargePlayer() {
        removeLargeController();
        AppSession.showSmallWindow();
    }

    /**
     * Reuses a MainFragment the manager already holds under its tag, so a recreated activity
     * doesn't build a second one. This replace is not added to the back stack, so back never pops
     * it.
     */
    private void showMainFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(MainFragment.TAG);
        if (fragment == null) {
            fragment = MainFragment.newInstance();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.main_container, fragment, MainFragment.TAG);
        transaction.commit();
    }

    /**
     * Adds the new fragment rather than replacing the old one, and hides the current top fragment
     * so it keeps its state. The step goes on the back stack, so back pops it with the reverse
     * animations.
     */
    public <T extends BaseFragment> void replaceContentFragment(Fragment fragment, String nextTag) {
        setDrawerLocked(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        transaction.add(R.id.app_container, fragment, nextTag);
        transaction.addToBackStack(null);
        Fragment siblingFragment = getSupportFragmentManager().findFragmentById(R.id.app_container);
        if (siblingFragment != null && siblingFragment.isAdded()) {
            transaction.hide(siblingFragment);
        }
        transaction.commit();
        // The screen name sent to analytics is the fragment's simple class name, for example
        // WebFragment.
        final String screenName = fragment.getClass().getSimpleName();
        AnalyticsTracker.trackScreen(this, screenName);
        LogUtil.debug(TAG, "replaceContentFragment: " + " = " + screenName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A web page's file chooser is started from this activity; its answer goes back to the page.
        Fragment web = getSupportFragmentManager().findFragmentByTag(WebFragment.TAG);
        if (web != null) {
            web.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once per request: the flag is cleared before the check, so a later resume without a
        // new request does nothing. If permission was granted, the player is retried with the
        // saved isResume value; otherwise the permission_notify message is shown.
        if (FloatWindowPreference.getInstance().isFloatWindowEnabled() && waitingForOverlayPermission) {
            waitingForOverlayPermission = false;
            if (OverlayPermissionChecker.getInstance().hasPermission(this)) {
                tryShowPlayer(showBigWindow);
            } else {
                showSnackbarRes(R.string.permission_notify);
            }
        }
    }
}
