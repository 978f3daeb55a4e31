/*
 * Hosts the three favorites lists (songs, albums, playlists) as pages of a ViewPager, with a
 * TabLayout above it for switching. onActivityCreated sets up the toolbar and title, then builds
 * the pager adapter on the child fragment manager and connects it to the tabs. The number of pages
 * and their tab titles both come from the favorite_tabs string array, and getItem maps each
 * position to one of the list fragments.
 */
package com.mirazo.music.app.favorite;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.mirazo.music.R;
import com.mirazo.music.app.base.BackNavigationFragment;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.widget.EmptyLayout;

public class FavoriteFragment extends BackNavigationFragment {

    public static final String TAG = LogUtil.getTag(FavoriteFragment.class);

    @BindView(R.id.tab)
    TabLayout mTabLayout;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.empty_layout)
    EmptyLayout mEmptyLayout;

    /**
     * The only argument stored is EXTRA_PADDING_STATUS_BAR set to true.
     */
    public static FavoriteFragment newInstance() {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_PADDING_STATUS_BAR", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupToolbar();
        setToolbarTitleRes(R.string.favorite);

        // The child fragment manager makes the page fragments children of this fragment, so they
        // are kept and restored together with it.
        FavoritePagerAdapter adapter = new FavoritePagerAdapter(getChildFragmentManager(), getContext());
        // The true argument makes the tabs refresh whenever the pager's adapter changes, so
        // setting the adapter on the next line still fills in the tabs.
        mTabLayout.setupWithViewPager(mViewPager, true);
        mViewPager.setAdapter(adapter);
    }

    private class FavoritePagerAdapter extends FragmentPagerAdapter {
        /**
         * The array length sets the page count, so it should have exactly three entries. With
         * four, position 3 would fall to the else branch and show a second playlist page.
         */
        private final String[] tabTitles;

        private FavoritePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            tabTitles = context.getResources().getStringArray(R.array.favorite_tabs);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // tab order: songs, albums, playlists
            if (position == 0) {
                // FragmentPagerAdapter only calls getItem when it holds no fragment for that
                // position, so building a new instance here does not replace a page that already
                // exists.
                return new FavoriteSongFragment();
            } else if (position == 1) {
                return new FavoriteAlbumFragment();
            } else {
                return new FavoritePlaylistFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position is used directly as an array index, which stays in range because getCount
            // returns the same array's length.
            return tabTitles[position];
        }
    }
}
