/*
 * Shows the saved search history as a list fed by the repository's LiveData, plus a flow of
 * recommended keywords, and turns a tap on either into a new search. A tap on a history row or a
 * keyword tag passes a new SearchHistory with that word and the current time to
 * SearchRepository.deleteSearchHistory, then posts a SearchTextEvent on the default EventBus.
 * Recommendations travel on a private bus: onAttach creates and registers it, onViewCreated passes
 * it to SearchRepository.loadRecommendResults, the answer comes back to
 * getApiSearchRecommendResult, and onDetach unregisters it. The delete icon opens a confirm dialog
 * that clears the whole history.
 */
package com.mirazo.music.app.search;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleDbRecyclerFragment;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.search.event.SearchTextEvent;
import com.mirazo.music.app.search.history.SearchRepository;
import com.mirazo.music.app.search.model.ApiSearchRecommendResult;
import com.mirazo.music.app.widget.flowlayout.FlowLayout;
import com.mirazo.music.app.widget.flowlayout.TagAdapter;
import com.mirazo.music.app.widget.flowlayout.TagFlowLayout;
import com.mirazo.music.db.entity.SearchHistory;
import com.mirazo.music.dialog.MessageDialogFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchHistoryFragment extends SimpleDbRecyclerFragment<SearchHistory> {

    public static final String TAG = LogUtil.getTag(SearchHistoryFragment.class);
    protected EventBus eventBus;

    @BindView(R.id.tag_group)
    TagFlowLayout mTagFlowLayout;
    @BindView(R.id.tv_search_hot)
    TextView mTvHotSearch;

    /**
     * Last recommendation list received; tag click positions index into it, because the same list
     * is handed to the TagAdapter.
     */
    private List<String> recommendKeywords;

    @Override
    protected DialogFragment createFragment(int type, Bundle args) {
        DialogFragment fragment;
        // Type 2 is the id deleteAllClick passes to showFragmentById; any other id goes to the
        // base class.
        switch (type) {
            case 2: {
                final MessageDialogFragment diag = new MessageDialogFragment();
                fragment = diag;
                diag.setMessage(getResources().getString(R.string.dialog_delete_search_history_title));
                diag.setCancelable(false);

                diag.setConfirmButton(R.string.app_dialog_confirm);
                diag.setConfirmListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed first, then the whole history is cleared through
                        // the repository.
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        SearchRepository.clearSearchHistory();

                    }
                });
                diag.setCancelButton(R.string.app_dialog_cancel);
                diag.setCancelListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                });
                diag.setCancelable(false);
            }
            break;
            default:
                fragment = super.createFragment(type, args);
                break;
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // One bus per fragment instance is kept across re-attaches. It is registered on every
        // attach and unregistered in onDetach().
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        registerBus(eventBus);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated() runs.
        mEmptyLayout.setNoDataMsg(R.string.search_no_data);
        super.onViewCreated(view, savedInstanceState);
        mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                LogUtil.debug(TAG, "onTagClick: " + position);
                // The position comes from the TagAdapter built over event.recommendations, the
                // same list stored in recommendKeywords, so it lines up with this list.
                String recommendKey = recommendKeywords.get(position);
                SearchRepository.deleteSearchHistory(getContext(), new SearchHistory(recommendKey, System.currentTimeMillis()));
                // Posted on the default bus, not this fragment's private bus, so subscribers
                // outside this fragment receive the search word.
                EventBus.getDefault().post(new SearchTextEvent(recommendKey));
                return false;
            }
        });
        // The answer is posted on the private bus registered in onAttach(), which has already run
        // by now.
        SearchRepository.loadRecommendResults(eventBus);
    }

    @Override
    protected void onItemClick(SearchHistory item, int position) {
        LogUtil.debug(TAG, "handleItemClick: " + item.toString());
        // Builds a new entry from the word and the current time rather than passing the clicked
        // item itself.
        SearchRepository.deleteSearchHistory(getContext(), new SearchHistory(item.word, System.currentTimeMillis()));
        EventBus.getDefault().post(new SearchTextEvent(item.word));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_history;
    }

    @Override
    public LiveData<List<SearchHistory>> getLiveData() {
        return SearchRepository.loadSearchHistory();
    }

    @Override
    protected BaseQuickAdapter<SearchHistory, BaseViewHolder> createAdapter() {
        return new SearchHistoryAdapter();
    }

    /**
     * Row adapter for history entries; each row shows the word and a delete icon.
     */
    private class SearchHistoryAdapter extends BaseQuickAdapter<SearchHistory, BaseViewHolder> {

        private SearchHistoryAdapter() {
            super(R.layout.item_search_history_view);
        }

        // Binds one history entry to its row.
        @Override
        protected void convert(BaseViewHolder helper, final SearchHistory item) {
            TextView wordView = helper.getView(R.id.tv_word);
            ImageView imageView = helper.getView(R.id.iv_delete);
            wordView.setText(item.word);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike a row click, this deletes the exact item bound to the row, captured
                    // as final, and posts no search.
                    SearchRepository.deleteSearchHistory(SearchHistoryAdapter.this.mContext, item);
                }
            });
        }
    }

    @OnClick(R.id.ic_delete)
    public void deleteAllClick() {
        // Uses the same id 2 that createFragment handles with the clear-history confirm dialog.
        showFragmentById(2);
    }

    @OnClick({R.id.tv_search_hot, R.id.tv_search_history})
    public void searchHistoryClick() {

    }

    /**
     * Delivered on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getApiSearchRecommendResult(ApiSearchRecommendResult event) {
        // An answer for a destroyed view is dropped; a new view asks again.
        if (getView() == null) {
            return;
        }
        recommendKeywords = event.recommendations;
        // An empty list hides both the tag flow and its "hot search" title; a non-empty one shows
        // both and replaces the adapter.
        if (recommendKeywords.size() > 0) {
            mTagFlowLayout.setVisibility(View.VISIBLE);
            mTvHotSearch.setVisibility(View.VISIBLE);

            mTagFlowLayout.setAdapter(new TagAdapter<String>(event.recommendations) {
                @Override
                public View getView(FlowLayout parent, int position, String data) {
                    TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_tag,
                            parent, false);
                    tv.setText(data);
                    return tv;
                }
            });
        } else {
            mTagFlowLayout.setVisibility(View.GONE);
            mTvHotSearch.setVisibility(View.GONE);
        }
    }

    // Lifecycle teardown: stops listening on this fragment's bus.
    @Override
    public void onDetach() {
        super.onDetach();
        unregisterBus(eventBus);
    }
}
