/*
 * Describes one song. FavoriteSong and SongRecord both build it through toSongDetail, and
 * toFavoriteSong turns it into a FavoriteSong stamped with the current time.
 */
package com.mirazo.music.db.entity;

public class SongDetail {

    /**
     * 歌曲ID
     */
    public int id;

    /**
     * 歌曲类型
     */
    public int type;

    /**
     * 歌曲名称
     */
    public String name;

    /**
     * 歌手名称
     */
    public String singerName;

    /**
     * 歌手id
     */
    public int singerId;

    /**
     * 专辑名称
     */
    public String albumName;

    /**
     * 专辑id
     */
    public int albumId;

    /**
     * 专辑图片名称
     */
    public String image;

    /**
     * 歌曲时长
     */
    public int duration;

    /**
     * youtube id
     */
    public String youtubeId;

    /**
     * Boxed, so it is null unless set. The toSongDetail methods of FavoriteSong and SongRecord
     * leave it null.
     */
    public Integer timestamp;

    public FavoriteSong toFavoriteSong() {
        FavoriteSong song = new FavoriteSong();
        song.songId = id;
        song.type = type;
        song.name = name;
        song.singerName = singerName;
        song.singerId = singerId;
        song.albumName = albumName;
        song.albumId = albumId;
        song.image = image;
        song.youtubeId = youtubeId;
        song.duration = duration;
        // The saved time is the moment of conversion in epoch milliseconds, not any value from
        // this object, so converting twice gives two different times.
        song.timestamp = System.currentTimeMillis();
        return song;
    }
}
