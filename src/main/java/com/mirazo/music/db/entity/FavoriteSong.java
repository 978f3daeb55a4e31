/*
 * Holds one favorited song, with the same song fields as SongDetail plus the time it was
 * favorited. It converts back to a SongDetail through toSongDetail, and SongDetail.toFavoriteSong
 * builds it the other way.
 */
package com.mirazo.music.db.entity;

/**
 * 收藏的歌曲
 */
public class FavoriteSong {

    /**
     * 歌曲ID
     */
    public int songId;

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
     * Copied across in both directions, by toSongDetail here and by SongDetail.toFavoriteSong.
     */
    public String youtubeId;

    /**
     * 歌曲时长
     */
    public int duration;

    /**
     * 歌曲收藏时间
     */
    public long timestamp;

    /**
     * Copies every song field, with songId becoming id. The favorite time is not copied, so the
     * result's Integer timestamp stays null.
     */
    public SongDetail toSongDetail() {
        SongDetail songDetail = new SongDetail();
        songDetail.id = songId;
        songDetail.type = type;
        songDetail.name = name;
        songDetail.singerName = singerName;
        songDetail.singerId = singerId;
        songDetail.albumName = albumName;
        songDetail.albumId = albumId;
        songDetail.image = image;
        songDetail.duration = duration;
        songDetail.youtubeId = youtubeId;
        return songDetail;
    }

    @Override
    public String toString() {
        // The printed text leaves out type and youtubeId.
        return "FavoriteSong{" +
                "mSongId=" + songId +
                ", mName='" + name + '\'' +
                ", mSingerName='" + singerName + '\'' +
                ", mSingerId=" + singerId +
                ", mAlbumName='" + albumName + '\'' +
                ", mAlbumId=" + albumId +
                ", mImage='" + image + '\'' +
                ", mDuration=" + duration +
                ", mTimeStamp=" + timestamp +
                '}';
    }
}
