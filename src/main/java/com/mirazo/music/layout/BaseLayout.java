/*
 * Abstract ViewGroup that runs a cached measure and layout cycle for its subclasses. Each
 * constructor records screen size, status bar and action bar heights and shared padding
 * dimensions, then calls its hooks, ending with onInitialize, afterInit and createRects. All of
 * this runs before the subclass constructor body. onMeasure calls measureContent only when the
 * cached measurement is stale and then always calls computeSizes; onLayout calls computeRects and,
 * when the frame changed or content is ready, layoutContent. The cache is invalidated by
 * requestRelayout, a configuration change or a new incoming measure size.
 */
package com.mirazo.music.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.mirazo.music.R;

public abstract class BaseLayout extends ViewGroup {
	
	/**
	 * Shared by every instance; filled from dimension resources by the first constructor that
	 * finds paddingMiddle still 0.
	 */
	protected static int paddingVerySmall = 0;
	protected static int paddingSmall = 0;
	protected static int paddingMiddle = 0;
	protected static int paddingLittleLarge = 0;
	protected static int paddingLarge = 0;
	protected static int paddingXLarge = 0;
	protected static int paddingXXLarge = 0;
	protected static int paddingXXXLarge = 0;
	
	/**
	 * Static, so each constructor overwrites these values for all instances.
	 */
	public static int statusBarHeight;
	public static int actionBarHeight;
	
	/**
	 * Set once measureContent has run for the current size; cleared by requestRelayout or a size
	 * change, which makes the next measure re-run measureContent.
	 */
	protected boolean contentReady = false;
	/*
	 * when forceMeasure is true, measureContent() runs on every measure
	 * even if contentReady is true
	 */
	private boolean forceMeasure = false;
	
	public int screenWidth = 0;
	public int screenHeight = 0;
	/**
	 * Sizes from the last measure specs seen in onMeasure, not the view's own measured dimensions;
	 * subclasses size and place children against these.
	 */
	public int measuredWidth = 0;
	public int measuredHeight = 0;
	protected Context context;
	
