/*
 * Binds each item of a type 3 section row to item_section_view: the image is loaded with
 * CropImageDisplayer and the default_image_shape placeholder, then title and subtitle are set.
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
 * Homepage module Item
 */
public class SectionAdapter extends BaseQuickAdapter<ApiHomePageItem, BaseViewHolder> {

    public SectionAdapter(List<ApiHomePageItem> datas) {
        super(R.layout.item_section_view, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, ApiHomePageItem item) {
        ImageLoader.load(item.image, CropImageDisplayer.getInstance(),
                helper.getView(R.id.iv_img), R.drawable.default_image_shape);
        helper.setText(R.id.tv_title, item.title);
        // subtitle comes from the JSON s_title field; of the three item adapters, only this one
        // shows it.
        helper.setText(R.id.tv_subtitle, item.subtitle);
    }
}
