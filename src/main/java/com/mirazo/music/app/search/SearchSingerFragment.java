/*
 * Singer result tab, with SINGERS_URL, the ApiSearchSingers model and code 1006 (1007 for later
 * pages) handed to SearchListFragment. Each row shows the singer's image and name, and a tap opens
 * that singer's detail page in MainActivity.
 */
package com.mirazo.music.app.search;

import com.bravovio.image.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.search.history.SearchRepository;
import com.mirazo.music.app.search.model.ApiSearchSingers;
import com.mirazo.music.app.singer.SingerDetailFragment;

/**
 * The catalogue's singers matching the query; a tap opens the singer.
 */
public class SearchSingerFragment extends SearchListFragment<ApiSearchSingers.ApiSingerItem> {

    public SearchSingerFragment() {
        // 1006 sits right after the albums tab's 1004/1005, and its page code is 1007, so the
        // tabs' results never share a code.
        super(SearchRepository.SINGERS_URL, ApiSearchSingers.class, 1006);
    }

    public static SearchSingerFragment newInstance(String query) {
        return withQuery(new SearchSingerFragment(), query);
    }

    @Override
    protected void onItemClick(ApiSearchSingers.ApiSingerItem item, int position) {
        // The detail page is opened by singerId and tagged with SingerDetailFragment.logTag.
        castHostActivity(MainActivity.class).replaceContentFragment(
                SingerDetailFragment.newInstance(item.singerId), SingerDetailFragment.logTag);
    }

    @Override
    protected BaseQuickAdapter<ApiSearchSingers.ApiSingerItem, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<ApiSearchSingers.ApiSingerItem, BaseViewHolder>(R.layout.item_singer) {
            @Override
            protected void convert(BaseViewHolder helper, ApiSearchSingers.ApiSingerItem item) {
                // default_image_shape is the placeholder used when the image is absent or still
                // loading.
                ImageLoader.load(item.singerImage, helper.getView(R.id.iv_item_singer_img), R.drawable.default_image_shape);
                helper.setText(R.id.tv_item_singer_name, item.singerName);
            }
        };
    }
}
