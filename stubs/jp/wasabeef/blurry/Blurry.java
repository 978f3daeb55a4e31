/*
 * Stand-in for the Blurry library (not served): puts a blurred copy of a bitmap into an
 * ImageView, blurred by BlurView's stand-in box blur.
 */
package jp.wasabeef.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import eightbitlab.com.blurview.SupportRenderScriptBlur;

public class Blurry {
    private static final int RADIUS = 25;

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static class Composer {
        private final Context context;
        private Bitmap bitmap;

        Composer(Context context) {
            this.context = context;
        }

        public Composer from(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public void into(ImageView target) {
            target.setImageBitmap(new SupportRenderScriptBlur(context).blur(bitmap, RADIUS));
        }
    }
}
