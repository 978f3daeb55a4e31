/*
 * Drives the search screen: a SearchView expanded in the toolbar, a suggestion list, and a child
 * container that shows either the search history or the search results. Typing non-empty text asks
 * SearchRepository for autocompletions, which return on the default EventBus and are shown only if
 * they still match the current text; clearing the text brings back the history. Submitting,
 * tapping a suggestion or receiving a SearchTextEvent all go through performSearch, which saves
 * history, swaps in the result fragment and posts a SearchQueryEvent. The fragment listens on the
 * default bus from onAttach to onDetach, and collapsing the search view leaves the screen through
 * back navigation.
 */
package com.mirazo.music.app.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.mirazo.music.R;
import com.mirazo.music.app.base.BackNavigationFragment;
import com.mirazo.music.app.log.KeyboardUtils;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.search.event.SearchQueryEvent;
import com.mirazo.music.app.search.event.SearchTextEvent;
import com.mirazo.music.app.search.history.SearchRepository;
import com.mirazo.music.app.search.model.ApiSearchAutoComplementedResult;
import com.mirazo.music.db.entity.SearchHistory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends BackNavigationFragment {
    public static final String TAG = LogUtil.getTag(SearchFragment.class);

    /**
     * Word passed in through newInstanceWithWord; it is submitted once the menu is built.
     */
    private String searchWord;
    private SearchView searchView;
    /**
     * Keeps the menu and its listeners from being set up twice if onCreateOptionsMenu runs again.
     */
    private boolean menuInflated;
    /**
     * Last word sent to performSearch; text changes equal to it do not trigger an autocomplete
     * request.
     */
    private String lastSearchedWord;
    /**
     * Starts as "" so the equals call in the autocomplete handler never runs on null.
     */
    private String newText = "";
    /**
     * Only set by keyboard submit; autocomplete replies for this word are ignored.
     */
    private String submittedText;
    private SearchSuggestionAdapter suggestionAdapter;
    /**
     * Main-thread handler used to defer hiding the keyboard.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.recycler) RecyclerView mRecyclerView;

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_PADDING_STATUS_BAR", true);
        fragment.setArguments(args);

        args.putBoolean("EXTRA_PADDING_STATUS_BAR", true);
        return fragment;
    }

    /**
     * The word is read back in onHandleArguments under the same key.
     */
    public static SearchFragment newInstanceWithWord(String searchWord) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("SEARCH_ACTION_WORD_KEY", searchWord);
        args.putBoolean("EXTRA_PADDING_STATUS_BAR", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach.
        registerDefaultBus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflating again would add a second search item and replace the SearchView reference.
        if (!menuInflated) {
            menuInflated = true;

            inflater.inflate(R.menu.menu_search, menu);

            LogUtil.debug(TAG, "onCreateOptionsMenu: ");
            searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // 查询
                    LogUtil.debug(TAG, "onQueryTextSubmit: query = " + query);
                    // performSearch runs before submittedText is updated. Returning false lets the
                    // SearchView also do its default submit handling.
                    performSearch(query);
                    submittedText = query;
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    LogUtil.debug(TAG, "onQueryTextChange: newText = " + newText);
                    SearchFragment.this.newText = newText;
                    // 显示搜索建议词 和 历史搜索
                    if (!newText.equals(lastSearchedWord)) {
                        if (!TextUtils.isEmpty(newText)) {
                            // The reply arrives in getApiSearchAutoComplementedResult on the
                            // default bus.
                            SearchRepository.searchAutoComplete(EventBus.getDefault(), newText);
                        } else if (isResumed()) {
                            // The text listener can fire while the bound views are absent, and
                            // when the screen is closed the toolbar collapses the view and clears
                            // its text after this fragment has stopped.
                            if (mRecyclerView != null) {
                                mRecyclerView.setVisibility(View.INVISIBLE);
                            }
                            showHistoryFragment();
                        }
                    }

                    return false;
                }
            });
            searchView.setQueryHint(getString(R.string.search_hint));
            MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.menu_search), new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                    return true;
                }
            });

            // 展开搜索栏
            MenuItem item = menu.findItem(R.id.menu_search);
            // Opens the search field at once so the user can type without tapping the icon.
            item.expandActionView();

            if (!TextUtils.isEmpty(searchWord)) {
                // Passing true submits the query, so it goes through onQueryTextSubmit and
                // performSearch.
                searchView.setQuery(searchWord, true);
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void onHandleArguments(Bundle arguments) {
        // Null when the fragment was built with newInstance, and the isEmpty check before setQuery
        // covers that.
        searchWord = arguments.getString("SEARCH_ACTION_WORD_KEY");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupToolbar();
        setToolbarTitleRes(R.string.search);

        // History is the first content shown in the container.
        showHistoryFragment();

        suggestionAdapter = new SearchSuggestionAdapter();
        // A suggestion tap searches directly without updating submittedText.
        suggestionAdapter.setOnSuggestionClickListener(new OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(String searchWord, View v, int position) {
                performSearch(searchWord);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(suggestionAdapter);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.debug(TAG, "onHiddenChanged: " + hidden);
        // Runs on both hide and show; posting defers the keyboard call until the current
        // main-thread work is done.
        if (getHostActivity() != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(getHostActivity());
                }
            });
        }
    }

    /**
     * 历史搜索列表
     */
    private void showHistoryFragment() {
        // The history fragment is looked up by tag so an existing one is reused. If it is not
        // added, replace swaps out whatever is in the container, such as the result fragment; if
        // it is, the transaction only shows it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        SearchHistoryFragment fragment = (SearchHistoryFragment) getChildFragmentManager().findFragmentByTag(SearchHistoryFragment.TAG);
        if (fragment == null) {
            fragment = new SearchHistoryFragment();
        }
        if (!fragment.isAdded()) {
            transaction.replace(R.id.search_container, fragment, SearchHistoryFragment.TAG);
            transaction.commit();
        } else {
            transaction.show(fragment).commit();
        }
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResult(String word) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // An existing result fragment is reused by tag and left in place, so a new word does not
        // reach it through newInstance; the SearchQueryEvent posted in performSearch carries every
        // word. When it is already added, the committed transaction has no operations.
        SearchResultFragment result = (SearchResultFragment) getChildFragmentManager().findFragmentByTag(SearchResultFragment.TAG);
        if (result == null) {
            result = SearchResultFragment.newInstance(word);
        }
        if (!result.isAdded()) {
            transaction.replace(R.id.search_container, result, SearchResultFragment.TAG);
        }
        transaction.commit();
    }

    private void performSearch(String word) {
        // Each search is stored with the current time in milliseconds.
        SearchRepository.saveSearchHistory(getContext(), new SearchHistory(word, System.currentTimeMillis()));
        showSearchResult(word);
        // Set before setQuery so that the text-change callback it fires sees the word as already
        // searched.
        lastSearchedWord = word;
        // Hides suggestions so they do not cover the results.
        mRecyclerView.setVisibility(View.INVISIBLE);
        searchView.setQuery(word, false);
        EventBus.getDefault().post(new SearchQueryEvent(word));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getApiSearchAutoComplementedResult(ApiSearchAutoComplementedResult result) {
        // The word is read from the request params, so it is the text the request was made for.
        String searchWord = result.params.getString("SEARCH_ACTION_WORD_KEY");
        LogUtil.debug(TAG, "getApiSearchAutoComplementedResult: searchWord = " + searchWord +
                             " mNewText = " + newText + " mSubmitText = " + submittedText);
        // Drops replies that no longer apply: after typing "ab" then "abc", a late reply for "ab"
        // does not equal newText and is ignored, and a reply for the submitted word is also
        // skipped. The context check stops updates once the fragment is detached.
        if (getContext() != null && newText.equals(searchWord) && !searchWord.equals(submittedText)) {
            // 确保接受到的结果准确性：searchWord == newText != submittedText
            if (result.suggestions.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                suggestionAdapter.setSuggestions(result.suggestions);
            } else {
                mRecyclerView.setVisibility(View.INVISIBLE);
                suggestionAdapter.setSuggestions(null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSearchTextEvent(SearchTextEvent event) {
        // Lets other screens start a search here by posting the word on the default bus.
        performSearch(event.text);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with registerDefaultBus in onAttach.
        unregisterDefaultBus();
    }

    public interface OnSuggestionClickListener {
        void onSuggestionClick(String suggestion, View itemView, int position);
    }

    /**
     * 搜索建议列表的适配器
     */
    public static class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionViewHolder> {
        /**
         * Null until the first setSuggestions; getItemCount treats null as zero items.
         */
        private List<String> suggestions;
        private OnSuggestionClickListener listener;

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new SuggestionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final SuggestionViewHolder holder, int position) {
            final String suggestion = suggestions.get(position);
            holder.textView.setText(suggestion);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, not captured at bind time, so it
                        // still matches after list changes.
                        listener.onSuggestionClick(suggestion, v, holder.getLayoutPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return suggestions == null ? 0 : suggestions.size();
        }

        public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
            this.listener = listener;
        }

        public void setSuggestions(List<String> suggestions) {
            // Stores the given list without copying and rebinds every row.
            this.suggestions = suggestions;
            notifyDataSetChanged();
        }

        public static class SuggestionViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public SuggestionViewHolder(View itemView) {
                super(itemView);
                // android.R.id.text1 is the text view inside android.R.layout.simple_list_item_1,
                // the layout inflated in onCreateViewHolder.
                textView = itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
