/*
 * Gives the activity a way to show dialog fragments keyed by a tag made from an int id.
 * showFragment looks for a DialogFragment under String.valueOf(id); if none is found it asks
 * createFragment for one, lets prepareFragment adjust it, and adds it in a single transaction.
 * Subclasses supply both hooks, and both do nothing by default.
 */
package com.mirazo.music;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class FragmentHostActivity extends AppCompatActivity {
    // Fragments are tagged with their id; an already added one is removed and added again.
    public void showFragment(int id, Bundle bundle) {
        // Once the activity is finishing, nothing is looked up or committed.
        if(!this.isFinishing()) {
            try {
                FragmentManager manager = this.getSupportFragmentManager();
                // The cast throws ClassCastException if a fragment under this tag is not a
                // DialogFragment.
                DialogFragment fragment = (DialogFragment)manager.findFragmentByTag(String.valueOf(id));
                if(fragment != null) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    if(fragment.isAdded()) {
                        transaction.remove(fragment);
                    }

                    // This runs after the removal is queued and before the add, so the reused
                    // instance is adjusted before it is shown again.
                    this.prepareFragment(id, fragment, bundle);
                    transaction.add(fragment, String.valueOf(id));
                    transaction.commit();
                } else {
                    DialogFragment created = this.createFragment(id, bundle);
                    if(created != null) {
                        FragmentTransaction transaction = manager.beginTransaction();
                        if(created.isAdded()) {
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

    protected void prepareFragment(int id, DialogFragment fragment, Bundle bundle) {
    }

    /**
     * With this default, no id shows anything until a subclass returns a fragment.
     */
    protected DialogFragment createFragment(int id, Bundle bundle) {
        return null;
    }

    /**
     * The bundle passed to the hooks is null here.
     */
    public void showFragmentById(int id) {
        this.showFragment(id, null);
    }
}
