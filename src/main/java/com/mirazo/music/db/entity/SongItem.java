/*
 * Plain public fields describing a song with its singer, album name and a timestamp.
 */
package com.mirazo.music.db.entity;

public class SongItem {
    public int id;
    public String name;
    public int type;
    public String singerName;
    public int singerId;
    public String albumName;
    public long timestamp;
}
