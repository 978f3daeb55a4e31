package com.mirazo.music.app.history.data;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.mirazo.music.app.App;
import com.mirazo.music.db.MusicDatabase;
import com.mirazo.music.db.entity.SongRecord;

import java.util.List;

/**
 * Every method reaches the data through MusicDatabase.songRecordDao(). The class keeps no state.
 */
public class HistoryRepository {

    /**
     * Returns LiveData, so callers observe changes instead of fetching once.
     */
    public static LiveData<List<SongRecord>> getAllHistory() {
        return MusicDatabase.getInstance(App.getInstance()).songRecordDao().getRecordsLiveData();
    }

    public static SongRecord getHistoryById(int historyId) {
        return MusicDatabase.getInstance(App.getInstance()).songRecordDao().getRecord(historyId);
    }

    /**
     * This uses the caller's application context, where the other methods use App.getInstance().
     */
    public static void deleteHistory(Context context,SongRecord record) {
        MusicDatabase.getInstance(context.getApplicationContext()).songRecordDao().delete(record);
    }

    public static void insertHistory(SongRecord songRecord) {
        MusicDatabase.getInstance(App.getInstance()).songRecordDao().insert(songRecord);
    }

    public static void clearHistory() {
        MusicDatabase.getInstance(App.getInstance()).songRecordDao().deleteAll();
    }
}
