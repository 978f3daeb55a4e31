/*
 * Shows one album as a header plus a paged song list, using the list loading of
 * SimpleWebRecyclerFragment with this class supplying the album's requests and row adapter. The
 * album id comes from the arguments bundle, and every request uses it. When the view is created
 * the album info is requested over the event bus. When an ApiAlbumInfoResult arrives on the main
 * thread, the header is filled, the info is kept for the favorite button, and the favorite icon
 * starts following the repository. Play-all and row clicks both turn the loaded songs into a
 * playlist.
 */
package com.mirazo.music.app.album;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.album.model.ApiAlbumInfoResult;
import com.mirazo.music.app.album.request.AlbumRequests;
import com.mirazo.music.app.base.SimpleWebRecyclerFragment;
import com.mirazo.music.app.favorite.store.FavoriteRepository;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.db.entity.SongItem;
import com.mirazo.music.model.ApiSongItem;
import com.mirazo.music.player2.PlaylistManager;
import com.bravovio.image.CropImageDisplayer;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.RequestError;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class AlbumDetailFragment extends SimpleWebRecyclerFragment<ApiSongItem> {

  public static final String TAG = AlbumDetailFragment.class.getCanonicalName();
  /**
   * Set by onHandleArguments from the key written in newInstance; every request and favorite
   * lookup uses it.
   */
  private int albumId;
  @BindView(R.id.album_art)
  ImageView mAlbumArt;
  @BindView(R.id.collapsing_toolbar)
  CollapsingToolbarLayout mCollapsingToolbarLayout;
  @BindView(R.id.toolbar)
  Toolbar mToolbar;
  @BindView(R.id.iv_favorite)
  ImageView mFavorite;
  @BindView(R.id.tv_subtitle)
  TextView mSubTitle;
  @BindView(R.id.tv_title)
  TextView mTitle;
  /**
   * Null until the first album-info result arrives; favoriteClick does nothing while it is null.
   */
  private ApiAlbumInfoResult.ApiAlbumInfo albumInfo;
  private LiveData<SongItem> favoriteLiveData;

  private void observeFavoriteState() {
    // Called once per album-info result, so each result adds another observer; all are bound to
    // this fragment's lifecycle and stop when it is destroyed.
    favoriteLiveData = FavoriteRepository.observeFavoriteAlbum(albumId);
    favoriteLiveData.observe(this, new Observer<SongItem>() {
      @Override
      public void onChanged(SongItem favorite) {
        // A null value means the album is not stored as a favorite, so the icon shows ic_favorite;
        // any stored item switches it to ic_favorited.
        if (favorite == null) {
          mFavorite.setImageResource(R.drawable.ic_favorite);
        } else {
          mFavorite.setImageResource(R.drawable.ic_favorited);
        }
      }
    });
  }

  public static AlbumDetailFragment newInstance(int albumId) {
    AlbumDetailFragment fragment = new AlbumDetailFragment();
    Bundle args = new Bundle();
    // This key must match the literal read in onHandleArguments, otherwise Bundle.getInt finds
    // nothing and albumId stays 0.
    args.putInt("ALBUM_DETAIL_ALBUM_ID_KEY", albumId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * position indexes the list built here, which follows the order of adapter.getData(). So a clicked
   * row's position selects that same song, and 0 starts from the top.
   */
  private void playSongs(int position) {
    // Only items already loaded into the adapter are converted, so songs on pages not yet fetched
    // are left out of the playlist.
    ArrayList<SongDetail> songs = new ArrayList<>();
    for (ApiSongItem song : adapter.getData()) {
      songs.add(song.toSong());
    }
    PlaylistManager.playList(songs, position);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setToolbar(mToolbar);
    getHostActionBar().setDisplayHomeAsUpEnabled(true);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The toolbar's up arrow behaves like the back button.
        handleBackPress();
      }
    });
    mToolbar.setTitle(getString(R.string.album));
    // Sent on each view creation; the reply is handled in getApiAlbumInfoResult.
    AlbumRequests.getAlbumInfo(eventBus, albumId);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @OnClick(R.id.iv_favorite)
  public void favoriteClick() {
    if (albumInfo != null) {
      // Toggles from the repository's current state: a missing album is added with a success
      // message, and a present one is removed by id with a cancel message.
      boolean isFavorite = FavoriteRepository.isFavoriteAlbum(albumId);
      if (!isFavorite) {
        SongItem favorite = new SongItem();
        favorite.name = albumInfo.albumName;
        favorite.id = albumId;
        favorite.albumName = albumInfo.coverImage;
        favorite.type = albumInfo.songCount;
        FavoriteRepository.addFavoriteAlbum(getContext(), favorite);
        showMessage(R.string.favorite_success);
      } else {
        FavoriteRepository.removeFavoriteAlbumById(getContext(), albumId);
        showMessage(R.string.favorite_cancel);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void getApiAlbumInfoResult(ApiAlbumInfoResult result) {
    LogUtil.debug(TAG, "getApiAlbumInfoResult: " + result.toString());
    // The result can arrive after the view is gone, when the bound views can no longer be updated,
    // so the result is dropped.
    if (getView() == null) {
      return;
    }
    albumInfo = result.info;
    ImageLoader.load(albumInfo.coverImage, mAlbumArt, R.drawable.default_image_shape);
    mTitle.setText(albumInfo.albumName);
    // The song count is formatted into the albums_song_count string resource.
    mSubTitle.setText(getString(R.string.albums_song_count, albumInfo.songCount));
    // The favorite icon is only driven by the repository from this point, after the info has
    // arrived.
    observeFavoriteState();
  }

  @OnClick({R.id.iv_playAll, R.id.tv_playAll})
  public void playAll() {
    playSongs(0);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_album_detail;
  }

  @Override
  protected int getResultCode() {
    return 100;
  }

  @Override
  protected int getResultMoreCode() {
    return 101;
  }

  @Override
  protected BaseQuickAdapter<ApiSongItem, BaseViewHolder> createAdapter() {
    return new SongAdapter();
  }

  @Override
  protected void onHandleArguments(Bundle args) {
    albumId = args.getInt("ALBUM_DETAIL_ALBUM_ID_KEY");
  }

  @Override
  protected void requestFirstPage(EventBus eventBus) {
    AlbumRequests.refreshAlbumSongs(eventBus, albumId);
  }

  @Override
  protected void requestMorePage(EventBus eventBus) {
    AlbumRequests.loadMoreAlbumSongs(eventBus, albumId);
  }

  @Override
  protected void onItemClick(ApiSongItem data, int position) {
    LogUtil.debug(TAG, "handleItemClick: " + data.toString());
    // The row position is passed straight through, so playback starts at the clicked song within
    // the whole loaded list.
    playSongs(position);
  }

  @Override
  protected void requestData() {
    AlbumRequests.getAlbumSongs(eventBus, albumId);
  }

  @Override
  public void onRequestError(RequestError error) {
    super.onRequestError(error);
    if (error.serviceCode == 99) {

    }
  }

  private static class SongAdapter extends BaseQuickAdapter<ApiSongItem, BaseViewHolder> {

    private SongAdapter() {
      super(R.layout.item_song_view);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, ApiSongItem item) {
      viewHolder.setText(R.id.tv_name, item.name);
      viewHolder.setText(R.id.tv_singer, item.singerName);
      // Java adds the two numbers before joining the string, so adapter position 0 shows "1." and
      // position 4 shows "5.".
      viewHolder.setText(R.id.tv_index, viewHolder.getAdapterPosition() + 1 + ".");
      ImageView cover = viewHolder.getView(R.id.iv_cover);
      ImageLoader
          .load(item.imageUrl, CropImageDisplayer.getInstance(), cover,
              R.drawable.default_image_shape);
    }
  }
}
