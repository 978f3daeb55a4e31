/*
 * Shows the genre catalog as a three-column grid of cover images under a toolbar, and opens a
 * ClassificationListFragment for the tapped genre. Data comes through GenreApi with request id
 * 1000 for a first or refreshed page and 1001 for more. These are the same values that
 * getResultCode and getResultMoreCode return. Grid spacing is split between the RecyclerView side
 * padding set in onViewCreated and the per-item offsets from createItemDecoration. Together they
 * give each outer edge the full base_padding_left.
 */
package com.mirazo.music.app.classification;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleWebRecyclerFragment;
import com.mirazo.music.app.classification.api.GenreApi;
import com.mirazo.music.app.classification.model.ApiGenreResult.ApiGenreData;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.main.MainActivity;
import com.bravovio.image.CropImageDisplayer;
import com.bravovio.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class ClassificationFragment extends SimpleWebRecyclerFragment<ApiGenreData> {

    public static final String TAG = LogUtil.getTag(ClassificationFragment.class);

    public static ClassificationFragment newInstance() {
        ClassificationFragment classificationFragment = new ClassificationFragment();
        Bundle bundle = new Bundle();
        // This flag is the only argument; the grid needs no genre data from the bundle.
        bundle.putBoolean("EXTRA_PADDING_STATUS_BAR", true);
        classificationFragment.setArguments(bundle);
        return classificationFragment;
    }

    @Override protected int getLayoutId() {
        return R.layout.base_toolbar_recycler_layout;
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupToolbar();
        this.setToolbarTitleRes(R.string.classification);

        int spanSpace = getResources().getDimensionPixelSize(R.dimen.classification_recycler_space);
        // Side padding is reduced by spanSpace because the decoration adds spanSpace on the outer
        // side of the first and last columns. With base_padding_left 16 and spanSpace 12, padding
        // is 4 and the outer gap is 4 + 12 = 16.
        int padding = getResources().getDimensionPixelSize(R.dimen.base_padding_left) - spanSpace;

        mRecyclerView.setPadding(padding, 0, padding, 0);
    }

    @Override protected void onItemClick(final ApiGenreData data, final int position) {
        LogUtil.debug(TAG, "handleItemClick: " + data.toString());
        // Assumes the host is MainActivity. The tapped genre's name and dataId become the list
        // screen's toolbar title and its genre_id query.
        castHostActivity(MainActivity.class)
            .replaceContentFragment(ClassificationListFragment.newInstance(data.name,data.dataId),
                ClassificationListFragment.TAG);
    }

    @Override protected void requestData() {
        GenreApi.loadGenres(eventBus, 1000);
    }

    @Override protected int getResultCode() {
        // Keep this equal to the id passed in requestData and requestFirstPage, and 1001 below
        // equal to the id in requestMorePage, so each id stays paired with its request.
        return 1000;
    }

    @Override protected int getResultMoreCode() {
        return 1001;
    }

    @Override protected BaseQuickAdapter<ApiGenreData, BaseViewHolder> createAdapter() {
        return new GenreAdapter();
    }

    @Override protected RecyclerView.LayoutManager createLayoutManager() {
        // Span count 3 must match the % 3 and position < 3 checks in the item decoration.
        return new GridLayoutManager(getContext(), 3);
    }

    @Override protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override protected RecyclerView.ItemDecoration createItemDecoration() {

        final int spanSpace = getResources().getDimensionPixelSize(R.dimen.classification_recycler_space);
        final int padding = getResources().getDimensionPixelSize(R.dimen.base_padding_left);

        return new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                                       final RecyclerView.State state) {

                // getChildAdapterPosition returns -1 (NO_POSITION) for a view with no adapter
                // position. In Java -1 % 3 is -1, so it falls to default and gets no side offsets,
                // though -1 < 3 still gives it a top gap.
                int position = parent.getChildAdapterPosition(view);
                int rem = position % 3;

                switch (rem) {

                    //最左
                    case 0:
                        outRect.left = spanSpace;
                        outRect.right = 0;
                        break;

                    //中间
                    case 1:
                        // Inner gaps: column 0's right offset 0 plus column 1's left offset
                        // spanSpace/2, and column 1's right offset spanSpace/2 plus column 2's
                        // left offset 0. Both gaps are therefore spanSpace/2; with 12 each is 6,
                        // and an odd spanSpace loses one pixel to integer division.
                        outRect.left = spanSpace / 2;
                        outRect.right = spanSpace / 2;
                        break;

                    //最右
                    case 2:
                        outRect.left = 0;
                        outRect.right = spanSpace;
                        break;
                    default:
                        break;
                }

                // Positions 0 to 2 form the first row, so only that row gets a top gap. Later rows
                // are spaced by the bottom offset of the row above.
                if (position < 3) {
                    outRect.top = padding;
                }

                //bottom，每个item全部一致
                outRect.bottom = padding;
            }
        };
    }

    @Override protected void requestFirstPage(final EventBus eventBus) {
        GenreApi.refreshGenres(eventBus, 1000);
    }

    @Override protected void requestMorePage(final EventBus eventBus) {
        GenreApi.loadMoreGenres(eventBus, 1001);
    }

    private class GenreAdapter extends BaseQuickAdapter<ApiGenreData, BaseViewHolder> {

        private GenreAdapter() {
            super(R.layout.item_classification);
        }

        @Override protected void convert(final BaseViewHolder helper, final ApiGenreData item) {
            ImageView imageView = helper.getView(R.id.iv_image);

            // Only the cover image is bound; the genre name is not shown in the cell, and
            // default_image_shape is the placeholder drawable.
            ImageLoader.load(item.imageUrl, CropImageDisplayer.getInstance(), imageView,
                R.drawable.default_image_shape);
        }
    }
}
