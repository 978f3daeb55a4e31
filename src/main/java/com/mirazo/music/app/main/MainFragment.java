/*
 * Home screen fragment that shows a homepage list from HomepageApi, wires the navigation drawer of
 * its MainActivity host, keeps a drawer switch in step with the float-window preference, and
 * offers app updates. Requests are given this fragment's own EventBus, created once in onAttach
 * and registered until onDetach, and their results return as events handled on the main thread.
 * Homepage pages fill the adapter, version info opens dialog 5, a Boolean shows the no-update
 * message, and a RequestError reaches both error handlers. onViewCreated gathers the drawer
 * references that onActivityCreated then uses to set up the toolbar, the list, the first homepage
 * load and an update check.
 */
package com.mirazo.music.app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.mirazo.music.R;
import com.mirazo.music.app.App;
import com.mirazo.music.app.base.BaseFragment;
import com.mirazo.music.app.favorite.FavoriteFragment;
import com.mirazo.music.app.history.HistoryFragment;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.main.api.HomepageApi;
import com.mirazo.music.app.main.home.HomepageAdapter;
import com.mirazo.music.app.main.model.ApiHomepageResult;
import com.mirazo.music.app.search.SearchFragment;
import com.mirazo.music.app.session.AppSession;
import com.mirazo.music.app.widget.EmptyLayout;
import com.mirazo.music.broadcast.IntentActions;
import com.mirazo.music.dialog.MessageDialogFragment;
import com.mirazo.music.preference.FloatWindowPreference;
import com.mirazo.music.update.UpdateChecker;
import com.mirazo.music.update.model.GetVersionInfoResult;
import com.mirazo.music.update.prefs.UpdatePrefs;
import com.bravovio.BuildConfig;
import com.bravovio.deeplink.DeepLinkDispatcher;
import com.bravovio.web.RequestError;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener {
    public static final String TAG = LogUtil.getTag(MainFragment.class);
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.rv_list) RecyclerView mRecyclerView;
    @BindView(R.id.swipeLayout) SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.empty_layout) EmptyLayout mEmptyLayout;
    /**
     * Static, so every MainFragment shares this one UpdatePrefs instance, which stores the
     * versionCode the user chose to ignore.
     */
    private static UpdatePrefs updatePrefs = UpdatePrefs.getInstance();
    /**
     * Stays null until initSwitch runs in onViewCreated; refreshSwitch checks for that.
     */
    private SwitchCompat navSwitch;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private boolean menuInflated;
    private EventBus eventBus;
    /**
     * Null until the first ApiHomepageResult arrives, so the adapter is created with a null list
     * in onActivityCreated.
     */
    private List<ApiHomepageResult.ApiHomePage> homePages;
    private HomepageAdapter homeAdapter;
    /**
     * Set only by onGettingVersionInfo; createFragment builds dialog 5 from it and builds nothing
     * while it or its version info is null.
     */
    private GetVersionInfoResult versionInfo;

    /**
     * The switch lives in the action view of the nav_switch menu item, and its click is routed to
     * onSwitchClick instead of changing the preference directly.
     */
    private void initSwitch(NavigationView nav) {
        MenuItem menuItem = nav.getMenu().findItem(R.id.nav_switch);
        View actionView = menuItem.getActionView();
        navSwitch = actionView.findViewById(R.id.switcher);
        refreshSwitch();
        navSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchClick();
            }
        });
    }

    public static MainFragment newInstance (){
        Bundle args = new Bundle ( );
        MainFragment fragment = new MainFragment ( );
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The first refreshSwitch undoes the visual toggle the tap just made, so the switch shows the
     * stored preference. Example: preference false, the tap checks the switch, and refreshSwitch
     * unchecks it; with no player running, toggleSetting then stores true and prefChangeListener
     * checks it again. With the player running, the preference is left alone and the id 4 dialog
     * asks first.
     */
    private void onSwitchClick() {
        refreshSwitch();
        if (AppSession.isPlayerRunning()) {
            showFragmentById(4);
        } else {
            toggleSetting();
        }
    }

    /**
     * Flips the stored float-window flag; this method does not touch the switch itself.
     */
    private void toggleSetting() {
        FloatWindowPreference preference = FloatWindowPreference.getInstance();
        preference.setFloatWindowEnabled(!preference.isFloatWindowEnabled());
    }

    private void refreshSwitch() {
        if (navSwitch != null) {
            navSwitch.setChecked(FloatWindowPreference.getInstance().isFloatWindowEnabled());
        }
    }

    private void setupVersionText(NavigationView nav) {
        MenuItem checkUpdate = nav.getMenu().findItem(R.id.nav_check_update);
        View actionView = checkUpdate.getActionView();

        TextView versionText = actionView.findViewById(R.id.tv_version);
        // Shows the build's VERSION_NAME through the version_content format string inside the
        // check-update item.
        versionText.setText(getResources().getString(R.string.version_content, BuildConfig.VERSION_NAME));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNetworkError(RequestError error) {
        // Only service code 1032 shows a message; every other code is ignored by this handler.
        switch (error.serviceCode) {
            case 1032:
                showMessage(R.string.network_error);
        }
    }

    @Override
    protected DialogFragment createFragment(int id, Bundle arguments) {
        MessageDialogFragment dialog = null;
        switch (id) {
            case 4:
                dialog = new MessageDialogFragment();
                dialog.setMessageRes(R.string.permission_reset_player);
                dialog.setConfirmButton(R.string.app_dialog_confirm);
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {

                    // Confirm closes the dialog, flips the float-window setting, then has
                    // MainActivity refresh its float window.
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        toggleSetting();
                        MainActivity activity = castHostActivity(MainActivity.class);
                        activity.refreshFloatWindow();
                    }
                });
                dialog.setCancelButton(R.string.app_dialog_cancel);
                dialog.setCancelListener(new DialogInterface.OnClickListener() {

                    // Cancel only closes the dialog and leaves the setting unchanged.
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                });
                break;
            case 5:
                // Update info that never arrived, or that has no version info, yields no dialog.
                if(versionInfo == null)
                    return null;
                if (versionInfo.getVersionInfo() == null)
                    return null;
                    dialog = new MessageDialogFragment();
                    // The message is the version, a blank line, then the what's-new text.
                    dialog.setMessage(versionInfo.getVersionInfo().version + "\n\n" + versionInfo.getVersionInfo().whatIsNew);
                    dialog.setConfirmButton(R.string.update);
                    dialog.setCancelButton(R.string.no);

                    dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateChecker.openUpdatePage(getContext());
                        }
                    });
                    dialog.setCancelListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining a release flagged forceUpdate broadcasts
                            // WINDOW_CLOSE_ACTION. Otherwise declining only closes the dialog.
                            if (versionInfo.getVersionInfo().forceUpdate) {
                                Intent intent = new Intent(IntentActions.WINDOW_CLOSE_ACTION);
                                App.getInstance().sendBroadcast(intent);
                            }
                        }
                    });

                // Mandatory updates get no "don't show again" box, so their versionCode is never
                // passed to setIgnoreVersionCode from here.
                if (!versionInfo.getVersionInfo().forceNotify) {
                    // set "don't show again" check box
                    dialog.setNeutralButton(R.string.no_notify_any_more, true);
                    dialog.setNeutralListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updatePrefs.setIgnoreVersionCode(versionInfo.getVersionInfo().versionCode);
                        }
                    });
                }
                break;
            default:
                return super.createFragment(id, arguments);
        }
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The bus is created only once per fragment instance, so a detach and re-attach registers
        // the same bus that earlier requests were given.
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        registerBus(eventBus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        LogUtil.debug(TAG, "onCreate: ");
        // prefChangeListener is a field initializer, so it already exists here although it is
        // declared further down; onDestroy unregisters it.
        FloatWindowPreference.getInstance().registerListener(prefChangeListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu into this fragment's own toolbar each time its menu is made, not into
        // the menu of another screen's toolbar, and not twice into the same one.
        if (menu == mToolbar.getMenu() && menu.findItem(R.id.action_search) == null) {
            inflater.inflate(R.menu.main, menu);
            menuInflated = true;
        }
        LogUtil.debug(TAG, "onCreateOptionsMenu: ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The navigation view and drawer belong to the host activity, not to this fragment's
        // layout, and onActivityCreated needs both to be set here first.
        navigationView =castHostActivity(MainActivity.class).getNavigationView();
        drawerLayout = castHostActivity(MainActivity.class).getDrawerLayout();
        initSwitch(navigationView);
        setupVersionText(navigationView);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Content-replacing and link items fall through to close the drawer and return true;
        // nav_switch returns false early and leaves the drawer open.
        int id = menuItem.getItemId();
        //替换fragment
        if (id == R.id.nav_history) {
            castHostActivity(MainActivity.class).replaceContentFragment(HistoryFragment.newInstance(), HistoryFragment.TAG);
        } else if (id == R.id.nav_favorite) {
            castHostActivity(MainActivity.class).replaceContentFragment(FavoriteFragment.newInstance(), FavoriteFragment.TAG);
        }

        //打开链接
        else if (id == R.id.nav_feedback) {
            DeepLinkDispatcher.openLink(getContext(), getString(R.string.feed_back_url));
        } else if (id == R.id.nav_about) {
            DeepLinkDispatcher.openLink(getContext(), getString(R.string.about_url));
        }
        else if (id == R.id.nav_switch) {
            onSwitchClick();
            return false;
        } else if (id == R.id.nav_check_update) {
            // The manual check passes true and posts its outcome to this fragment's bus, while the
            // loading message is shown at once.
            UpdateChecker.checkUpdate(getContext(),eventBus,true);
            showMessage(R.string.nav_check_update_loading);
        }
        //關閉 drawer
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_search:
                castHostActivity(MainActivity.class).replaceContentFragment(SearchFragment.newInstance(), SearchFragment.TAG);
                break;
        }
        // The search case still falls through to the base class, whose result is returned.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate.
        FloatWindowPreference.getInstance().unregisterListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        castHostActivity(MainActivity.class).setDrawerLocked(true);
        setToolbar(mToolbar);
        getHostActionBar().setDisplayShowTitleEnabled(false);

        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                getHostActivity(), drawerLayout, mToolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // The toggle draws the drawer icon in this fragment's toolbar, and syncState matches the
        // icon to the drawer's current state.
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // From here on, drawer item taps reach onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        homeAdapter = new HomepageAdapter(getContext(), homePages);
        homeAdapter.setOnItemClickListener(new HomepageAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(ApiHomepageResult.ApiHomePage.ApiHomePageItem data) {
                LogUtil.debug(TAG, "onHomeButtonsClick: " + data.toString());
                // Each homepage item opens its clickUrl through the deep-link dispatcher.
                DeepLinkDispatcher.openLink(getContext(), data.clickUrl);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(homeAdapter);

        //重試點击事件監聽
        mEmptyLayout.setOnRetryClickListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Clears the list and shows the spinner before the reload, so old pages are not
                // shown during it; getApiHomepageResult stops the spinner, as does onRequestError
                // for code 10.
                mEmptyLayout.setEmptyType(4);
                homeAdapter.setNewData(null);
                mSwipeLayout.setRefreshing(true);
                HomepageApi.requestRefreshedHomepage(eventBus);
            }
        });

        //手動下拉刷新事件監聽
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reload steps as the retry listener above.
                mEmptyLayout.setEmptyType(4);
                homeAdapter.setNewData(null);
                mSwipeLayout.setRefreshing(true);
                HomepageApi.requestRefreshedHomepage(eventBus);
            }
        });
        // The first load uses requestHomepage, not requestRefreshedHomepage. The update check passes
        // false here and true for the drawer's manual check.
        mSwipeLayout.setRefreshing(true);
        HomepageApi.requestHomepage(eventBus);
        UpdateChecker.checkUpdate(getContext(),eventBus,false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getApiHomepageResult(ApiHomepageResult page) {
        // The spinner stops and the new pages replace the adapter data, with homePages keeping a
        // reference to them.
        LogUtil.debug(TAG, "getApiHomepageResult: " + page.toString());
        mSwipeLayout.setRefreshing(false);
        mEmptyLayout.setEmptyType(4);
        homePages = page.pages;
        homeAdapter.setNewData(homePages);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with registerBus in onAttach; the bus object itself is kept for the next attach.
        unregisterBus(eventBus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGettingVersionInfo(GetVersionInfoResult info) {
        // Stores the info before showing dialog 5, because createFragment reads it to build that
        // dialog.
        versionInfo =info;
        showFragmentById(5);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGettingVersionNoNeedToUpdate(Boolean noNeedToUpdate) {
        // The Boolean value is never read: any Boolean posted on this bus shows the no-update
        // message.
        showMessage(R.string.no_need_update);
    }

    /**
     * Any change reported to this listener re-syncs the switch, whatever the key.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            refreshSwitch();
        }
    };

    /**
     * * 返回請求失敗
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestError error) {
        // Every RequestError reaches both this method and showNetworkError(...). Here only code 10
        // shows empty type 1 and stops the spinner.
        LogUtil.debug(TAG, "onRequestError: error = " + error.toString());
        if (error.serviceCode == 10) {
            mEmptyLayout.setEmptyType(1);
            mSwipeLayout.setRefreshing(false);
        }
    }

}
