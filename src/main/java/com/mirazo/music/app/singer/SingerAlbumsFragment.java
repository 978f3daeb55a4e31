/*
 * Lists one singer's albums inside a recycler view driven by SimpleWebRecyclerFragment. The singer
 * id travels through the argument Bundle from newInstance to onHandleArguments. The fetch hooks
 * pass that id to SingerApi, and tapping an album opens its detail page in MainActivity.
 */
package com.mirazo.music.app.singer;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.album.AlbumDetailFragment;
import com.mirazo.music.app.base.SimpleWebRecyclerFragment;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.singer.api.SingerApi;
import com.mirazo.music.app.singer.model.ApiSingerAlbumsResult;
import com.bravovio.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class SingerAlbumsFragment extends SimpleWebRecyclerFragment<ApiSingerAlbumsResult.ApiSingerAlbumItem> {

    public static final String logTag = SingerAlbumsFragment.class.getCanonicalName();

    private int singerId;

    public static SingerAlbumsFragment newInstance(final int singerId) {
        Bundle bundle = new Bundle();
        SingerAlbumsFragment fragment = new SingerAlbumsFragment();
        // The key must match the one onHandleArguments reads. With any other key, getInt falls
        // back to 0 and requests go out for singer 0.
        bundle.putInt("SINGER_ALBUMS_SINGER_ID_KEY", singerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onItemClick(ApiSingerAlbumsResult.ApiSingerAlbumItem entity, final int position) {
        Log.e(logTag, "handleItemClick: " + entity.toString());
        // Swaps the main content for the tapped album's detail page, tagged with
        // AlbumDetailFragment.TAG.
        castHostActivity(MainActivity.class).replaceContentFragment(
                AlbumDetailFragment.newInstance(entity.albumId),
                AlbumDetailFragment.TAG);
    }

    @Override
    protected void requestData() {
        // Uses the inherited eventBus field, while the two paging hooks below post to the bus they
        // are handed.
        SingerApi.loadSingerAlbums(eventBus, singerId);
    }

    @Override
    protected int getResultCode() {
        // Fixed code for first-page results; the load-more hook returns a different one, 103.
        return 102;
    }

    @Override
    protected int getResultMoreCode() {
        return 103;
    }

    @Override
    protected BaseQuickAdapter<ApiSingerAlbumsResult.ApiSingerAlbumItem, BaseViewHolder> createAdapter() {
        return new SingerAlbumAdapter();
    }

    @Override
    protected void onHandleArguments(Bundle bundle) {
        singerId = bundle.getInt("SINGER_ALBUMS_SINGER_ID_KEY");
    }

    @Override
    protected void requestFirstPage(final EventBus eventBus) {
        SingerApi.refreshSingerAlbums(eventBus, singerId);
    }

    @Override
    protected void requestMorePage(final EventBus eventBus) {
        SingerApi.loadMoreSingerAlbums(eventBus, singerId);
    }

    private class SingerAlbumAdapter extends BaseQuickAdapter<ApiSingerAlbumsResult.ApiSingerAlbumItem, BaseViewHolder> {

        private SingerAlbumAdapter() {
            // Every row inflates item_album_view, whose views convert fills by id.
            super(R.layout.item_album_view);
        }

        @Override
        protected void convert(BaseViewHolder helper, ApiSingerAlbumsResult.ApiSingerAlbumItem item) {
            ImageView imageView = helper.getView(R.id.iv_cover);
            // Loads the cover from imageUrl and shows default_image_shape while it loads or when
            // no image arrives.
            ImageLoader.load(item.imageUrl, imageView, R.drawable.default_image_shape);
            // The song count is formatted through albums_song_count and written into the tv_singer
            // view, not a singer name.
            helper.setText(R.id.tv_singer, mContext.getString(R.string.albums_song_count, item.songCount));
            helper.setText(R.id.tv_name, item.albumName);
        }
    }
}
