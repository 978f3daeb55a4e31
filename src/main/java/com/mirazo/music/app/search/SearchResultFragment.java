package com.mirazo.music.app.search;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mirazo.music.BaseFragment;
import com.mirazo.music.R;
import com.mirazo.music.app.base.BackNavigationFragment;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.widget.EmptyLayout;

/**
 * Hosts one tab per entry of search_result_tabs, and every tab page is created for the same query.
 */
public class SearchResultFragment extends BaseFragment {

    public static final String TAG = LogUtil.getTag(SearchResultFragment.class);
    private SearchResultPagerAdapter pagerAdapter;

    @BindView(R.id.tab)
    TabLayout mTabLayout;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.empty_layout)
    EmptyLayout mEmptyLayout;

    private String query;

    /**
     * The query is stored under SEARCH_RESULT_QUERY_KEY and read back in onCreate(). A null query is
     * passed through unchanged to every page.
     */
    public static SearchResultFragment newInstance(String query) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SEARCH_RESULT_QUERY_KEY", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    // Reads the search query from the fragment arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the query stays null.
        if (getArguments() != null) {
            query = getArguments().getString("SEARCH_RESULT_QUERY_KEY");
        }
    }

    // Sets up the result tabs once the host activity exists.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.debug(TAG, "onActivityCreated: mQuery = " + query);
        // The query was read in onCreate(), which runs before this, so every page gets the same value.
        pagerAdapter = new SearchResultPagerAdapter(getChildFragmentManager(), getContext(), query);
        mTabLayout.setupWithViewPager(mViewPager, true);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps every page alive, so each one sees a new query. For example, on tab 0, tabs 1, 2
        // and 3 are created and start loading too.
        mViewPager.setOffscreenPageLimit(3);

    }

    // Releases the view bindings.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is set in onCreateView.
        unbinder.unbind();

    }

    private class SearchResultPagerAdapter extends FragmentPagerAdapter {

        private final String[] tabTitles;
        private String searchQuery;

        private SearchResultPagerAdapter(FragmentManager fm, Context context, String query) {
            super(fm);
            tabTitles = context.getResources().getStringArray(R.array.search_result_tabs);
            searchQuery = query;
        }

        // Creates the page fragment for the given tab.
        @Override
        public Fragment getItem(int position) {
            BackNavigationFragment fragment;
            switch (position) {
                case 0:
                    fragment = SearchResultSongsYoutubeFragment.newInstance(searchQuery);
                    break;
                case 1:
                    fragment = SearchAlbumFragment.newInstance(searchQuery);
                    break;
                case 2:
                    fragment = SearchSingerFragment.newInstance(searchQuery);
                    break;
                default:
                    fragment = SearchSongFragment.newInstance(searchQuery);
                    break;
            }
            return fragment;
        }

        // Number of tabs.
        @Override
        public int getCount() {
            // The tab count follows the string array, not the cases in the switch above.
            return tabTitles.length;
        }

        // Title of the given tab.
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
