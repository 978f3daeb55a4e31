/*
 * Reports that a song was played. reportPlay submits a background task that builds a small JSON
 * text by hand, encodes it with PayloadEncoder and queues a request to the tracking endpoint. No
 * callback is given, so the response is not read.
 */
package com.mirazo.music.player;

import android.content.Context;
import android.text.TextUtils;

import com.bravovio.BaseApplication;
import com.bravovio.ad.DeviceInfo;
import com.bravovio.task.ContextTask;
import com.bravovio.task.TaskUtils;
import com.bravovio.util.PayloadEncoder;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

public class PlayTrackReporter {

    public static void reportPlay(int songId, String youtubeId) {
        TaskUtils.submit(new PlayTrackTask(songId, youtubeId));
    }

    private static class PlayTrackTask extends ContextTask {
        private int songId;
        private String youtubeId;

        public PlayTrackTask(int songId, String youtubeId) {
            // Uses the application instance as the context, so callers never pass one in.
            super(BaseApplication.getInstance());
            this.songId = songId;
            this.youtubeId = youtubeId;
        }

        @Override
        protected void doWork() {
            String payload = buildPayload(context, songId, youtubeId);
            HttpRequest request = HttpRequest.create("https://tracker.example/api/song/playTrack")
                    .setBody(PayloadEncoder.encode(payload));
            RequestDispatcher.enqueue(request, null, (HttpCallback) null, 0, null);
        }
    }

    /**
     * Built by string concatenation: the device JSON is inserted as is, song_id is quoted as a
     * string and timestamp is in whole seconds. For songId 12 and youtubeId abc the result is
     * {"device":…,"song_id":"12","youtube_id":"abc","timestamp":…}.
     */
    private static String buildPayload(Context context, int songId, String youtubeId) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"device\":").append(DeviceInfo.getDeviceJson(context));

        // A negative id leaves out song_id; zero is still sent.
        if (songId >= 0) {
            sb.append(",");
            sb.append("\"song_id\":\"").append(songId).append("\"");
        }

        // A null or empty youtubeId leaves out youtube_id.
        if (!TextUtils.isEmpty(youtubeId)) {
            sb.append(",");
            sb.append("\"youtube_id\":\"").append(youtubeId).append("\"");
        }

        sb.append(",");
        // Milliseconds since the epoch divided by 1000 and cast to int.
        sb.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000));
        sb.append("}");

        return sb.toString();
    }
}
