package com.mirazo.music.app.widget.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {

    private int duration = 1200; // how long each animation runs in millisecond

    public ViewPagerScroller(Context context) {
        super(context);
    }

    /**
     * Sets the ViewPager field mScroller to this instance by reflection; on failure the
     * stack trace is printed and nothing else happens.
     */
    public void injectScroller(ViewPager vp) {
        Field scroller;
        try {
            scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(vp, this);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * The passed duration is ignored; every scroll runs for the fixed 1200 ms.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
