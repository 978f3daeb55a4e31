package com.mirazo.music.app.favorite;

import android.arch.lifecycle.LiveData;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleDbRecyclerFragment;
import com.mirazo.music.app.favorite.store.FavoriteRepository;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.db.entity.FavoriteSong;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.dialog.MessageDialogFragment;
import com.mirazo.music.player2.PlaylistManager;
import com.bravovio.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorite songs tab. Tapping a row plays the whole favorites list from that row. Rows can be
 * removed one at a time or all at once.
 */
public class FavoriteSongFragment extends SimpleDbRecyclerFragment<FavoriteSong> {

    public static final String TAG = LogUtil.getTag(FavoriteSongFragment.class);

    public class SongItemAdapter extends b_2<FavoriteSong, c_2> {

        public SongItemAdapter() {
            super(R.layout.item_favorite_song_view);
        }

        @Override
        protected void a(c_2 holder, FavoriteSong item) {
            holder.a(R.id.text_item_title, item.name);

            // image
            ImageView imageView = (ImageView) holder.c(R.id.image);
            ImageLoader.load(item.image, imageView, R.drawable.default_image_shape);

            holder.a(R.id.text_item_subtitle, item.singerName);
            // The shown index is one more than holder.e(). For example, 0 shows as "1." and 4 as
            // "5.".
            holder.a(R.id.tv_index, holder.e() + 1 + ".");

            bindPopupMenu(holder, item);
        }

        private void bindPopupMenu(c_2 holder, final FavoriteSong song) {
            holder.c(R.id.popup_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new menu is built on each click. It acts on the song captured when this
                    // row was bound.
                    PopupMenu popupMenu = new PopupMenu(b, v);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.popup_song_delete:
                                    // Only this row's song goes to the repository. Other menu ids
                                    // do nothing.
                                    FavoriteRepository.removeFavoriteSong(b, song);
                                    break;
                            }
                            return false;
                        }
                    });

                    popupMenu.a(R.menu.popup_song);
                    popupMenu.b();
                }
            });
        }
    }

    /**
     * Builds the queue from every song the adapter holds, in the order shown, so pos must index
     * this list. For example, with 5 favorites and pos 2, all 5 are queued and the third one is
     * picked.
     */
    private void playFavoriteSongs(int pos) {
        ArrayList<SongDetail> list = new ArrayList<>();
        for (FavoriteSong favoriteSong : adapter.l()) {
            list.add(favoriteSong.toSongDetail());
        }

        PlaylistManager.playList(list, pos);
    }

    @Override
    protected void onItemClick(FavoriteSong item, int position) {
        LogUtil.debug(TAG, "handleItemClick: " + item.toString());
        // The clicked position is passed on unchanged as the start index of the queue.
        playFavoriteSongs(position);
    }

    @Override
    public LiveData<List<FavoriteSong>> getLiveData() {
        return FavoriteRepository.observeFavoriteSongs();
    }

    @Override
    protected b_2<FavoriteSong, c_2> createAdapter() {
        return new SongItemAdapter();
    }

    @Override
    protected h createFragment(int requestCode, Bundle args) {
        h fragment;
        switch (requestCode) {
            case 2:
                final MessageDialogFragment dialog = new MessageDialogFragment();
                dialog.setMessage(r().getString(R.string.dialog_delete_favorite_song_title));
                dialog.b(false);
                dialog.setConfirmButton(R.string.app_dialog_confirm);
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm handler closes the dialog first, then clears every favorite
                        // song.
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        FavoriteRepository.clearFavoriteSongs();
                    }
                });
                dialog.setCancelButton(R.string.app_dialog_cancel);
                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                });
                dialog.b(false);
                fragment = dialog;
                break;
            default:
                fragment = super.createFragment(requestCode, args);
                break;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogUtil.debug(TAG, "onCreateOptionsMenu: ");
        inflater.inflate(R.menu.menu_delete, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.debug(TAG, "onOptionsItemSelected: ");
        int id = item.getItemId();
        // The delete action opens request 2, the confirmation built in createFragment. The result
        // from super is still returned.
        if (id == R.id.action_delete) {
            showFragmentById(2);
        }
        return super.onOptionsItemSelected(item);
    }

}
