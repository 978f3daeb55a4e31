/*
 * Snapshot of the player that listeners receive: current song, timing, play state, and buffering
 * and loading status.
 */
package com.mirazo.music.player;

import com.mirazo.music.db.entity.SongDetail;

public class PlayerState {
    public SongDetail song;

    public long duration;

    public long position;

    public int playState;

    public boolean buffering;

    public int bufferPercent;

    public boolean loading;
}
