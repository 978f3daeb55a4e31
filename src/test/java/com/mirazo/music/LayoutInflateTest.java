/*
 * Goes through every layout and drawable that src/main/res defines, whether as a file or as a
 * values alias, and finds each id by reflection on the R classes. Layouts are inflated into a
 * throwaway FrameLayout under the app theme. Drawables are drawn onto a bitmap and the alpha of
 * the centre pixel is checked. Failures are collected instead of thrown, so one run lists every
 * bad resource in the assertion message. Native graphics mode makes Robolectric render real
 * pixels.
 */
package com.mirazo.music;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every layout of the app inflates, and every drawable of the app draws something (its centre
 * pixel is not transparent).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutInflateTest {

    /**
     * Wrapping the application in AppTheme lets theme attributes used by layouts and drawables
     * resolve.
     */
    private final Context context = new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        for (String name : appResources("layout")) {
            try {
                int id = R.layout.class.getField(name).getInt(null);
                XmlResourceParser parser = context.getResources().getLayout(id);
                // The parser skips ahead to the root start tag to learn whether the layout is a
                // merge.
                while (parser.next() != XmlPullParser.START_TAG) {
                }
                // A <merge> layout is inflated into its parent, as the views that use one do.
                inflater.inflate(id, new FrameLayout(context), "merge".equals(parser.getName()));
            } catch (Exception | Error e) {
                // Errors are caught as well as exceptions, so one broken layout is recorded and
                // the loop goes on.
                failed.add(name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void everyDrawableShows() throws Exception {
        List<String> blank = new ArrayList<>();
        for (String name : appResources("drawable")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.class.getField(name).getInt(null));
            // Drawables with no intrinsic size report -1, and the 48 px floor still gives them a
            // canvas; a 24x24 icon is drawn at 48x48.
            int width = Math.max(drawable.getIntrinsicWidth(), 48);
            int height = Math.max(drawable.getIntrinsicHeight(), 48);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            // Shifting right by 24 leaves the alpha byte. The unsigned shift turns an opaque 0xFF
            // into 255, not -1.
            if (bitmap.getPixel(width / 2, height / 2) >>> 24 == 0) {
                blank.add(name);
            }
        }
        assertEquals(new ArrayList<String>(), blank);
    }

    /**
     * The names of one type that src/main/res defines, as files or as values items (aliases). The
     * libraries' resources share the R classes and are left out.
     */
    private static Set<String> appResources(String type) throws Exception {
        // The path is relative to the working directory, so the tests must run from a directory
        // whose parent holds src/main.
        File res = new File("../src/main/res");
        Set<String> names = new TreeSet<>();
        for (String file : new File(res, type).list()) {
            // The name is cut at the first dot, so "icon.xml" gives "icon" and "frame.9.png" gives
            // "frame".
            names.add(file.substring(0, file.indexOf('.')));
        }
        // Matches aliases such as <item name="x" type="drawable">, written with name before type,
        // as the pattern expects.
        Pattern item = Pattern.compile("<item name=\"(\\w+)\" type=\"" + type + "\"");
        for (File values : new File(res, "values").listFiles()) {
            Matcher matcher = item.matcher(new String(Files.readAllBytes(values.toPath()), "UTF-8"));
            while (matcher.find()) {
                names.add(matcher.group(1));
            }
        }
        return names;
    }
}
