/*
 * Keeps its items in an internal list. addAll appends and clear empties it, and each is followed
 * by notifyDataSetChanged, so every row rebinds. Subclasses create and bind the view holders and
 * read items by position through getItem.
 */
package com.mirazo.music.app.singer.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of items that subclasses read by position.
 */
public abstract class RecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> items = new ArrayList<>();

    public T getItem(int position) {
        // A position outside 0 to getItemCount()-1 throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addAll(Collection<? extends T> collection) {
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
