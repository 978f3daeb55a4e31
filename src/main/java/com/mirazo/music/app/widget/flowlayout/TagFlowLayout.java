/*
 * Rebuilds its children from a TagAdapter, one view per list item in list order, and forwards each
 * tap to the OnTagClickListener with that view's index in the list.
 */
package com.mirazo.music.app.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout of the views a TagAdapter makes; a tap on one is handed to the OnTagClickListener
 * with its position.
 */
public class TagFlowLayout extends FlowLayout {
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        // Old tags are removed first, so a second setAdapter replaces the tags rather than
        // appending to them.
        removeAllViews();
        for (int i = 0; i < adapter.tags.size(); i++) {
            // Each click handler captures its own index. The listener field is read only at tap
            // time, so it can be set after setAdapter but must be set before any tap.
            final int position = i;
            View tag = adapter.getView(this, i, adapter.tags.get(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                }
            });
            addView(tag);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
