/*
 * Shows radio items in a three-column grid under a toolbar and plays them when one is tapped. The
 * base SimpleWebRecyclerFragment drives loading through the hooks here: requestData,
 * requestFirstPage and requestMorePage go to RadioRequests, and getResultCode and
 * getResultMoreCode return the same codes 1000 and 1001 that RadioRequests posts with. Grid
 * spacing comes from the recycler's side padding together with the item decoration. A tap turns
 * every loaded item into a SongDetail and hands the whole list to PlaylistManager, starting at the
 * tapped index.
 */
package com.mirazo.music.app.radio;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleWebRecyclerFragment;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.radio.request.RadioRequests;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.model.ApiSongItem;
import com.mirazo.music.player2.PlaylistManager;
import com.bravovio.image.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RadioFragment extends SimpleWebRecyclerFragment<ApiSongItem> {
    public static final String TAG = LogUtil.getTag(RadioFragment.class);

    @Override
    protected int getLayoutId() {
        return R.layout.base_toolbar_recycler_layout;
    }

    public static RadioFragment newInstance() {
        RadioFragment fragment = new RadioFragment();
        Bundle args = new Bundle();
        // Asks the base fragment to pad the layout for the status bar.
        args.putBoolean("EXTRA_PADDING_STATUS_BAR", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setToolbarTitleRes(R.string.radio);
        // Side padding is the base padding minus the item space, because the decoration adds that
        // space again on the outer columns. Example: base 16 px and space 8 px give 8 px of
        // padding, and the first column's left offset of 8 px brings its edge back to 16 px.
        mRecyclerView.setPadding(
                getResources().getDimensionPixelSize(R.dimen.base_padding_left)
                - getResources().getDimensionPixelSize(R.dimen.classification_recycler_space),
                0,
                getResources().getDimensionPixelSize(R.dimen.base_padding_left)
                - getResources().getDimensionPixelSize(R.dimen.classification_recycler_space),
                0);
    }

    @Override
    protected void requestData() {
        RadioRequests.requestRadios(eventBus);
    }

    @Override
    protected int getResultCode() {
        // Must equal the code RadioRequests posts first-page results with, or replies are not
        // matched.
        return 1000;
    }

    @Override
    protected int getResultMoreCode() {
        // Must equal the code requestMoreRadios posts with.
        return 1001;
    }

    @Override
    protected BaseQuickAdapter<ApiSongItem, BaseViewHolder> createAdapter() {
        return new RadioItemAdapter();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The span count of 3 must match the position % 3 and position < 3 logic in
        // createItemDecoration.
        return new GridLayoutManager(getContext(), 3);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        final int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.classification_recycler_space);
        final int verticalSpace = getResources().getDimensionPixelSize(R.dimen.base_padding_left);

        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // The column comes from the adapter position modulo 3. Outer columns get the full
                // space on their outer side only, and the middle one gets half on each side.
                // getChildAdapterPosition returns -1 for a view without a position; in Java, -1 %
                // 3 is -1, so no case matches and only top and bottom are set.
                switch (position % 3) {
                    case 0:
                        // first column
                        outRect.left = horizontalSpace;
                        outRect.right = 0;
                        break;
                    case 1:
                        outRect.left = horizontalSpace / 2;
                        outRect.right = horizontalSpace / 2;
                        break;
                    case 2:
                        outRect.left = 0;
                        outRect.right = horizontalSpace;
                        break;
                }

                // Only the first row gets a top gap; each row gets a bottom gap, so rows are
                // spaced by exactly verticalSpace.
                if (position < 3) {
                    outRect.top = verticalSpace;
                }
                outRect.bottom = verticalSpace;
            }
        };
    }

    @Override
    protected void requestFirstPage(EventBus eventBus) {
        // The first page is fetched with the refresh flag and the same code 1000 as the plain
        // request.
        RadioRequests.requestRefreshedRadios(eventBus);
    }

    @Override
    protected void requestMorePage(EventBus eventBus) {
        RadioRequests.requestMoreRadios(eventBus);
    }

    @Override
    protected void onItemClick(ApiSongItem data, int position) {
        LogUtil.debug(TAG, "handleItemClick: " + data.toString());
        // position is the adapter index, which playFrom relies on to pick the same item in its
        // song list.
        playFrom(position);
    }

    private void playFrom(int position) {
        // Every loaded item is converted in adapter order, so position keeps pointing at the
        // tapped item inside the new playlist.
        final ArrayList<SongDetail> songs = new ArrayList<>();
        for (ApiSongItem apiSongItem : adapter.getData()) {
            songs.add(apiSongItem.toSong());
        }

        PlaylistManager.playList(songs, position);
    }

    private class RadioItemAdapter extends BaseQuickAdapter<ApiSongItem, BaseViewHolder> {

        private RadioItemAdapter() {
            super(R.layout.item_radio_view);
        }

        @Override
        protected void convert(BaseViewHolder holder, ApiSongItem data) {
            // R.drawable.default_image_shape is passed for use when the item has no loaded image.
            ImageLoader.load(data.imageUrl, holder.getView(R.id.iv_img), R.drawable.default_image_shape);
            holder.setText(R.id.tv_title, data.name);
        }
    }
}
