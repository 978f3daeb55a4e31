/*
 * Supplies the tabs of a singer detail pager. The titles come from the singer_detail_tabs string
 * array, and that array's length sets the tab count. Every tab fragment is built with the same
 * singer id.
 */
package com.mirazo.music.app.singer.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mirazo.music.R;
import com.mirazo.music.app.singer.SingerAlbumsFragment;
import com.mirazo.music.app.singer.SingerSongsFragment;

public class SingerPagerAdapter extends FragmentPagerAdapter {
    private final String[] tabTitles;
    private int singerId;

    public SingerPagerAdapter(FragmentManager fm, Context context, int singerId) {
        super(fm);
        this.singerId = singerId;
        tabTitles = context.getResources().getStringArray(R.array.singer_detail_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 gives the songs list; every other position builds an albums fragment.
        return position == 0 ? SingerSongsFragment.newInstance(singerId)
                : SingerAlbumsFragment.newInstance(singerId);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position at or beyond the array length throws ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }
}
