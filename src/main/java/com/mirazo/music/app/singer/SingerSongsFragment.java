/*
 * Shows one singer's songs as a paged list and plays them on tap. The singer id goes into the
 * arguments bundle in newInstance and is read back in onHandleArguments, and every request method
 * sends it to SingerApi along with the fragment's EventBus. Result codes 100 and 101 are the same
 * numbers SingerApi uses for the first page and for the next page of songs. On a tap, playFrom
 * turns every loaded ApiSongItem into a SongDetail and hands the whole list, with the tapped
 * index, to PlaylistManager.
 */
package com.mirazo.music.app.singer;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleWebRecyclerFragment;
import com.mirazo.music.app.singer.api.SingerApi;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.model.ApiSongItem;
import com.mirazo.music.player2.PlaylistManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class SingerSongsFragment extends SimpleWebRecyclerFragment<ApiSongItem> {
    public static final String TAG = LogUtil.getTag(SingerSongsFragment.class);

    private int singerId;

    /**
     * The bundle key written here must stay identical to the key read in onHandleArguments;
     * otherwise the fragment requests singer 0.
     */
    public static SingerSongsFragment newInstance(int singerId) {
        Bundle bundle = new Bundle();
        SingerSongsFragment fragment = new SingerSongsFragment();
        bundle.putInt("SINGER_SONGS_SINGER_ID_KEY", singerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onHandleArguments(Bundle arguments) {
        // Bundle.getInt returns 0 when the key is absent, so a fragment not built through
        // newInstance asks for singer id 0.
        singerId = arguments.getInt("SINGER_SONGS_SINGER_ID_KEY");
    }

    @Override
    protected void requestData() {
        SingerApi.loadSingerSongs(eventBus, singerId);
    }

    @Override
    protected int getResultCode() {
        // 100 is the code that both loadSingerSongs and refreshSingerSongs pass to the dispatcher,
        // so a plain load and a refresh share it.
        return 100;
    }

    @Override
    protected int getResultMoreCode() {
        // 101 matches loadMoreSingerSongs, which is the only song request that uses it.
        return 101;
    }

    @Override
    protected void onItemClick(ApiSongItem item, int position) {
        LogUtil.debug(TAG, "handleItemClick: item = " + item.toString());
        // The adapter position indexes the same song in the list that playFrom builds, because
        // both follow adapter.getData() order.
        playFrom(position);
    }

    @Override
    protected BaseQuickAdapter<ApiSongItem, BaseViewHolder> createAdapter() {
        return new SongAdapter();
    }

    @Override
    protected void requestFirstPage(EventBus eventBus) {
        SingerApi.refreshSingerSongs(eventBus, singerId);
    }

    @Override
    protected void requestMorePage(EventBus eventBus) {
        SingerApi.loadMoreSingerSongs(eventBus, singerId);
    }

    private class SongAdapter extends BaseQuickAdapter<ApiSongItem, BaseViewHolder> {
        private SongAdapter() {
            super(R.layout.item_song_view);
        }

        // Binds one song row: name, 1-based index and singer
        @Override
        protected void convert(BaseViewHolder helper, ApiSongItem item) {
            helper.setText(R.id.tv_name, item.name);
            // The index is the adapter position plus one, so the first row shows "1." and the
            // tenth shows "10.".
            helper.setText(R.id.tv_index, (helper.getAdapterPosition() + 1) + ".");
            helper.setText(R.id.tv_singer, item.singerName);
        }
    }

    /**
     * Builds the queue from every loaded item in order, so tapping the third row passes position 2
     * and playback starts on that song with the rest of the loaded list queued.
     */
    private void playFrom(int position) {
        ArrayList<SongDetail> songList = new ArrayList<>();
        for (ApiSongItem songItem : adapter.getData()) {
            songList.add(songItem.toSong());
        }
        PlaylistManager.playList(songList, position);
    }
}
