/*
 * Runs UpdateChecker against the StandInServer's version JSON on a private EventBus, and checks
 * that the version request went over https. It then checks where openUpdatePage sends the user for
 * each value of SettingStore's fromMarket flag. When the flag is false, a DownloadManager request
 * fetches the offered APK. When the server's setting has been fetched and the flag turns true, an
 * activity is started on the app's market page instead.
 */
package com.mirazo.music.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;

import com.mirazo.music.Wait;
import com.mirazo.music.setting.ServerSettingLoader;
import com.mirazo.music.setting.SettingStore;
import com.mirazo.music.update.model.GetVersionInfoResult;
import com.mirazo.standin.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The update check against the stand-in's version JSON (1.1.0, code 110; the app is 1.0.0, code 100). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * Collects every event posted on the test's own bus, because onEvent accepts Object.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * A subscriber to Object receives every event type, since a new EventBus delivers events to
     * subscribers of their superclasses.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** The version is fetched over https; "Update" downloads the offered APK until the stand-in's setting (fromMarket) sends it to the store. */
    @Test
    public void updateDownloadsTheApkOrOpensTheStore() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // A bus of its own keeps events posted on the default bus out of the queue.
        EventBus bus = new EventBus();
        bus.register(this);
        UpdateChecker.checkUpdate(context, bus, true);
        // Waits up to 10 seconds for the first event; the event itself is not checked.
        events.poll(10, TimeUnit.SECONDS);
        Wait.received("/api/configurations/music_android_version.json", "");
        for (Map<String, String> request : StandInServer.received()) {
            if (request.get("path").equals("/api/configurations/music_android_version.json")) {
                assertEquals("https", request.get("scheme"));
            }
        }

        // The flag is cleared first, so the first openUpdatePage takes the download path.
        SettingStore.getInstance().setFromMarket(false); // as before the app has the server's setting
        UpdateChecker.openUpdatePage(context);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first download request must be for the APK URL offered by the version JSON.
        assertEquals("http://config.example/download/music-1.1.0.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());

        ServerSettingLoader.fetchServerSetting();
        // Fetching the server's setting must turn fromMarket on before the second openUpdatePage.
        Wait.until(() -> SettingStore.getInstance().isFromMarket());
        UpdateChecker.openUpdatePage(context);
        // The started activity's data must be the market details URI for the app's package.
        assertEquals("market://details?id=com.mirazo.music", shadowOf(context).getNextStartedActivity().getDataString());
    }
}
