/*
 * Base of the search result tabs: it maps SimpleWebRecyclerFragment's data requests onto
 * SearchRepository.searchPage with one URL, model and result code, and the current keyword. The
 * keyword comes first from the arguments that withQuery sets, then from each SearchQueryEvent on
 * the default bus, which the tab receives between attach and detach. The first page comes back
 * under code and later pages under code + 1, and these two codes are reported back so that the
 * base can match the results.
 */
package com.mirazo.music.app.search;

import android.app.Activity;
import android.os.Bundle;

import com.mirazo.music.app.base.SimpleWebRecyclerFragment;
import com.mirazo.music.app.search.event.SearchQueryEvent;
import com.mirazo.music.app.search.history.SearchRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A result tab: the pages of one catalogue search (its URL, model and first-page code; the next
 * pages come with code + 1) for the query it was made with, searched again on each
 * SearchQueryEvent.
 */
public abstract class SearchListFragment<T> extends SimpleWebRecyclerFragment<T> {
    private final String url;
    private final Class model;
    private final int code;
    private String keyword;

    SearchListFragment(String url, Class model, int code) {
        this.url = url;
        this.model = model;
        this.code = code;
    }

    /**
     * Stores the query as arguments, so call it before the fragment is added; onHandleArguments
     * reads it back into keyword.
     */
    static <F extends SearchListFragment> F withQuery(F fragment, String query) {
        Bundle bundle = new Bundle();
        bundle.putString("SEARCH_RESULT_QUERY_KEY", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onHandleArguments(Bundle arguments) {
        keyword = arguments.getString("SEARCH_RESULT_QUERY_KEY");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering at attach and unregistering at detach means only attached tabs react to a
        // new query.
        registerDefaultBus();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterDefaultBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSearchQueryEvent(SearchQueryEvent event) {
        // Every attached tab gets the same query and reloads from the first page.
        keyword = event.query;
        onRefresh();
    }

    @Override
    protected void requestData() {
        // Uses the instance's own eventBus and asks with neither refresh nor more, so cached
        // results may be served.
        SearchRepository.searchPage(eventBus, url, keyword, model, code, false, false);
    }

    @Override
    protected void requestFirstPage(EventBus eventBus) {
        // refresh=true makes the first page bypass the cache.
        SearchRepository.searchPage(eventBus, url, keyword, model, code, true, false);
    }

    @Override
    protected void requestMorePage(EventBus eventBus) {
        // more=true asks for the page after those already cached, and its results come back under
        // code + 1 so they append rather than replace.
        SearchRepository.searchPage(eventBus, url, keyword, model, code + 1, false, true);
    }

    @Override
    protected int getResultCode() {
        return code;
    }

    @Override
    protected int getResultMoreCode() {
        return code + 1;
    }
}
