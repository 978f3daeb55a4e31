/*
 * Lists play-history records from HistoryRepository.getAllHistory() using the database-backed list
 * base, with a toolbar titled history and a delete menu action. Tapping a row converts every shown
 * record to a SongDetail and starts playback of that list at the tapped position. The menu action
 * shows a confirm dialog, built in createFragment under id 2, whose confirm button clears all
 * history. Each row also has a popup menu that deletes that one record.
 */
package com.mirazo.music.app.history;

import android.arch.lifecycle.LiveData;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleDbRecyclerFragment;
import com.mirazo.music.app.history.data.HistoryRepository;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.db.entity.SongRecord;
import com.mirazo.music.dialog.MessageDialogFragment;
import com.mirazo.music.player2.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends SimpleDbRecyclerFragment<SongRecord> {
    public static final String TAG = LogUtil.getTag(HistoryFragment.class);

    @Override
    protected int getLayoutId() {
        return R.layout.base_toolbar_history_recycler_layout;
    }

    @Override
    protected DialogFragment createFragment(int fragmentId, Bundle args) {
        switch (fragmentId) {
            // Id 2 is the one that onOptionsItemSelected passes to showFragmentById; other ids go
            // to the superclass.
            case 2:
                MessageDialogFragment dialogFragment = new MessageDialogFragment();
                dialogFragment.setMessage(getResources().getString(R.string.dialog_delete_history_title));
                dialogFragment.setCancelable(false);
                dialogFragment.setConfirmButton(R.string.app_dialog_confirm);
                dialogFragment.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels the dialog before clearing, and the clear still runs when dialog
                        // is null.
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        HistoryRepository.clearHistory();
                    }
                });
                dialogFragment.setCancelButton(R.string.app_dialog_cancel);
                dialogFragment.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                });
                dialogFragment.setCancelable(false);
                return dialogFragment;
            default:
               return super.createFragment(fragmentId, args);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_delete, menu);
    }

    @Override
    protected void onItemClick(SongRecord historySong, int position) {
        LogUtil.debug(TAG,"onItemClick: historySong = " + historySong.toString());
        // The whole adapter list is converted in order, so position points to the same song in
        // songDetails as in the shown list. For example, with 3 records and a tap on the second,
        // playList gets 3 details and position 1.
        List<SongRecord> songRecords = adapter.getData();
        List<SongDetail> songDetails = new ArrayList<>(songRecords.size());
        for (SongRecord songRecord : songRecords) {
            songDetails.add(songRecord.toSongDetail());
        }
        PlaylistManager.playList(songDetails, position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public LiveData<List<SongRecord>> getLiveData() {
        return HistoryRepository.getAllHistory();
    }

    @Override
    protected BaseQuickAdapter<SongRecord, BaseViewHolder> createAdapter() {
        return new HistoryAdapter();
    }

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        // A true flag makes BaseFragment pad the root view by the status bar height.
        args.putBoolean("EXTRA_PADDING_STATUS_BAR",true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.debug(TAG, "onOptionsItemSelected: ");
        if (item.getItemId() == R.id.action_delete) {
            showFragmentById(2);
        }
        // The delete action still falls through to super, so the return value is whatever the
        // superclass gives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super creates the adapter, and toolbar was found in onViewCreated, so both exist before
        // setupToolbar runs here.
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        setToolbarTitleRes(R.string.history);
    }

    /**
     * Binds each SongRecord row with its name, its singer, a 1-based index and a popup menu that
     * has a delete action.
     */
    private class HistoryAdapter extends BaseQuickAdapter<SongRecord, BaseViewHolder> {

        private HistoryAdapter() {
            super(R.layout.item_history_song_view);
        }

        private void bindPopupMenu(BaseViewHolder helper, final SongRecord song) {
            View popupMenu = helper.getView(R.id.popup_menu);
            popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new PopupMenu is built on each click and anchored to the tapped view.
                    PopupMenu popup = new PopupMenu(mContext, view);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.popup_song_delete:
                                    // Deletes only this row's record; no row is removed from the
                                    // adapter here, so the list changes only if the observed
                                    // LiveData emits again.
                                    HistoryRepository.deleteHistory(mContext, song);
                                    break;
                                default:
                            }
                            // Returns false for every item, including the handled delete.
                            return false;
                        }
                    });
                    popup.inflate(R.menu.popup_song);
                    popup.show();
                }
            });
        }

        @Override
        protected void convert(BaseViewHolder helper, SongRecord item) {
            helper.setText(R.id.tv_name, item.name);
            helper.setText(R.id.tv_singer, item.singerName);
            // Adds 1 and a dot to helper.getAdapterPosition(), so 0 shows as "1.".
            helper.setText(R.id.tv_index,helper.getAdapterPosition() + 1+".");
            bindPopupMenu(helper, item);
        }
    }
}
