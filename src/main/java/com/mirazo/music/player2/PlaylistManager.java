/*
 * Holds one process-wide play queue and the position in it as static state. The state is restored
 * once from the playing_songs table, or from song records when that table is empty, together with
 * the saved index. Methods that start or change playback need a player binder and do nothing
 * without one. They call load() first, change currentIndex or the list, then call
 * binder.playOrLogin() so the service plays getCurrentSong(). Every index change is written back
 * to PlayerPreference.
 */
package com.mirazo.music.player2;

import com.mirazo.music.app.App;
import com.mirazo.music.db.MusicDatabase;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.db.entity.SongRecord;
import com.mirazo.music.player.event.PlaybackStateEvent;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player.service.PlayerServiceHelper;
import com.mirazo.music.preference.PlayerPreference;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlaylistManager {
    /**
     * Mode 0 steps forward in order and wraps around, 1 stays on the current song, and 2 jumps to
     * a random other song. The value is re-read from preferences on every load().
     */
    private static int playbackMode;
    private static int currentIndex = 0;
    private static boolean initialized = false;
    private static List<SongDetail> playlist = new ArrayList<>();

    /**
     * Synchronized so that concurrent first calls do not load the queue twice. The mode is
     * refreshed on every call, but the index and list are read only on the first one.
     */
    public synchronized static void load() {
        PlayerPreference preference = PlayerPreference.getInstance();
        playbackMode = preference.getPlaybackMode();
        if (!initialized) {
            currentIndex = preference.getPlaybackIndex();
            playlist = MusicDatabase.getInstance(App.getInstance()).playingSongDao().getAll();
            if (playlist.isEmpty()) {
                playlist = loadFromDatabase();
            }
            initialized = true;
        }
    }

    public static void playAt(int index) {
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            load();
            // The index is not bounds-checked here; getCurrentSong clamps it when the service asks
            // for the song.
            currentIndex = index;
            binder.playOrLogin();
            PlayerPreference.getInstance().setPlaybackIndex(currentIndex);
        }
    }

    public static void playList(List<SongDetail> playlist, int index) {
        if (playlist != null && playlist.size() != 0) {
            PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
            if (binder != null) {
                load();
                currentIndex = index;
                // the new queue replaces the stored one, each song keeping its place in song_order
                for (int i = 0; i < playlist.size(); i++) {
                    playlist.get(i).timestamp = i;
                }
                // The stored queue is wiped before the insert, so the table holds exactly the new
                // list.
                MusicDatabase.getInstance(App.getInstance()).playingSongDao().deleteAll();
                MusicDatabase.getInstance(App.getInstance()).playingSongDao().insertAll(playlist);
                // The parameter shadows the field, hence the class qualifier. The field's list is
                // refilled in place rather than reassigned.
                PlaylistManager.playlist.clear();
                PlaylistManager.playlist.addAll(playlist);
                binder.playOrLogin();
                PlayerPreference.getInstance().setPlaybackIndex(currentIndex);
            }
        }
    }

    public static void playNext(boolean clickedByUser) {
        load();
        PlayerPreference preference = PlayerPreference.getInstance();
        // Only the index moves and is saved here; starting the song is left to the caller.
        currentIndex = nextIndex(clickedByUser);
        preference.setPlaybackIndex(currentIndex);
    }

    public static void playPrevious(boolean clickedByUser) {
        load();
        currentIndex = previousIndex(clickedByUser);
        PlayerPreference.getInstance().setPlaybackIndex(currentIndex);
    }

    public static List<SongDetail> getPlaylist() {
        return playlist;
    }

    public static boolean removeSong(int index) {
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder == null) {
            return false;
        }
        // Captured before the removal so the method can tell later whether the removed song was
        // the one playing.
        int oldIndex = currentIndex;
        load();

        SongDetail songDetail = playlist.remove(index);
        // Removing an earlier song shifts the current one down. For example, with current 3,
        // removing 1 gives current 2.
        if (currentIndex > index) {
            currentIndex--;
        }
        if (currentIndex == index) {
            if (currentIndex == 0) {
                currentIndex = 0;
            }
            // If the last song was current and is removed, the position moves back to the new last
            // song. For example, in a list of 5 with current 4, removing 4 leaves size 4 and
            // current 3.
            if (currentIndex == playlist.size()) {
                currentIndex = playlist.size() - 1;
            }
        }

        MusicDatabase.getInstance(App.getInstance()).playingSongDao().delete(songDetail);
        // An emptied queue still calls playOrLogin so the service reacts to having no current
        // song, and it is the only case that returns true.
        if (PlaylistManager.playlist.size() == 0) {
            binder.playOrLogin();
            EventBus.getDefault().post(new PlaybackStateEvent());
            return true;
        } else {
            // Playback restarts only when the removed song was the playing one.
            if (oldIndex == index) {
                binder.playOrLogin();
            }
            PlayerPreference.getInstance().setPlaybackIndex(currentIndex);
            return false;
        }
    }

    private static int nextIndex(boolean clickedByUser) {
        int index = 0;

        // a manual skip leaves single-song repeat for list looping
        if (clickedByUser && playbackMode == 1) {
            // This override lasts only for this call, because the next load() re-reads the saved
            // mode.
            playbackMode = 0;
        }

        switch (playbackMode) {
            case 0: {
                int size = playlist.size();
                // With size 5, index 4 wraps to (4 + 1) % 5 = 0. An empty list yields 0.
                index = size == 0 ? 0 : (currentIndex + 1) % size;
                break;
            }
            case 1:
                index = currentIndex;
                break;
            case 2: {
                Random random = new Random();
                random.setSeed(System.currentTimeMillis());

                int size = playlist.size();
                if (size == 0 || size == 1) {
                    index = 0;
                } else {
                    // nextInt(size - 1) draws from size - 1 slots, and values at or above
                    // currentIndex shift up by one, skipping the current song. For example, with
                    // size 4 and current 2, draws 0, 1, 2 become 0, 1, 3.
                    index = random.nextInt(size - 1);
                }
                if (index >= currentIndex) {
                    index = index + 1;
                }
            }
        }
        return index;
    }

    /**
     * The index is clamped into 0..size-1. On an empty list the clamp gives -1, get throws, and
     * the catch turns that into null.
     */
    public synchronized static SongDetail getCurrentSong() {
        load();
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (currentIndex >= playlist.size() - 1) {
            currentIndex = playlist.size() - 1;
        }
        try {
            return playlist.get(currentIndex);
        } catch (Exception e) {
        }
        return null;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    private static int previousIndex(boolean clickedByUser) {
        int index = 0;

        if (clickedByUser && playbackMode == 1) {
            // As in nextIndex, the switch away from mode 1 is not saved and reverts on the next
            // load().
            playbackMode = 0;
        }
        switch (playbackMode) {
            case 0: {
                int size = playlist.size();
                // Adding size before the modulo keeps the result non-negative. With size 5, index
                // 0 goes to (0 + 4) % 5 = 4.
                index = size == 0 ? 0 : (currentIndex + size - 1) % size;
                break;
            }
            case 1:
                index = currentIndex;
                break;
            case 2: {
                Random random = new Random();
                random.setSeed(System.currentTimeMillis());

                int size = playlist.size();
                if (size == 0 || size == 1) {
                    index = 0;
                } else {
                    index = random.nextInt(size - 1);
                }
                if (index >= currentIndex) {
                    index = index + 1;
                }
            }
        }
        return index;
    }

    public static boolean hasCurrentSong() {
        load();
        // Returns false only when getCurrentSong finds nothing, in practice when the queue is
        // empty.
        return getCurrentSong() != null;
    }

    public static void clearPlaylist() {
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            load();
            currentIndex = 0;
            // The queue is cleared both in memory and in the playing_songs table, so a later load
            // finds nothing stored.
            playlist.clear();

            MusicDatabase.getInstance(App.getInstance()).playingSongDao().deleteAll();
            binder.playOrLogin();
            EventBus.getDefault().post(new PlaybackStateEvent());
            PlayerPreference.getInstance().setPlaybackIndex(currentIndex);
        }
    }

    /**
     * Builds a fallback queue from the song records in DAO order. A null or empty result gives an
     * empty list, never null.
     */
    private static List<SongDetail> loadFromDatabase() {
        List<SongRecord> songRecordList = MusicDatabase.getInstance(App.getInstance()).songRecordDao().getRecords();
        List<SongDetail> songDetailList;
        if (songRecordList != null && !songRecordList.isEmpty()) {
            songDetailList = new ArrayList<>(songRecordList.size());
            for (SongRecord songRecord : songRecordList) {
                songDetailList.add(songRecord.toSongDetail());
            }
        } else {
            songDetailList = new ArrayList<>();
        }

        return songDetailList;
    }
}
