/*
 * Holds one song as read from JSON, with each field bound to a snake_case key, and converts it
 * into a SongDetail entity field by field. toString gives a readable dump for logging.
 */
package com.mirazo.music.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.mirazo.music.db.entity.SongDetail;

@JSONType
public class ApiSongItem {
    @JSONField(name = "id")
    public int songId;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "singer_name")
    public String singerName;

    @JSONField(name = "singer_id")
    public int singerId;

    @JSONField(name = "album_name")
    public String albumName;

    @JSONField(name = "album_id")
    public int albumId;

    @JSONField(name = "image")
    public String imageUrl;

    @JSONField(name = "duration")
    public int duration;

    @JSONField(name = "youtube_id")
    public String youtubeId;

    /**
     * Copies every field one to one, renaming songId to id and imageUrl to image. Strings are
     * assigned rather than copied, so the new SongDetail shares the same String references.
     */
    public SongDetail toSong() {
        SongDetail song = new SongDetail();
        song.id = this.songId;
        song.name = this.name;
        song.type = this.type;
        song.singerName = this.singerName;
        song.singerId = this.singerId;
        song.albumName = this.albumName;
        song.albumId = this.albumId;
        song.image = this.imageUrl;
        song.duration = this.duration;
        song.youtubeId = this.youtubeId;
        return song;
    }

    @Override
    public String toString() {
        // Leaves out type and youtubeId, so two items that differ only in those fields print the
        // same.
        return "ApiSongItem{" +
                "id=" + songId +
                ", name='" + name + '\'' +
                ", singerName='" + singerName + '\'' +
                ", singerId=" + singerId +
                ", albumName='" + albumName + '\'' +
                ", albumId=" + albumId +
                ", image='" + imageUrl + '\'' +
                ", duration=" + duration +
                '}';
    }
}
