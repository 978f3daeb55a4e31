package com.mirazo.music.app.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.base.BackNavigationFragment;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.search.event.SearchQueryEvent;
import com.mirazo.music.app.search.history.SearchRepository;
import com.mirazo.music.app.search.history.YoutubeSearchHelper;
import com.mirazo.music.app.search.model.ApiYoutubeSearchVideoResult;
import com.mirazo.music.app.widget.EmptyLayout;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.model.ApiSongItem;
import com.mirazo.music.player2.PlaylistManager;
import com.bravovio.web.ListResult;
import com.bravovio.web.RequestError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows catalogue songs for a keyword, then continues with YouTube videos once the catalogue runs
 * short. SearchQueryEvent arrives on the default bus, and results and errors arrive on the private
 * bus.
 */
public class SearchResultSongsYoutubeFragment extends BackNavigationFragment {
    @BindView(R.id.swipeLayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recycler)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.empty_layout)
    protected EmptyLayout mEmptyLayout;

    protected EventBus eventBus;
    protected BaseQuickAdapter<ApiSongItem, BaseViewHolder> adapter;

    private String keyword;
    private String nextPageToken;
    /**
     * When true, load-more asks YouTube instead of the catalogue.
     */
    private boolean youtubeMode;
    /**
     * Set when the first catalogue reply is empty, until the next refresh. It changes how service
     * code 1201 is handled.
     */
    private boolean pageEmpty;

    public static SearchResultSongsYoutubeFragment newInstance(String query) {
        SearchResultSongsYoutubeFragment fragment = new SearchResultSongsYoutubeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SEARCH_RESULT_SONGS_QUERY_KEY", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_simple_recycler;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPageRequestResult(ListResult<ApiSongItem> event) {
        LogUtil.debug(getLogTag(), "result: " + event.toString());
        // An answer for a destroyed view is dropped; a new view loads again.
        if (getView() == null) {
            return;
        }
        if (event.items.size() == 0) {
            // No catalogue results: fall back to a YouTube search.
            mEmptyLayout.setEmptyType(4);
            youtubeMode = true;
            pageEmpty = true;
            loadYoutubeData("");
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            mEmptyLayout.setEmptyType(4);
            adapter.setNewData(event.items);
            // A short page or hasMore false switches the next load-more to YouTube. For example,
            // 12 items with hasMore true still calls adapter.loadMoreComplete(), but the next load goes to
            // YouTube.
            if (event.items.size() < 20) {
                youtubeMode = true;
            }
            if (!event.hasMore) {
                youtubeMode = true;
            } else {
                adapter.loadMoreComplete();
            }
        }
    }

    private void loadYoutubeData(String nextPage) {
        LogUtil.debug(TAG, "loadYoutubeData: nextPageToken = " + nextPage);
        YoutubeSearchHelper.searchYoutube(eventBus, keyword, nextPage);
    }

    private void addSongsToPlaylist(int position) {
        ArrayList<SongDetail> playList = new ArrayList<>();
        // The whole adapter list becomes the playlist, so the clicked position indexes it
        // directly.
        for (ApiSongItem song : adapter.getData()) {
            playList.add(song.toSong());
        }
        PlaylistManager.playList(playList, position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getApiYoutubeSearchVideoResult(ApiYoutubeSearchVideoResult event) {
        // An answer for a destroyed view is dropped; a new view loads again.
        if (getView() == null) {
            return;
        }
        mSwipeRefreshLayout.setEnabled(false);
        // Only when nothing has been shown at all does the empty state become type 3. Otherwise
        // the videos are appended. Pull-to-refresh is disabled either way.
        if (adapter.getData().size() == 0 && event.items.size() == 0) {
            mSwipeRefreshLayout.setEnabled(false);
            mEmptyLayout.setEmptyType(3);
        } else {
            nextPageToken = event.nextPageToken;
            List<ApiSongItem> itemList = new ArrayList<ApiSongItem>();
            for (int i = 0; i < event.items.size(); i++) {
                ApiYoutubeSearchVideoResult.Items item = event.items.get(i);
                ApiSongItem apiSongItem = new ApiSongItem();
                // Videos carry no song id, so one is derived from the current time.
                apiSongItem.songId = Integer.valueOf(String.valueOf(System.currentTimeMillis() + i).substring(5));
                LogUtil.debug(TAG, "getApiYoutubeSearchVideoResult: id = " + apiSongItem.songId);
                apiSongItem.name = item.snippet.title;
                apiSongItem.singerName = item.snippet.channelTitle;
                apiSongItem.singerId = -1;
                apiSongItem.albumName = "youtube";
                apiSongItem.albumId = -1;
                apiSongItem.imageUrl = item.snippet.thumbnails.highThumbnail.url;
                apiSongItem.duration = -1;
                apiSongItem.youtubeId = item.itemId.videoId;
                itemList.add(apiSongItem);
            }
            // The videos are appended to a copy of the adapter's list, so catalogue rows keep their
            // positions and the cached catalogue page that list may be stays as it came.
            List<ApiSongItem> songItemList = new ArrayList<ApiSongItem>(adapter.getData());
            songItemList.addAll(itemList);
            adapter.setNewData(songItemList);

            // Fewer than 20 videos or no next token stops further load-more.
            if (event.items.size() < 20 || TextUtils.isEmpty(nextPageToken)) {
                adapter.loadMoreEnd(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSearchQueryEvent(SearchQueryEvent event) {
        Log.e(getLogTag(), "getSearchQueryEvent: " + event.toString());
        // A new keyword restarts from the first catalogue page.
        this.keyword = event.query;
        refreshData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The default bus delivers SearchQueryEvent, and the private bus carries this fragment's
        // request results.
        this.registerDefaultBus();
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        registerBus(eventBus);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = createAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ApiSongItem song = (ApiSongItem) adapter.getData().get(position);
                SearchResultSongsYoutubeFragment.this.onItemClick(song, position);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                LogUtil.debug(TAG, "onLoadMoreRequested: ");
                // Load-more asks the catalogue until youtubeMode is set, then asks YouTube with
                // the last stored token.
                if (!youtubeMode) {
                    loadNextPage(eventBus);
                } else {
                    loadYoutubeData(nextPageToken);
                }
            }
        }, mRecyclerView);

        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mEmptyLayout.setOnRetryClickListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                refreshData();
            }
        });
        // The first load goes through searchSongs with the argument keyword. Later refreshes use
        // refreshSongs.
        startRefresh();
    }

    protected void onItemClick(ApiSongItem item, int position) {
        Log.e(getLogTag(), "handleItemClick: item = " + item.toString());
        addSongsToPlaylist(position);
    }

    protected void startRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        loadSearchResults();
    }

    protected void refreshData() {
        mEmptyLayout.setEmptyType(4);
        // Clearing the list and resetting the token, mode and empty flag makes each refresh start
        // from the catalogue again.
        adapter.setNewData(null);
        mSwipeRefreshLayout.setRefreshing(true);
        nextPageToken = "";
        youtubeMode = false;
        pageEmpty = false;
        loadFirstPage(eventBus);
    }

    protected void loadSearchResults() {
        SearchRepository.searchSongs(eventBus, keyword);
    }

    protected BaseQuickAdapter<ApiSongItem, BaseViewHolder> createAdapter() {
        return new SearchSongAdapter();
    }

    @Override
    protected void onHandleArguments(Bundle args) {
        keyword = args.getString("SEARCH_RESULT_SONGS_QUERY_KEY");
    }

    protected void loadFirstPage(EventBus eventBus) {
        SearchRepository.refreshSongs(eventBus, keyword);
    }

    protected void loadNextPage(EventBus eventBus) {
        SearchRepository.loadMoreSongs(eventBus, keyword);
    }

    // Lifecycle teardown: stops listening on both buses.
    @Override
    public void onDetach() {
        super.onDetach();
        unregisterDefaultBus();
        unregisterBus(eventBus);
    }

    private class SearchSongAdapter extends BaseQuickAdapter<ApiSongItem, BaseViewHolder> {

        private SearchSongAdapter() {
            super(R.layout.item_song_view);
        }

        // Binds one song to its row.
        @Override
        protected void convert(BaseViewHolder helper, ApiSongItem item) {
            helper.setText(R.id.tv_name, item.name);
            helper.setText(R.id.tv_singer, item.singerName);
            // Row numbers add one to helper.getAdapterPosition(), so 0 shows as "1.".
            helper.setText(R.id.tv_index, (helper.getAdapterPosition() + 1) + ".");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestError error) {
        LogUtil.debug(getLogTag(), "onRequestError: " + error.serviceCode);
        // An answer for a destroyed view is dropped; a new view loads again.
        if (getView() == null) {
            return;
        }

        // 1002 clears the list and shows empty type 1, and so does 1201 after an empty first page.
        // 1003, 1202 and any other 1201 only call adapter.loadMoreFail(). Any other code throws, so every
        // code posted on this bus must be listed here.
        if (error.serviceCode == 1002) {
            mSwipeRefreshLayout.setRefreshing(false);
            adapter.setNewData(null);
            mEmptyLayout.setEmptyType(1);
        } else if (error.serviceCode == 1003) {
            adapter.loadMoreFail();
        } else if (error.serviceCode == 1201) {
            if (pageEmpty) {
                mSwipeRefreshLayout.setRefreshing(false);
                adapter.setNewData(null);
                mEmptyLayout.setEmptyType(1);
            } else {
                adapter.loadMoreFail();
            }
        } else if (error.serviceCode == 1202) {
            adapter.loadMoreFail();
        } else {
            throw new IllegalStateException("you must handle request error status\uff01ServiceCode =" + error.serviceCode);
        }

    }
}
