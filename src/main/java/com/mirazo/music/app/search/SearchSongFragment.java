/*
 * Song result tab, handing SONG_LIST_URL, the ApiSearchSongs model and code 1002 (1003 for later
 * pages) to SearchListFragment. A tap turns every loaded row into a SongDetail and plays that list
 * from the tapped position.
 */
package com.mirazo.music.app.search;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.search.history.SearchRepository;
import com.mirazo.music.app.search.model.ApiSearchSongs;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.model.ApiSongItem;
import com.mirazo.music.player2.PlaylistManager;

import java.util.ArrayList;

/**
 * The catalogue's songs matching the query; a tap plays the loaded list from that song.
 */
public class SearchSongFragment extends SearchListFragment<ApiSongItem> {

    public SearchSongFragment() {
        // Uses SONG_LIST_URL rather than the repository's SONGS_URL, so this tab's request is not
        // merged with the songs-and-videos request for the same keyword.
        super(SearchRepository.SONG_LIST_URL, ApiSearchSongs.class, 1002);
    }

    public static SearchSongFragment newInstance(String query) {
        return withQuery(new SearchSongFragment(), query);
    }

    @Override
    protected void onItemClick(ApiSongItem item, int position) {
        // The list holds every loaded row, including rows from later pages, so the adapter
        // position is also the list index. For example, tapping the third of 40 loaded rows plays
        // index 2 of a 40-song list.
        ArrayList<SongDetail> playList = new ArrayList<>();
        for (ApiSongItem song : adapter.getData()) {
            playList.add(song.toSong());
        }
        PlaylistManager.playList(playList, position);
    }

    @Override
    protected BaseQuickAdapter<ApiSongItem, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<ApiSongItem, BaseViewHolder>(R.layout.item_song_view) {
            @Override
            protected void convert(BaseViewHolder helper, ApiSongItem item) {
                helper.setText(R.id.tv_name, item.name);
                helper.setText(R.id.tv_singer, item.singerName);
                // Numbering starts at 1, so adapter position 0 shows "1.".
                helper.setText(R.id.tv_index, (helper.getAdapterPosition() + 1) + ".");
            }
        };
    }
}
