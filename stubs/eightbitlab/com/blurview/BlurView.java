/*
 * Stand-in for the BlurView library's BlurView (not served): a view that shows, blurred, what the
 * root view it is set up with draws behind it, redrawn each time the view draws.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    /** The root is drawn at 1/SCALE of the size and blurred there. */
    private static final int SCALE = 8;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private ViewGroup root;
    private BlurAlgorithm algorithm;
    private float radius = 16f;
    private boolean drawingRoot;

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView setupWith(ViewGroup root) {
        this.root = root;
        invalidate();
        return this;
    }

    public BlurView setBlurAlgorithm(BlurAlgorithm algorithm) {
        this.algorithm = algorithm;
        invalidate();
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.radius = radius;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (root == null || algorithm == null || getWidth() == 0 || getHeight() == 0 || drawingRoot) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth() / SCALE), Math.max(1, getHeight() / SCALE),
                Bitmap.Config.ARGB_8888);
        Canvas rootCanvas = new Canvas(bitmap);
        rootCanvas.scale(1f / SCALE, 1f / SCALE);
        int[] at = new int[2];
        int[] rootAt = new int[2];
        getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        rootCanvas.translate(rootAt[0] - at[0], rootAt[1] - at[1]);
        drawingRoot = true;
        root.draw(rootCanvas);
        drawingRoot = false;
        canvas.save();
        canvas.scale(SCALE, SCALE);
        canvas.drawBitmap(algorithm.blur(bitmap, radius), 0, 0, paint);
        canvas.restore();
    }
}
