/*
 * Shows the user's favorite albums as a list whose rows come from the LiveData that getLiveData
 * returns from FavoriteRepository, each row drawn by the inner adapter from a SongItem. Tapping a
 * row opens AlbumDetailFragment for that album inside MainActivity, and each row's popup menu
 * removes just that album from favorites. The toolbar delete action calls showFragmentById with
 * request code 2, and createFragment turns that same code into a confirm dialog whose confirm
 * button clears every favorite album. The options menu only takes part because onCreate calls
 * setHasOptionsMenu(true).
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
import com.mirazo.music.app.album.AlbumDetailFragment;
import com.mirazo.music.app.base.SimpleDbRecyclerFragment;
import com.mirazo.music.app.favorite.store.FavoriteRepository;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.db.entity.SongItem;
import com.mirazo.music.dialog.MessageDialogFragment;
import com.bravovio.image.ImageLoader;

import java.util.List;

public class FavoriteAlbumFragment extends SimpleDbRecyclerFragment<SongItem> {

    public static final String TAG = LogUtil.getTag(FavoriteAlbumFragment.class);

    private class AlbumItemAdapter extends BaseQuickAdapter<SongItem, BaseViewHolder> {

        private AlbumItemAdapter() {
            super(R.layout.item_favorite_view);
        }

        @Override
        protected void convert(BaseViewHolder holder, SongItem item) {
            holder.setText(R.id.text_item_title, item.name);

            // The number in the subtitle is item.type, formatted into the albums_song_count
            // string, so this field has to hold the album's song count.
            String songsCount = FavoriteAlbumFragment.this.getResources().getString(R.string.albums_song_count, item.type);
            holder.setText(R.id.text_item_subtitle, songsCount);

            // image
            ImageView imageView = holder.getView(R.id.image);
            // item.albumName is what gets passed to ImageLoader as the image source, with
            // default_image_shape as the drawable resource argument.
            ImageLoader.load(item.albumName, imageView, R.drawable.default_image_shape);

            bindPopupMenu(holder, item);
        }

        /**
         * convert runs again each time a recycled row is rebound, and setOnClickListener replaces
         * the earlier listener, so the final songItem captured here always matches the row now on
         * screen.
         */
        private void bindPopupMenu(BaseViewHolder holder, final SongItem songItem) {
            holder.getView(R.id.popup_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new PopupMenu is built on each tap and anchored to the tapped view, so no
                    // menu state carries over between rows.
                    PopupMenu popupMenu = new PopupMenu(mContext, v);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only popup_song_delete has a case; any other item in the popup_song
                            // menu falls through and does nothing.
                            switch (item.getItemId()) {
                                case R.id.popup_song_delete:
                                    FavoriteRepository.removeFavoriteAlbum(mContext, songItem);
                                    break;
                            }
                            // Returning false reports the click as not consumed, even after a
                            // removal.
                            return false;
                        }
                    });

                    popupMenu.inflate(R.menu.popup_song);
                    popupMenu.show();
                }
            });
        }
    }

    @Override
    protected void onItemClick(SongItem item, int position) {
        LogUtil.debug(TAG, "handleItemClick: " + item.toString());

        // The cast assumes MainActivity hosts this fragment, because replaceContentFragment is
        // only available there.
        MainActivity activity = castHostActivity(MainActivity.class);
        activity.replaceContentFragment(AlbumDetailFragment.newInstance(item.id), AlbumDetailFragment.TAG);
    }

    @Override
    public LiveData<List<SongItem>> getLiveData() {
        return FavoriteRepository.observeFavoriteAlbums();
    }

    @Override
    protected BaseQuickAdapter<SongItem, BaseViewHolder> createAdapter() {
        return new AlbumItemAdapter();
    }

    /**
     * Request code 2 must match the showFragmentById(2) call in onOptionsItemSelected; any other
     * code falls back to the base class.
     */
    @Override
    protected DialogFragment createFragment(int requestCode, Bundle args) {
        DialogFragment fragment;
        switch (requestCode) {
            case 2:
                final MessageDialogFragment dialog = new MessageDialogFragment();
                dialog.setMessage(getResources().getString(R.string.dialog_delete_favorite_album_title));
                // A dialog that cannot be cancelled can only be closed with one of its two
                // buttons, so the user has to make an explicit choice.
                dialog.setCancelable(false);
                dialog.setConfirmButton(R.string.app_dialog_confirm);
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This dialog parameter hides the outer MessageDialogFragment, and it is
                        // null-checked before cancel; the clear below still runs either way.
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        // Unlike the per-row removal, this clears all favorite albums and takes no
                        // context.
                        FavoriteRepository.clearFavoriteAlbums();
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
        // Without this flag the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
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
        // Only action_delete is handled here; the result still comes from super, so the click is
        // not marked consumed.
        if (id == R.id.action_delete) {
            showFragmentById(2);
        }
        return super.onOptionsItemSelected(item);
    }

}
