/*
 * Keeps searched words through Room: insert and delete each run one adapter statement in a
 * transaction, deleteAll clears the table, and observeAll returns a LiveData list that refills
 * whenever Room reports that search_history changed. The LiveData's query object is acquired once
 * per observeAll call and reused by every recompute.
 */
package com.mirazo.music.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.mirazo.music.db.entity.SearchHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the search_history table. Saving a word again replaces its row, so only its
 * newest time is kept.
 */
public class SearchHistoryDaoImpl implements SearchHistoryDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SearchHistory> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<SearchHistory> deletionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public SearchHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // Placeholder 1 is word and 2 is timestamp; a null word binds SQL NULL instead of
                // calling bindString, which rejects null.
                return "INSERT OR REPLACE INTO `search_history`(`word`,`timestamp`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistory value) {
                if (value.word == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.word);
                }
                statement.bindLong(2, value.timestamp);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // Rows are matched by word only. A null word binds NULL, and since = NULL is never
                // true in SQL, such a call deletes nothing.
                return "DELETE FROM `search_history` WHERE `word` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistory value) {
                if (value.word == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.word);
                }
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM search_history";
            }
        };
    }

    @Override
    public LiveData<List<SearchHistory>> observeAll() {
        // DESC puts the largest timestamp first, so words saved at 5 and 9 list as 9, then 5. The
        // statement is shared by every compute of this LiveData, so it is released only in
        // finalize below.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM search_history ORDER BY timestamp DESC", 0);
        return new ComputableLiveData<List<SearchHistory>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<SearchHistory> compute() {
                // The observer is created and registered on the first compute only, so later
                // recomputes add no duplicates; weak registration keeps the tracker from holding
                // this LiveData alive.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("search_history") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // invalidate marks the value stale and makes ComputableLiveData run
                            // compute again, which reruns the query.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // Each compute opens a fresh cursor on the reused statement and closes it in
                // finally. The list is built anew, so observers get a new list on each change.
                Cursor cursor = database.query(statement);
                try {
                    int _cursorIndexOfWord = cursor.getColumnIndexOrThrow("word");
                    int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("timestamp");
                    List<SearchHistory> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        SearchHistory _item = new SearchHistory();
                        _item.word = cursor.getString(_cursorIndexOfWord);
                        _item.timestamp = cursor.getLong(_cursorIndexOfTimestamp);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        }.getLiveData();
    }

    @Override
    public void insert(SearchHistory history) {
        // If the insert throws, setTransactionSuccessful is never reached and endTransaction rolls
        // back, so a failing insert leaves the table as it was.
        database.beginTransaction();
        try {
            insertionAdapter.insert(history);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(SearchHistory history) {
        database.beginTransaction();
        try {
            deletionAdapter.handle(history);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired before the transaction and released after it in
        // finally, so it goes back to its pool whether or not the delete succeeds.
        SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }
}
