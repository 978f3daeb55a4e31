/*
 * Stand-in for BlurView's SupportRenderScriptBlur (the BlurView library is not served, and
 * RenderScript does not run here): blurs with a two-pass box blur in plain Java.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;

public class SupportRenderScriptBlur implements BlurAlgorithm {

    public SupportRenderScriptBlur(Context context) {
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float blurRadius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int radius = Math.max(1, Math.round(blurRadius));
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        pass(pixels, rows, height, width, 1, width, radius);
        pass(rows, pixels, width, height, width, 1, radius);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel of count lines of length pixels over radius pixels on either side. */
    private static void pass(int[] in, int[] out, int count, int length, int step, int lineStep, int radius) {
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int color = in[start + k * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
