/*
 * Fetches the remote settings document on a background task and saves its fromMarket flag into
 * SettingStore. A failed fetch returns null and leaves the stored flag as it was.
 */
package com.mirazo.music.setting;

import com.mirazo.music.setting.model.GetServerSettingResult;
import com.bravovio.task.ContextTask;
import com.bravovio.task.TaskUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

public class ServerSettingLoader {
    private static SettingStore settingStore = SettingStore.getInstance();

    public static void fetchServerSetting() {
        TaskUtils.submit(new FetchSettingTask());
    }

    private static class FetchSettingTask extends ContextTask {

        @Override
        protected void doWork() {
            HttpRequest request = HttpRequest.create("http://config.example/api/configurations/music_android_configuration.json");
            GetServerSettingResult serverSettingResult = RequestDispatcher.fetch(request, GetServerSettingResult.class);
            if (serverSettingResult != null) {
                settingStore.setFromMarket(serverSettingResult.fromMarket);
            }
        }
    }
}
