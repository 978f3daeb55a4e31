package com.mirazo.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.s;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;

import com.mirazo.music.app.main.BaseMusicActivity;

/**
 * Keeps the host activity it is attached to and gives subclasses init, attach, reattach and detach
 * hooks.
 */
public class BaseFragment extends Fragment {
    /**
     * Set only in a(Activity) and never cleared here; it is null before the first attach, so host
     * helpers throw NullPointerException then.
     */
    private Activity hostActivity;

    @Override
    public void B() {
        super.B();
    }

    protected h createFragment(int i, Bundle bundle) {
        return null;
    }

    /**
     * Throws ClassCastException if the host is not an e.
     */
    protected e getHostActivity() {
        return (e)this.hostActivity;
    }

    /**
     * Class.cast throws ClassCastException when the host is not of the requested type.
     */
    protected <T> T castHostActivity(Class<T> clazz) {
        return clazz.cast(this.hostActivity);
    }

    public android.support.v7.app.a_2 getHostActionBar() {
        return this.getHostActivity().g();
    }

    @Override
    public void a() {
        // The subclass hook runs before the superclass handling.
        this.onFragmentDetach();
        super.a();
    }

    protected void prepareFragment(int i, h fragment, Bundle bundle) {
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        // Stored before onAttachHost so the hook can already use the host helpers.
        this.hostActivity = activity;
        this.onAttachHost(this.hostActivity);
    }

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
    }

    public void setToolbar(Toolbar toolbar) {
        this.getHostActivity().a(toolbar);
    }

    /**
     * Works only when the host is a BaseMusicActivity.
     */
    public void showMainFragment(int i) {
        this.castHostActivity(BaseMusicActivity.class).showMainFragment(i);
    }

    /**
     * Not null-safe, unlike unregisterBus; register and unregister must be given the same bus
     * instance.
     */
    public void registerBus(org.greenrobot.eventbus.c c) {
        c.a(this);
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
    public void b() {
        super.b();
    }

    // Fragments are tagged with their id; an already added one is removed and added again.
    public void showFragment(int i, Bundle bundle) {
        // Nothing is done unless this fragment's w() is true.
        if (this.w()) {
            try {
                m manager = getHostActivity().f();
                h fragment = (h)manager.a(String.valueOf(i));
                if (fragment != null) {
                    s transaction = manager.a();
                    if (fragment.w()) {
                        transaction.a(fragment);
                    }

                    this.prepareFragment(i, fragment, bundle);
                    transaction.a(fragment, String.valueOf(i));
                    transaction.d();
                } else {
                    h created = this.createFragment(i, bundle);
                    if (created != null) {
                        s transaction = manager.a();
                        if (created.w()) {
                            transaction.a(created);
                        }

                        this.prepareFragment(i, created, bundle);
                        transaction.a(created, String.valueOf(i));
                        transaction.d();
                    }
                }
            } catch (IllegalStateException ignored) {
                ;
            }

        }
    }

    protected void onAttachHost(Context context) {
    }

    public void unregisterBus(org.greenrobot.eventbus.c c) {
        if(c != null) {
            c.b(this);
        }

    }

    @Override
    public void c() {
        super.c();
    }

    protected void onReattachHost(Context context) {
    }

    public void showFragmentById(int i) {
        this.showFragment(i, null);
    }

    @Override
    public void d(Bundle bundle) {
        super.d(bundle);
        // Runs after the superclass handling, so the hook sees a fully restored state.
        this.onFragmentInit();
    }

    public void removeFragment(int i) {
        try {
            h fragment = (h)this.getHostActivity().f().a(String.valueOf(i));
            // Only a found fragment whose w() is true is acted on; an unknown id does nothing.
            if((fragment != null) && fragment.w()) {
                fragment.e();
            }
        } catch (IllegalStateException ignored) {
            ;
        }

    }

    /**
     * Pair with unregisterDefaultBus; both use the bus returned by c.a().
     */
    public void registerDefaultBus() {
        this.registerBus(org.greenrobot.eventbus.c.a());
    }

    public void unregisterDefaultBus() {
        this.unregisterBus(org.greenrobot.eventbus.c.a());
    }

    @Override
    public void i() {
        try {
            // An IllegalArgumentException from the hook is swallowed so super.i() still runs.
            this.onReattachHost(this.hostActivity);
        } catch (IllegalArgumentException ignored) {
            ;
        }

        super.i();
    }

    @Override
    public void k() {
        super.k();
    }
}