	public BaseLayout(Context context) {
		super(context);
		this.context = context;
		DisplayMetrics m = getResources().getDisplayMetrics();
		// Normalised to portrait: width holds the shorter display side and height the longer,
		// whatever the current orientation.
		screenWidth = Math.min(m.heightPixels, m.widthPixels);
		screenHeight = Math.max(m.heightPixels, m.widthPixels);
		statusBarHeight = getStatusBarHeight();
		actionBarHeight = getActionBarHeight();
		// paddingMiddle serves as the loaded flag, so later instances skip the resource lookups
		// and reuse the static values.
		if(paddingMiddle == 0){
			paddingVerySmall = getResources().getDimensionPixelSize(R.dimen.padding_very_small);
			paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
			paddingMiddle = getResources().getDimensionPixelSize(R.dimen.padding_middle);
			paddingLittleLarge = getResources().getDimensionPixelSize(R.dimen.padding_little_large);
			paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
			paddingXLarge = getResources().getDimensionPixelSize(R.dimen.padding_x_large);
			paddingXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
			paddingXXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xxx_large);
		}
		// These hooks run inside the superclass constructor, before subclass field initializers; a
		// subclass field given an initializer would overwrite what createRects assigned.
		onInitialize(this.context);
		afterInit();
		createRects();
	}
	
	public BaseLayout(Context context, Bundle savedInstanceState) {
		super(context);
		this.context = context;
		DisplayMetrics m = getResources().getDisplayMetrics();
		screenWidth = Math.min(m.heightPixels, m.widthPixels);
		screenHeight = Math.max(m.heightPixels, m.widthPixels);
		statusBarHeight = getStatusBarHeight();
		actionBarHeight = getActionBarHeight();
		if(paddingMiddle == 0){
			paddingVerySmall = getResources().getDimensionPixelSize(R.dimen.padding_very_small);
			paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
			paddingMiddle = getResources().getDimensionPixelSize(R.dimen.padding_middle);
			paddingLittleLarge = getResources().getDimensionPixelSize(R.dimen.padding_little_large);
			paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
			paddingXLarge = getResources().getDimensionPixelSize(R.dimen.padding_x_large);
			paddingXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
			paddingXXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xxx_large);
		}
		// The saved-state hook runs before onInitialize, so restored values are already in place
		// when onInitialize runs.
		onInitializeState(context, savedInstanceState);
		onInitialize(this.context);
		afterInit();
		createRects();
	}
	
	public BaseLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		// Unlike the other two constructors, this one keeps the display sides as reported for the
		// current orientation.
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		statusBarHeight = getStatusBarHeight();
		actionBarHeight = getActionBarHeight();
		if(paddingMiddle == 0){
			paddingVerySmall = getResources().getDimensionPixelSize(R.dimen.padding_very_small);
			paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
			paddingMiddle = getResources().getDimensionPixelSize(R.dimen.padding_middle);
			paddingLittleLarge = getResources().getDimensionPixelSize(R.dimen.padding_little_large);
			paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
			paddingXLarge = getResources().getDimensionPixelSize(R.dimen.padding_x_large);
			paddingXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
			paddingXXXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xxx_large);
		}
        onInitialize(this.context);
        afterInit();
        createRects();
	}
	
	protected static void measureToZero(View v){
		// UNSPECIFIED in both directions imposes no limit, so the view reports its own natural
		// size.
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
	
	private int getActionBarHeight(){
		int tvActionBarSize = 0;
		TypedValue tv = new TypedValue();
		// Resolves the theme's actionBarSize attribute to pixels; returns 0 when the theme does
		// not define it.
		if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
		    tvActionBarSize = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		return tvActionBarSize;
	}
	
	public void onInitialize(Context context){
	}
	
	public void onInitializeState(Context context, Bundle savedInstanceState){
		
	}
	
	protected void measureExactly(View v, int w, int h){
		v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}
	
	protected void layoutInRect(View v, Rect r){
		v.layout(r.left, r.top, r.right, r.bottom);
	}
	
	public abstract void measureContent();
	
	public abstract void createRects();
	
	public abstract void layoutContent(boolean changed, int l, int t, int w, int h);
	
	protected void computeSizes(){}
	
	protected void computeRects(){}
	
	public void afterInit(){
	}
	
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform status_bar_height dimension by name; returns 0 when no such
		// resource id is found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		    result = getResources().getDimensionPixelSize(resourceId);
		}
	    return result;
	}
	
	/**
	 * Clears contentReady here and, recursively, in every BaseLayout child, so the whole subtree
	 * re-runs measureContent on the next pass; other child types are not walked into.
	 */
	public void requestRelayout(){
		contentReady = false;
		int childCount = getChildCount();
		for(int i=0;i<childCount;++i){
			View v = getChildAt(i);
			if(v instanceof BaseLayout)
				((BaseLayout)v).requestRelayout();
		}
		requestLayout();
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration config){
		// These follow the new orientation, unlike the portrait-normalised values from two of the
		// constructors.
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		requestRelayout();
		super.onConfigurationChanged(config);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int w, int h){
		computeRects();
		// computeRects runs on every layout; layoutContent is skipped on a pass where the frame is
		// unchanged and content has not been measured.
		if(changed || contentReady){
			layoutContent(changed, l, t, w, h);
		}
		// The finish listener fires once, on the first layout after it is set, and is then
		// cleared.
		if(finishLayoutListener != null){
			finishLayoutListener.onFinishLayout();
			finishLayoutListener = null;
		}
	}
	
	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec){
		int _measuredHeight = MeasureSpec.getSize(hMeasureSpec);
		int _measuredWidth = MeasureSpec.getSize(wMeasureSpec);
		// A change of either size invalidates the cached content measurement.
		if(_measuredHeight != measuredHeight || _measuredWidth != measuredWidth){
			contentReady = false;
		}
		measuredWidth = _measuredWidth;
		measuredHeight = _measuredHeight;
		if(!contentReady||forceMeasure){
			measureContent();
			contentReady = true;
		}
		// computeSizes runs on every measure, even when measureContent was skipped, so subclasses
		// can derive sizes from children measured earlier.
		computeSizes();
		// This sets a default measured dimension; the subclasses shown overwrite it with
		// setMeasuredDimension after measuring their children.
		super.onMeasure(wMeasureSpec, hMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int newSizeWidth, int newSizeHeight, int oldSizeWidth, int oldSizeHeight) {
		super.onSizeChanged(newSizeWidth, newSizeHeight, oldSizeWidth, oldSizeHeight);
		// Only one size listener is held; a later setter call replaces it.
		if(onSizeChangedListener != null){
			onSizeChangedListener.onSizeChanged();
		}
	}
	
	private OnFinishLayoutListener finishLayoutListener;
	private OnSizeChangedListener onSizeChangedListener;
	public interface OnFinishLayoutListener{
		void onFinishLayout();
	}
	public interface OnSizeChangedListener{
		void onSizeChanged();
	}
	public void setOnFinishLayoutListener(OnFinishLayoutListener l){
		finishLayoutListener = l;
	}
	public void setOnSizeChangedListener(OnSizeChangedListener l){
		onSizeChangedListener = l;
	}

}
