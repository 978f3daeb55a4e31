/*
 * Puts a resource placeholder or a loaded bitmap into an ImageView target and leaves its scale
 * type alone. Other targets, a null bitmap and a resource id of zero or less do nothing.
 */
package com.bravovio.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class DefaultImageDisplayer implements ImageLoader.ImageDisplayer {
	private static DefaultImageDisplayer instance;
	
	protected DefaultImageDisplayer(){}
	
	public static DefaultImageDisplayer getInstance(){
		if(instance == null)
			instance = new DefaultImageDisplayer();
		return instance;
	}

	@Override
	public void showResource(Object target, int resId) {
		if(resId <= 0)
			return;
		if(target != null && target instanceof ImageView)
			((ImageView)target).setImageResource(resId);
	}

	@Override
	public void showBitmap(Object target, Bitmap bitmap) {
		if(bitmap == null || target == null || !(target instanceof ImageView))
			return;
		((ImageView)target).setImageBitmap(bitmap);
	}
}
