/*
 * Holds one saved playlist: its id, name, image address, song count and the time it was saved,
 * with a toString that prints these fields for logging.
 */
package com.mirazo.music.db.entity;

/**
 * 收藏的歌单
 */
public class FavoritePlaylist {

    /**
     * 歌单ID
     */
    public int id;

    /**
     * 歌单名称
     */
    public String name;

    /**
     * 歌单专辑图片地址
     */
    public String image;

    /**
     * 歌单歌曲数量
     */
    public int songsCount;

    /**
     * 歌单收藏时间
     */
    public long timestamp;

    @Override
    public String toString() {
        return "FavoritePlayList{" +
                "mId=" + id +
                ", mName='" + name + '\'' +
                ", mImage='" + image + '\'' +
                ", mSongsCount='" + songsCount + '\'' +
                ", mTimeStamp=" + timestamp +
                '}';
    }
}
