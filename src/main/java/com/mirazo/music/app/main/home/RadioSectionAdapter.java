/*
 * Binds each item of a type 4 section row to item_section_radio_view, showing only image and
 * title. Unlike SectionAdapter, it loads the image without CropImageDisplayer and shows no
 * subtitle.
 */
package com.mirazo.music.app.main.home;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.main.model.ApiHomepageResult.ApiHomePage.ApiHomePageItem;
import com.bravovio.image.ImageLoader;

import java.util.List;

/**
 * radio module item
 */
public class RadioSectionAdapter extends BaseQuickAdapter<ApiHomePageItem, BaseViewHolder> {

    public RadioSectionAdapter(List<ApiHomePageItem> datas) {
        super(R.layout.item_section_radio_view, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, ApiHomePageItem item) {
        ImageLoader.load(item.image, helper.getView(R.id.iv_img), R.drawable.default_image_shape);
        helper.setText(R.id.tv_title, item.title);
    }
}
