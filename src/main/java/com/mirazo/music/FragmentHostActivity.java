package com.mirazo.music;

import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.s;
import android.support.v7.app.e;

public class FragmentHostActivity extends e {
    // Fragments are tagged with their id; an already added one is removed and added again.
    public void showFragment(int i, Bundle bundle) {
        // Once the activity is finishing, no transaction is started.
        if(!this.isFinishing()) {
            try {
                m manager = this.f();
                // The tag is the decimal id, e.g. id 5 gives tag "5"; lookup and add must use the
                // same String.valueOf form.
                h fragment = (h)manager.a(String.valueOf(i));
                if(fragment != null) {
                    s transaction = manager.a();
                    if(fragment.w()) {
                        transaction.a(fragment);
                    }

                    // The hook runs before the fragment is added again, so it can change the
                    // fragment first.
                    this.prepareFragment(i, fragment, bundle);
                    transaction.a(fragment, String.valueOf(i));
                    transaction.d();
                } else {
                    h created = this.createFragment(i, bundle);
                    if(created != null) {
                        s transaction = manager.a();
                        if(created.w()) {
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

    protected void prepareFragment(int i, h fragment, Bundle bundle) {
    }

    /**
     * Returning null means an id with no existing fragment is ignored; subclasses override this to
     * support new ids.
     */
    protected h createFragment(int i, Bundle bundle) {
        return null;
    }

    /**
     * Hooks get a null bundle here and must accept it.
     */
    public void showFragmentById(int i) {
        this.showFragment(i, null);
    }
}
