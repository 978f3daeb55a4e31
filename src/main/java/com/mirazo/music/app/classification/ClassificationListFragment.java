/*
 * Lists the entries of one genre, each with name, song count and cover, and opens a
 * PlayListDetailFragment for the tapped entry. newInstance stores the genre name and id in the
 * arguments. onHandleArguments copies them into fields that later set the toolbar title and the
 * genre_id of every GenreApi request. Requests use id 1002 for a first or refreshed page and 1003
 * for more, matching getResultCode and getResultMoreCode.
 */
package com.mirazo.music.app.classification;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleWebRecyclerFragment;
import com.mirazo.music.app.classification.api.GenreApi;
import com.mirazo.music.app.classification.model.ApiGenreListResult.ApiGenreListData;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.playlist.PlayListDetailFragment;
import com.bravovio.image.CropImageDisplayer;
import com.bravovio.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class ClassificationListFragment extends SimpleWebRecyclerFragment<ApiGenreListData> {

    public static final String TAG = LogUtil.getTag(ClassificationListFragment.class);

    /**
     * Filled only by onHandleArguments and holding null and 0 until then, so that method has to
     * run before onViewCreated and before any request.
     */
    private String genreName;
    private int genreId;

    public static ClassificationListFragment newInstance(String name,int id) {
        ClassificationListFragment classificationListFragment = new ClassificationListFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read in onHandleArguments. A missing int key reads back
        // there as 0.
        bundle.putString("QUERY_PARAMETER_CLASSIFICATION_LIST_NAME",name);
        bundle.putInt("QUERY_PARAMETER_CLASSIFICATION_LIST_GENRE_ID",id);
        bundle.putBoolean("EXTRA_PADDING_STATUS_BAR", true);
        classificationListFragment.setArguments(bundle);
        return classificationListFragment;
    }

    @Override protected int getLayoutId() {
        return R.layout.base_toolbar_recycler_layout;
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupToolbar();
        // Relies on genreName having already been read from the arguments.
        this.setToolbarTitle(genreName);
    }

    @Override protected void onHandleArguments(Bundle args){
        genreName = args.getString("QUERY_PARAMETER_CLASSIFICATION_LIST_NAME");
        genreId = args.getInt("QUERY_PARAMETER_CLASSIFICATION_LIST_GENRE_ID");
    }

    @Override protected void onItemClick(final ApiGenreListData item, final int position) {
        LogUtil.debug(TAG, "handleItemClick: item = " + item.toString());
        castHostActivity(MainActivity.class)
            .replaceContentFragment(PlayListDetailFragment.newInstance(item.itemId,item.itemName),
                PlayListDetailFragment.TAG);
    }

    @Override protected void requestData() {
        // All three request methods pass the same genreId, so every page comes from the genre
        // chosen on the previous screen.
        GenreApi.loadGenreList(eventBus,genreId
            , 1002);
    }

    @Override protected int getResultCode() {
        return 1002;
    }

    @Override protected int getResultMoreCode() {
        return 1003;
    }

    @Override protected BaseQuickAdapter<ApiGenreListData, BaseViewHolder> createAdapter() {
        return new ListAdapter();
    }

    @Override protected void requestFirstPage(final EventBus eventBus) {
        GenreApi.refreshGenreList(eventBus,genreId ,
            1002);
    }

    @Override protected void requestMorePage(final EventBus eventBus) {
        GenreApi.loadMoreGenreList(eventBus,genreId,
            1003);
    }

    private class ListAdapter extends BaseQuickAdapter<ApiGenreListData, BaseViewHolder> {

        private ListAdapter() {
            super(R.layout.item_classification_list_view);
        }

        @Override protected void convert(final BaseViewHolder holder, final ApiGenreListData item) {
            final TextView nameView = holder.getView(R.id.tv_name);
            final ImageView coverView = holder.getView(R.id.iv_cover);

            nameView.setText(item.itemName);
            // The song count fills the albums_song_count format string and is written into the
            // tv_singer view, not a singer name.
            holder.setText(R.id.tv_singer,
                mContext.getString(R.string.albums_song_count, item.songCount));

            ImageLoader.load(item.imageUrl, CropImageDisplayer.getInstance(), coverView,
                R.drawable.default_image_shape);
        }
    }
}
