package com.mirazo.music.app.main.home;

import android.widget.ImageView;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.mirazo.music.R;
import com.mirazo.music.app.main.model.ApiHomepageResult.ApiHomePage.ApiHomePageItem;
import com.bravovio.image.ImageLoader;

import java.util.List;

/**
 * radio module item
 */
public class RadioSectionAdapter extends b_2<ApiHomePageItem, c_2> {

    public RadioSectionAdapter(List<ApiHomePageItem> datas) {
        super(R.layout.item_section_radio_view, datas);
    }

    @Override
    protected void a(c_2 helper, ApiHomePageItem item) {
        // Unlike SectionAdapter, no crop displayer is passed here, and only the title is shown,
        // with no subtitle.
        ImageLoader.load(item.image, (ImageView)helper.c(R.id.iv_img), R.drawable.default_image_shape);
        helper.a(R.id.tv_title, item.title);
    }
}
