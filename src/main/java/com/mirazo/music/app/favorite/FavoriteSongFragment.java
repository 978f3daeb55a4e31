/*
 * Lists the user's favorite songs, numbered in order, from the LiveData that getLiveData returns
 * from FavoriteRepository. Tapping a row turns every song the adapter currently holds into a
 * SongDetail list and hands it to PlaylistManager, starting at the tapped position. A row's popup
 * removes that one song. The toolbar delete action uses request code 2 to show a dialog built in
 * createFragment, and that dialog's confirm button clears all favorite songs. onCreate enables the
 * options menu that makes this possible.
 */
package com.mirazo.music.app.favorite;

import android.arch.lifecycle.LiveData;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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

public class FavoriteSongFragment extends SimpleDbRecyclerFragment<FavoriteSong> {

    public static final String TAG = LogUtil.getTag(FavoriteSongFragment.class);

    public class SongItemAdapter extends BaseQuickAdapter<FavoriteSong, BaseViewHolder> {

        public SongItemAdapter() {
            super(R.layout.item_favorite_song_view);
        }

        @Override
        protected void convert(BaseViewHolder holder, FavoriteSong item) {
            holder.setText(R.id.text_item_title, item.name);

            // image
            ImageView imageView = holder.getView(R.id.image);
            // item.image is the image source passed to ImageLoader, with default_image_shape as
            // the drawable resource argument.
            ImageLoader.load(item.image, imageView, R.drawable.default_image_shape);

            // The subtitle shows the singer's name, not a count as the album and playlist rows do.
            holder.setText(R.id.text_item_subtitle, item.singerName);
            // The shown index is one more than holder.getAdapterPosition(). For example, 0 shows as
            // "1." and 4 as "5.".
            holder.setText(R.id.tv_index, holder.getAdapterPosition() + 1 + ".");

            bindPopupMenu(holder, item);
        }

        /**
         * Each bind replaces the click listener and captures the final song, so a recycled row
         * never removes a song it showed earlier.
         */
        private void bindPopupMenu(BaseViewHolder holder, final FavoriteSong song) {
            holder.getView(R.id.popup_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is built fresh on each tap and anchored to the tapped view.
                    PopupMenu popupMenu = new PopupMenu(mContext, v);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only popup_song_delete is handled, and any other item does nothing.
                            // Returning false marks the click as not consumed.
                            switch (item.getItemId()) {
                                case R.id.popup_song_delete:
                                    FavoriteRepository.removeFavoriteSong(mContext, song);
                                    break;
                            }
                            return false;
                        }
                    });

                    popupMenu.inflate(R.menu.popup_song);
                    popupMenu.show();
                }
            });
        }
    }

    /**
     * Songs are converted in adapter order, so pos indexes the same song in the new list. For
     * example, tapping the third row gives pos 2, and list.get(2) is that row's song, which starts
     * playback while the others stay queued around it.
     */
    private void playFavoriteSongs(int pos) {
        ArrayList<SongDetail> list = new ArrayList<>();
        for (FavoriteSong favoriteSong : adapter.getData()) {
            list.add(favoriteSong.toSongDetail());
        }

        // The whole list is handed over together with the start index, so playback can continue
        // through the other favorites after the tapped one.
        PlaylistManager.playList(list, pos);
    }

    @Override
    protected void onItemClick(FavoriteSong item, int position) {
        LogUtil.debug(TAG, "handleItemClick: " + item.toString());
        // position is passed unchanged as the start index, so it has to be an index into
        // adapter.getData().
        playFavoriteSongs(position);
    }

    @Override
    public LiveData<List<FavoriteSong>> getLiveData() {
        return FavoriteRepository.observeFavoriteSongs();
    }

    @Override
    protected BaseQuickAdapter<FavoriteSong, BaseViewHolder> createAdapter() {
        return new SongItemAdapter();
    }

    /**
     * Request code 2 pairs with showFragmentById(2) in onOptionsItemSelected; any other code is
     * handled by the base class.
     */
    @Override
    protected DialogFragment createFragment(int requestCode, Bundle args) {
        DialogFragment fragment;
        switch (requestCode) {
            case 2:
                final MessageDialogFragment dialog = new MessageDialogFragment();
                dialog.setMessage(getResources().getString(R.string.dialog_delete_favorite_song_title));
                // Not cancellable, so the dialog closes only through one of its buttons.
                dialog.setCancelable(false);
                dialog.setConfirmButton(R.string.app_dialog_confirm);
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This dialog parameter hides the outer one and is null-checked before
                        // cancel; the songs are cleared regardless.
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        // This clears every favorite song at once, with no context, unlike the
                        // per-row removeFavoriteSong.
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
                dialog.setCancelable(false);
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
        // Without this flag the delete action never appears, and onOptionsItemSelected is never
        // called for this fragment.
        setHasOptionsMenu(true);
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
        // Only action_delete is acted on; the result still comes from super.
        if (id == R.id.action_delete) {
            showFragmentById(2);
        }
        return super.onOptionsItemSelected(item);
    }

}
