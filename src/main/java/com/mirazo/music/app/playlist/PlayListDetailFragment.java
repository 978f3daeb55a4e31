/*
 * Shows one playlist: a header with cover, title, song count and a favorite toggle, above a paged
 * list of its songs. newInstance stores the id and name in the arguments, and onHandleArguments
 * reads them back. onViewCreated shows the passed name at once and requests the full playlist
 * info; the result arrives on the main thread in getApiPlaylistInfoResult, which fills the header
 * and starts observing the favorite state. Song pages are requested through PlaylistRequests with
 * 1004 for the first page and 1005 for later pages, the same codes getResultCode and
 * getResultMoreCode return. Tapping a song or play all queues every loaded song in
 * PlaylistManager.
 */
package com.mirazo.music.app.playlist;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleWebRecyclerFragment;
import com.mirazo.music.app.favorite.store.FavoriteRepository;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.playlist.model.ApiPlaylistInfoResult;
import com.mirazo.music.app.playlist.request.PlaylistRequests;
import com.mirazo.music.db.entity.FavoritePlaylist;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.model.ApiSongItem;
import com.mirazo.music.player2.PlaylistManager;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.RequestError;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * playlist's detail page
 */

public class PlayListDetailFragment extends SimpleWebRecyclerFragment<ApiSongItem> {

    public static final String TAG = PlayListDetailFragment.class.getCanonicalName();
    // playlist id
    private int playlistId;
    // playlist name
    private String playlistName;

    /**
     * The icon reflects favoriteStatus rather than the click itself; favoriteClick only writes to
     * FavoriteRepository, and the observer redraws the icon.
     */
    @BindView(R.id.iv_favorite)
    ImageView mFavorite;
    // playlist cover
    @BindView(R.id.album_art)
    ImageView mAlbumArt;

    @BindView(R.id.tv_subtitle)
    TextView mSubTitle;

    @BindView(R.id.tv_title)
    TextView mTitle;
    // favorite state of this playlist
    private LiveData<FavoritePlaylist> favoriteStatus;
    // playlist info data
    private ApiPlaylistInfoResult.ApiListInfoData playlistInfo;

