/*
 * Feeds a RecyclerView list of singers grouped into sticky sections by the first sort letter, with
 * each row showing a name and a round avatar. setSingers replaces the contents, and the header
 * methods derive each row's section from Singer.getSortLetters(). getPositionForSection maps a
 * letter back to the first row in that section. Row clicks go to an optional
 * OnSingerClickListener.
 */
package com.mirazo.music.app.singer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.mirazo.music.R;
import com.mirazo.music.app.singer.model.ApiSingerResult.ApiSingerPage.Singer;
import com.bravovio.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 歌手列表的适配器
 */
public class SingerAdapter extends RecyclerArrayAdapter<Singer, RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Null until setOnSingerClickListener is called; clicks made before then are ignored.
     */
    private OnSingerClickListener listener;

    // Binds the sort letter into the section header
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView headerTextView = (TextView) holder.itemView;
        headerTextView.setText(getItem(position).getSortLetters());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSingerViewHolder(parent, viewType);
    }

    public class SingerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public CircleImageView avatarView;

        public SingerViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_item_singer_name);
            avatarView = itemView.findViewById(R.id.iv_item_singer_img);
        }
    }

    public interface OnSingerClickListener {
        void onSingerClick(Singer singer);
    }

    // Header id is the first sort letter, so singers sharing it form one section
    @Override
    public long getHeaderId(int position) {
        // The char widens to a long, so 'A' gives 65. Rows whose sort letters differ in case get
        // different header ids, and a null or empty sort string throws here.
        return getItem(position).getSortLetters().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // onBindHeaderViewHolder casts this holder's itemView to TextView, so the root of
        // item_singer_header must be a TextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_singer_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * viewType is ignored because every item row uses the same item_singer layout.
     */
    public SingerViewHolder createSingerViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_singer, parent, false);
        return new SingerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds every item holder through
        // createSingerViewHolder.
        bindSingerItem((SingerViewHolder) holder, position);
    }

    public void setOnSingerClickListener(OnSingerClickListener listener) {
        this.listener = listener;
    }

    /**
     * The given list replaces everything shown; passing an empty list leaves the adapter empty.
     */
    public void setSingers(List<Singer> singers) {
        clear();
        addAll(singers);
    }

    /**
     * Scans rows in order and returns the first whose upper-cased first sort letter equals
     * sectionLetter, or -1 if none does. The letter must be upper case: with sort letters "beta",
     * 'B' matches but 'b' never does.
     */
    public int getPositionForSection(char sectionLetter) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = getItem(i).getSortLetters();
            if (sortStr.toUpperCase().charAt(0) == sectionLetter) {
                return i;
            }
        }

        return -1;
    }

    public void bindSingerItem(SingerViewHolder holder, int position) {
        final Singer singer = getItem(position);
        holder.nameView.setText(singer.name);
        // The default_image_shape drawable is the placeholder shown for the avatar.
        ImageLoader.load(singer.imageUrl, holder.avatarView, R.drawable.default_image_shape);
        // The listener field is read when the click happens, not when the row is bound, so a
        // listener set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSingerClick(singer);
                }
            }
        });
    }
}
