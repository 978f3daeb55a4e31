package com.mirazo.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.mirazo.music.app.main.BaseMusicActivity;

/**
 * Keeps the host activity it is attached to and gives subclasses init, attach, stop and detach
 * hooks.
 */
public class BaseFragment extends Fragment {
    /**
     * Set only in onAttach(Activity) and never cleared here; it is null before the first attach, so host
     * helpers throw NullPointerException then.
     */
    private Activity hostActivity;

    @Override
    public void onResume() {
        super.onResume();
    }

    protected DialogFragment createFragment(int id, Bundle bundle) {
        return null;
    }

    /**
     * Throws ClassCastException if the host is not an AppCompatActivity.
     */
    protected AppCompatActivity getHostActivity() {
        return (AppCompatActivity)this.hostActivity;
    }

    /**
     * Class.cast throws ClassCastException when the host is not of the requested type.
     */
    protected <T> T castHostActivity(Class<T> clazz) {
        return clazz.cast(this.hostActivity);
    }

    public android.support.v7.app.ActionBar getHostActionBar() {
        return this.getHostActivity().getSupportActionBar();
    }

    @Override
    public void onDetach() {
        // The subclass hook runs before the superclass handling.
        this.onFragmentDetach();
        super.onDetach();
    }

    protected void prepareFragment(int id, DialogFragment fragment, Bundle bundle) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onAttachHost so the hook can already use the host helpers.
        this.hostActivity = activity;
        this.onAttachHost(this.hostActivity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void setToolbar(Toolbar toolbar) {
        this.getHostActivity().setSupportActionBar(toolbar);
    }

    /**
     * Works only when the host is a BaseMusicActivity.
     */
    public void showMainFragment(int id) {
        this.castHostActivity(BaseMusicActivity.class).showMainFragment(id);
    }

    /**
     * Shows a string resource in the host's snackbar; works only when the host is a BaseMusicActivity.
     */
    public void showMessage(int resId) {
        this.castHostActivity(BaseMusicActivity.class).showSnackbarRes(resId);
    }

    /**
     * Not null-safe, unlike unregisterBus; register and unregister must be given the same bus
     * instance.
     */
    public void registerBus(org.greenrobot.eventbus.EventBus bus) {
        bus.register(this);
    }

    public boolean interceptBackPress() {
        return false;
    }

    public void handleBackPress() {
        this.getHostActivity().onBackPressed();
    }

    protected void onFragmentInit() {
    }

    protected void onFragmentDetach() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Fragments are tagged with their id; an already added one is removed and added again.
    public void showFragment(int id, Bundle bundle) {
        // Nothing is done unless this fragment is added.
        if (this.isAdded()) {
            try {
                FragmentManager manager = getHostActivity().getSupportFragmentManager();
                DialogFragment fragment = (DialogFragment)manager.findFragmentByTag(String.valueOf(id));
                if (fragment != null) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    if (fragment.isAdded()) {
                        transaction.remove(fragment);
                    }

                    this.prepareFragment(id, fragment, bundle);
                    transaction.add(fragment, String.valueOf(id));
                    transaction.commit();
                } else {
                    DialogFragment created = this.createFragment(id, bundle);
                    if (created != null) {
                        FragmentTransaction transaction = manager.beginTransaction();
                        if (created.isAdded()) {
                            transaction.remove(created);
                        }

                        this.prepareFragment(id, created, bundle);
                        transaction.add(created, String.valueOf(id));
                        transaction.commit();
                    }
                }
            } catch (IllegalStateException ignored) {
                ;
            }

        }
    }

    protected void onAttachHost(Context context) {
    }

    public void unregisterBus(org.greenrobot.eventbus.EventBus bus) {
        if(bus != null) {
            bus.unregister(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void onFragmentStop(Context context) {
    }

    public void showFragmentById(int id) {
        this.showFragment(id, null);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after the superclass handling, so the hook sees a fully restored state.
        this.onFragmentInit();
    }

    public void removeFragment(int id) {
        try {
            DialogFragment fragment = (DialogFragment)this.getHostActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
            // Only a found fragment that is added is acted on; an unknown id does nothing.
            if((fragment != null) && fragment.isAdded()) {
                fragment.dismiss();
            }
        } catch (IllegalStateException ignored) {
            ;
        }

    }

    /**
     * Pair with unregisterDefaultBus; both use EventBus.getDefault().
     */
    public void registerDefaultBus() {
        this.registerBus(org.greenrobot.eventbus.EventBus.getDefault());
    }

    public void unregisterDefaultBus() {
        this.unregisterBus(org.greenrobot.eventbus.EventBus.getDefault());
    }

    @Override
    public void onStop() {
        try {
            // An IllegalArgumentException from the hook is swallowed so super.onStop() still runs.
            this.onFragmentStop(this.hostActivity);
        } catch (IllegalArgumentException ignored) {
            ;
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
