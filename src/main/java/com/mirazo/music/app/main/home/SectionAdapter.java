package com.mirazo.music.app.main.home;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.mirazo.music.R;
import com.mirazo.music.app.main.model.ApiHomepageResult.ApiHomePage.ApiHomePageItem;
import com.bravovio.image.CropImageDisplayer;
import com.bravovio.image.ImageLoader;

import java.util.List;

/**
 * Homepage module Item
 */
public class SectionAdapter extends b_2<ApiHomePageItem, c_2> {

    public SectionAdapter(List<ApiHomePageItem> datas) {
        super(R.layout.item_section_view, datas);
    }

    @Override
    protected void a(c_2 helper, ApiHomePageItem item) {
        // Shows a cropped image with its title and subtitle. The subtitle comes from the item's
        // s_title JSON field.
        ImageLoader.load(item.image, CropImageDisplayer.getInstance2(),
                helper.c(R.id.iv_img), R.drawable.default_image_shape);
        helper.a(R.id.tv_title, item.title);
        helper.a(R.id.tv_subtitle, item.subtitle);
    }
}
