/*
 * Shows a resource placeholder fitted whole in an ImageView with CENTER_INSIDE, and a loaded
 * bitmap filling the view with CENTER_CROP. Targets that are null or not ImageViews, resource ids
 * of zero or less and null bitmaps are ignored.
 */
package com.bravovio.image;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class CropImageDisplayer extends DefaultImageDisplayer{
	/**
	 * Created lazily by getInstance and shared afterwards.
	 */
	private static CropImageDisplayer instance;
	
	protected CropImageDisplayer(){}
	
	// hides DefaultImageDisplayer.getInstance(), so callers through this class get the cropping one
	public static CropImageDisplayer getInstance(){
		if(instance == null)
			instance = new CropImageDisplayer();
		return instance;
	}

	@Override
	public void showResource(Object target, int resId) {
		if(resId <= 0)
			return;
		if(target != null && target instanceof ImageView){
			ImageView iv = (ImageView)target;
			iv.setImageResource(resId);
			iv.setScaleType(ScaleType.CENTER_INSIDE);
		}
	}

	@Override
	public void showBitmap(Object target, Bitmap bitmap) {
		if(bitmap == null || target == null || !(target instanceof ImageView))
			return;
		ImageView view = (ImageView)target;
		view.setImageBitmap(bitmap);
		// The scale type is set on every bitmap, so it always replaces the one the placeholder
		// set.
		view.setScaleType(ScaleType.CENTER_CROP);
	}
}
