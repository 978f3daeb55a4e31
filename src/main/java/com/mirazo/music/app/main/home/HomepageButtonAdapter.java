/*
 * Binds each button item of a type 2 home page row to item_button_view. It loads the item's image
 * into iv_icon with CropImageDisplayer and the default_image_shape placeholder, then sets the
 * title.
 */
package com.mirazo.music.app.main.home;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.main.model.ApiHomepageResult.ApiHomePage.ApiHomePageItem;
import com.bravovio.image.CropImageDisplayer;
import com.bravovio.image.ImageLoader;

import java.util.List;

/**
 * Home menu adapter
 */
class HomepageButtonAdapter extends BaseQuickAdapter<ApiHomePageItem, BaseViewHolder> {

    /**
     * The list is the page's items, which HomepageAdapter also indexes by position when a button
     * is tapped.
     */
    HomepageButtonAdapter(List<ApiHomePageItem> datas) {
        super(R.layout.item_button_view, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, ApiHomePageItem item) {
        ImageLoader.load(item.image, CropImageDisplayer.getInstance(), helper.getView(R.id.iv_icon), R.drawable.default_image_shape);
        helper.setText(R.id.tv_title, item.title);
    }
}
