/*
 * Looks up song information by numeric id by sending it as the "id" query parameter of a fixed
 * HTTP endpoint, returning whatever RequestDispatcher.fetch produces for ApiGetSongInfoResult.
 */
package com.mirazo.music.player2;

import com.mirazo.music.model.ApiGetSongInfoResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

public class SongInfoApi {
    public static ApiGetSongInfoResult fetchSongInfo(int songId) {
        return RequestDispatcher.fetch(
                HttpRequest.create("http://songs.example/api/song/info")
                        .addQuery("id", songId),
                ApiGetSongInfoResult.class);
    }
}
