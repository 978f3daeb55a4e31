package com.mirazo.music.app.main.home;

import android.widget.ImageView;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.mirazo.music.R;
import com.mirazo.music.app.main.model.ApiHomepageResult.ApiHomePage.ApiHomePageItem;
import com.bravovio.image.CropImageDisplayer;
import com.bravovio.image.ImageLoader;

import java.util.List;

/**
 * Home menu adapter
 */
class HomepageButtonAdapter extends b_2<ApiHomePageItem, c_2> {

    HomepageButtonAdapter(List<ApiHomePageItem> datas) {
        super(R.layout.item_button_view, datas);
    }

    @Override
    protected void a(c_2 helper, ApiHomePageItem item) {
        // Each button shows a cropped icon, falling back to default_image_shape while loading or
        // on failure, with its title below.
        ImageView ivIcon = helper.c(R.id.iv_icon);
        ImageLoader.load(item.image, CropImageDisplayer.getInstance2(), ivIcon, R.drawable.default_image_shape);
        helper.a(R.id.tv_title, item.title);
    }
}
