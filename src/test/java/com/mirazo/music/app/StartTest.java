package com.mirazo.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirazo.music.R;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.main.MainFragment;
import com.mirazo.music.app.search.SearchFragment;
import com.mirazo.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start as Android does it: the stand-in servers, the manifest's Application and launcher
 * activity, the storage permission answered as a user would, then the activity the app opens.
 * start() is also the README's start command: it prints the screen's visible texts and saves a
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    /**
     * A device's graphics runtime is up on the main thread before the app runs; here the app's
     * image threads would otherwise reach it first, which can abort the JVM.
     */
    @Before
    public void startGraphics() throws IOException {
        BitmapFactory.decodeFile(File.createTempFile("start", ".png").getPath());
    }

    /** Allow leads to MainActivity, whose home screen shows the stand-in catalogue's home page. */
    @Test
    public void start() throws Exception {
        Activity main = launch(answer(launch(launcherIntent()), PackageManager.PERMISSION_GRANTED));
        RecyclerView home = main.findViewById(R.id.rv_list);
        long end = System.currentTimeMillis() + 30000;
        while ((home.getAdapter() == null || home.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            run(50);
        }
        // Two seconds more, for the images.
        run(2000);
        List<View> windows = new ArrayList<>();
        windows.add(main.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        List<String> texts = new ArrayList<>();
        for (View window : windows) {
            collectTexts(window, texts);
        }
        System.out.println("Visible texts:\n  " + String.join("\n  ", texts));
        File file = new File("target/start.png").getAbsoluteFile();
        saveScreenshot(windows, file);
        System.out.println("Screenshot: " + file);
        assertTrue(texts.toString(), texts.contains("New albums"));
    }

    /** Back from a search's results returns to the home screen, with the app still running. */
    @Test
    public void backFromSearchResultsReturnsHome() throws Exception {
        AppCompatActivity main = (AppCompatActivity) launch(answer(launch(launcherIntent()), PackageManager.PERMISSION_GRANTED));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        SearchView searchView = (SearchView) ((Toolbar) search.getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        searchView.setQuery("tide", true);
        run(500);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG).isVisible());
    }

    /** Deny is an answer too: the app goes on, once, without the storage permission. */
    @Test
    public void deniedStorageStillOpensMainActivityOnce() throws Exception {
        answer(launch(launcherIntent()), PackageManager.PERMISSION_DENIED);
    }

    /** Runs the main looper for that many milliseconds of real time, as a device would. */
    private static void run(int millis) throws InterruptedException {
        for (int i = 0; i < millis; i += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Answers the permission request that the activity made before opening anything else; returns
     * the one activity it opens then.
     */
    private static Intent answer(Activity activity, int result) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
        assertTrue(activity.isFinishing());
        return next;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the activity's window, then each dialog centred on it over a dimmed screen. */
    private static void saveScreenshot(List<View> windows, File file) throws IOException {
        View screen = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            if (window != screen) {
                canvas.drawColor(0x99000000);
            }
            canvas.save();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
