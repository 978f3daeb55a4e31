package com.mirazo.music.app.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * The tags of a TagFlowLayout: one view per item of the list.
 */
public abstract class TagAdapter<T> {
    final List<T> tags;

    public TagAdapter(List<T> tags) {
        this.tags = tags;
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
