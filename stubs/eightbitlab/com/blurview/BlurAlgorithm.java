/*
 * Stand-in for BlurView's BlurAlgorithm (the BlurView library is not served): how BlurView blurs.
 */
package eightbitlab.com.blurview;

import android.graphics.Bitmap;

public interface BlurAlgorithm {
    /** The bitmap blurred by the radius in pixels. */
    Bitmap blur(Bitmap bitmap, float blurRadius);
}