    /**
     * The argument keys here must match those read in onHandleArguments; a missing id reads back
     * as 0.
     */
    public static PlayListDetailFragment newInstance(int listId, String listName) {
        PlayListDetailFragment fragment = new PlayListDetailFragment();
        final Bundle args = new Bundle();
        args.putInt("PLAYLIST_DETAIL_LIST_ID", listId);
        args.putString("PLAYLIST_DETAIL_NAME", listName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setToolbarTitleRes(R.string.playing_list);
        // The passed name is shown right away and is overwritten when the playlist info arrives.
        if (!TextUtils.isEmpty(playlistName)) {
            mTitle.setText(playlistName);
        }

        // request playlist data
        PlaylistRequests.requestPlaylistInfo(eventBus, playlistId);
    }

    @OnClick(R.id.iv_favorite)
    public void favoriteClick(){
        // Before the info result arrives, a tap does nothing, because adding a favorite copies the
        // name, image and song count from playlistInfo.
        if(playlistInfo == null) {
            return;
        }
        // The toggle decides from the repository's current state, not from the icon.
        final boolean isFavorite = FavoriteRepository.isFavoritePlaylist(playlistId);
        if(isFavorite) {
            FavoriteRepository.removeFavoritePlaylistById(getContext(), playlistId);
            showMessage(R.string.favorite_cancel);
        }else {
            FavoritePlaylist playlist = new FavoritePlaylist();
            playlist.name = playlistInfo.playlistName;
            playlist.id = playlistId;
            playlist.image = playlistInfo.imageUrl;
            playlist.songsCount = playlistInfo.songsCount;
            FavoriteRepository.addFavoritePlaylist(getContext(), playlist);
            showMessage(R.string.favorite_success);
        }
    }

    /**
     * Get the data and fill in the interface
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getApiPlaylistInfoResult(ApiPlaylistInfoResult result) {
        LogUtil.debug(TAG, "ApiPlaylistInfoResult: " + result.toString());
        // The result can arrive after the view is gone, when the bound views are no longer usable;
        // in that case it is dropped.
        if (getView() == null) {
            return;
        }
        // With no data, the header keeps the name from the arguments and the favorite state is not
        // observed.
        if (result.data != null) {
            playlistInfo = result.data;
            ImageLoader.load(playlistInfo.imageUrl, mAlbumArt, R.drawable.default_image_shape);
            mTitle.setText(playlistInfo.playlistName);
            mSubTitle.setText(getString(R.string.albums_song_count, playlistInfo.songsCount));
            observeFavorite();
        }
    }

    private void observeFavorite() {
        // The LiveData is observed with the fragment as owner, so updates stop with its lifecycle.
        // A null value means the playlist is not a favorite and shows ic_favorite; any row shows
        // ic_favorited.
        favoriteStatus = FavoriteRepository.observeFavoritePlaylist(playlistId);
        favoriteStatus.observe(this, new Observer<FavoritePlaylist>() {
            @Override
            public void onChanged(FavoritePlaylist listInfo) {
                if(listInfo == null) {
                    mFavorite.setImageResource(R.drawable.ic_favorite);
                }else {
                    mFavorite.setImageResource(R.drawable.ic_favorited);
                }
            }
        });
    }

    @Override
    protected BaseQuickAdapter<ApiSongItem, BaseViewHolder> createAdapter() {
        return new SongAdapter();
    }

    private class SongAdapter extends BaseQuickAdapter<ApiSongItem, BaseViewHolder> {

        private SongAdapter() {
            super(R.layout.item_song_view);
        }

        @Override
        protected void convert(BaseViewHolder helper, ApiSongItem item) {
            helper.setText(R.id.tv_name, item.name);
            // The shown number is getAdapterPosition() plus one and a dot, so 0 reads "1.".
            helper.setText(R.id.tv_index, (helper.getAdapterPosition() + 1) + ".");
            helper.setText(R.id.tv_singer, item.singerName);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_detail_content;
    }

    @Override
    protected void onHandleArguments(Bundle arguments) {
        playlistId = arguments.getInt("PLAYLIST_DETAIL_LIST_ID");
        playlistName = arguments.getString("PLAYLIST_DETAIL_NAME");
    }

    @Override
    protected void requestData() {
        // requestData asks for the first page without refresh, while requestFirstPage uses the
        // refreshed variant; both pass 1004, the value getResultCode returns.
        PlaylistRequests.requestPlaylistSongs(eventBus, playlistId, 1004);
    }

    @Override
    protected void requestFirstPage(EventBus eventBus) {
        PlaylistRequests.requestRefreshedPlaylistSongs(eventBus, playlistId, 1004);
    }

    @Override
    protected void requestMorePage(EventBus eventBus) {
        // Later pages pass 1005, the value getResultMoreCode returns.
        PlaylistRequests.requestMorePlaylistSongs(eventBus, playlistId, 1005);
    }

    @Override
    protected int getResultCode() {
        return 1004;
    }

    @Override
    protected int getResultMoreCode() {
        return 1005;
    }

    @Override
    protected void onItemClick(ApiSongItem item, int position) {
        // Playback starts at the tapped song and continues through the rest of the loaded list.
        playFrom(position);
    }

    @OnClick({R.id.iv_playAll, R.id.tv_playAll})
    public void playAll() {
        playFrom(0);
    }

    /**
     * Starting from the list of nodes to play
     */
    private void playFrom(int position) {
        // The queue is every item from adapter.getData(), in order, so position indexes that same list.
        // playAll passes 0.
        ArrayList<SongDetail> songList = new ArrayList<>();
        for (ApiSongItem item : adapter.getData()) {
            // Only songs already loaded are queued; pages not yet fetched are left out.
            songList.add(item.toSong());
        }
        PlaylistManager.playList(songList, position);
    }

    @Override
    public void onRequestError(RequestError requestError) {
        super.onRequestError(requestError);
        if (requestError.serviceCode == 99) {

        }
    }
}
