/*
 * Album result tab. It hands the albums URL, the ApiSearchAlbums model and code 1004 to
 * SearchListFragment, which does the requesting and paging, with later pages under 1005. This
 * class only supplies the row layout and the tap action.
 */
package com.mirazo.music.app.search;

import com.bravovio.image.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.album.AlbumDetailFragment;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.search.history.SearchRepository;
import com.mirazo.music.app.search.model.ApiSearchAlbums;

/**
 * The catalogue's albums matching the query; a tap opens the album.
 */
public class SearchAlbumFragment extends SearchListFragment<ApiSearchAlbums.ApiAlbumItem> {

    public SearchAlbumFragment() {
        // Code 1004 and its page code 1005 must stay apart from the other tabs' codes, such as
        // songs 1002/1003 and singers 1006/1007, so that each tab picks out only its own results.
        super(SearchRepository.ALBUMS_URL, ApiSearchAlbums.class, 1004);
    }

    public static SearchAlbumFragment newInstance(String query) {
        return withQuery(new SearchAlbumFragment(), query);
    }

    @Override
    protected void onItemClick(ApiSearchAlbums.ApiAlbumItem item, int position) {
        // The album opens by its albumId in the host MainActivity's content area, tagged with
        // AlbumDetailFragment.TAG.
        castHostActivity(MainActivity.class).replaceContentFragment(
                AlbumDetailFragment.newInstance(item.albumId), AlbumDetailFragment.TAG);
    }

    @Override
    protected BaseQuickAdapter<ApiSearchAlbums.ApiAlbumItem, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<ApiSearchAlbums.ApiAlbumItem, BaseViewHolder>(R.layout.item_album_view) {
            @Override
            protected void convert(BaseViewHolder helper, ApiSearchAlbums.ApiAlbumItem item) {
                ImageLoader.load(item.albumImage, helper.getView(R.id.iv_cover), R.drawable.default_image_shape);
                helper.setText(R.id.tv_name, item.albumName);
                // This second line shows the album's song count through a format string, not a
                // singer name, whatever the view id says.
                helper.setText(R.id.tv_singer, mContext.getString(R.string.albums_song_count, item.songsCount));
            }
        };
    }
}
