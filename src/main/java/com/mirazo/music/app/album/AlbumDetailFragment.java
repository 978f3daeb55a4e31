package com.mirazo.music.app.album;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.m;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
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

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.i;

/**
 * Album screen. Header info and favorite state come from a separate album-info request, while the
 * song list is paged by the base class.
 */
public class AlbumDetailFragment extends SimpleWebRecyclerFragment<ApiSongItem> {

  public static final String TAG = AlbumDetailFragment.class.getCanonicalName();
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
  private ApiAlbumInfoResult.ApiAlbumInfo albumInfo;
  private LiveData<SongItem> favoriteLiveData;

  /**
   * Called on each album-info result. A null value from the repository shows ic_favorite, and any
   * row shows ic_favorited.
   */
  private void observeFavoriteState() {
    favoriteLiveData = FavoriteRepository.observeFavoriteAlbum(albumId);
    favoriteLiveData.a(this, new m<SongItem>() {
      @Override
      public void a(SongItem favorite) {
        if (favorite == null) {
          mFavorite.setImageResource(R.drawable.ic_favorite);
        } else {
          mFavorite.setImageResource(R.drawable.ic_favorited);
        }
      }
    });
  }

  /**
   * This key must match the one read back in onHandleArguments.
   */
  public static AlbumDetailFragment newInstance(int albumId) {
    AlbumDetailFragment fragment = new AlbumDetailFragment();
    Bundle args = new Bundle();
    args.putInt("ALBUM_DETAIL_ALBUM_ID_KEY", albumId);
    fragment.g(args);
    return fragment;
  }

  /**
   * position indexes the list built here, which follows the order of adapter.l(). So a clicked
   * row's position selects that same song, and 0 starts from the top.
   */
  private void playSongs(int position) {
    ArrayList<SongDetail> songs = new ArrayList<>();
    for (ApiSongItem song : adapter.l()) {
      songs.add(song.toSong());
    }
    PlaylistManager.playList(songs, position);
  }

  @Override
  public void a(View view, Bundle savedInstanceState) {
    super.a(view, savedInstanceState);
    setToolbar(mToolbar);
    f().a(true);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handleBackPress();
      }
    });
    mToolbar.setTitle(a(R.string.album));
    AlbumRequests.getAlbumInfo(eventBus, albumId);
  }

  @Override
  public void d(Bundle savedInstanceState) {
    super.d(savedInstanceState);
  }

  @OnClick(R.id.iv_favorite)
  public void favoriteClick() {
    // Clicks are ignored until album info has arrived, since the stored favorite is built from it.
    if (albumInfo != null) {
      boolean isFavorite = FavoriteRepository.isFavoriteAlbum(albumId);
      if (!isFavorite) {
        // Album data is packed into SongItem fields: albumName holds the cover image URL and type
        // holds the song count. Code that reads favorite albums must use the same mapping.
        SongItem favorite = new SongItem();
        favorite.name = albumInfo.albumName;
        favorite.id = albumId;
        favorite.albumName = albumInfo.coverImage;
        favorite.type = albumInfo.songCount;
        FavoriteRepository.addFavoriteAlbum(o(), favorite);
        f(R.string.favorite_success);
      } else {
        FavoriteRepository.removeFavoriteAlbumById(o(), albumId);
        f(R.string.favorite_cancel);
      }
    }
  }

  /**
   * ThreadMode.MAIN delivery lets this update views directly. Favorite observation starts only
   * here, so the icon keeps its layout default until info arrives.
   */
  @i(a = ThreadMode.MAIN)
  public void getApiAlbumInfoResult(ApiAlbumInfoResult result) {
    LogUtil.debug(TAG, "getApiAlbumInfoResult: " + result.toString());
    albumInfo = result.info;
    ImageLoader.load(albumInfo.coverImage, mAlbumArt, R.drawable.default_image_shape);
    mTitle.setText(albumInfo.albumName);
    mSubTitle.setText(a(R.string.albums_song_count, albumInfo.songCount));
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
  protected b_2<ApiSongItem, c_2> createAdapter() {
    return new SongAdapter();
  }

  @Override
  protected void onHandleArguments(Bundle args) {
    albumId = args.getInt("ALBUM_DETAIL_ALBUM_ID_KEY");
  }

  @Override
  protected void requestFirstPage(org.greenrobot.eventbus.c eventBus) {
    AlbumRequests.refreshAlbumSongs(eventBus, albumId);
  }

  @Override
  protected void requestMorePage(org.greenrobot.eventbus.c eventBus) {
    AlbumRequests.loadMoreAlbumSongs(eventBus, albumId);
  }

  @Override
  protected void onItemClick(ApiSongItem data, int position) {
    LogUtil.debug(TAG, "handleItemClick: " + data.toString());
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

  private static class SongAdapter extends b_2<ApiSongItem, c_2> {

    private SongAdapter() {
      super(R.layout.item_song_view);
    }

    @Override
    protected void a(c_2 viewHolder, ApiSongItem item) {
      viewHolder.a(R.id.tv_name, item.name);
      viewHolder.a(R.id.tv_singer, item.singerName);
      // The position is zero-based, so a value of 0 shows "1.".
      viewHolder.a(R.id.tv_index, viewHolder.e() + 1 + ".");
      ImageView cover = viewHolder.c(R.id.iv_cover);
      ImageLoader
          .load(item.imageUrl, CropImageDisplayer.getInstance2(), cover,
              R.drawable.default_image_shape);
    }
  }
}
