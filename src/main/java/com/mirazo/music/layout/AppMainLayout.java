/*
 * Splits the main screen into a content frame and a bottom-anchored music controller frame that
 * can be shown or hidden. During BaseLayout's measure pass, measureContent lets the controller
 * pick its own height and computeSizes derives the controller and content heights from it.
 * onMeasure then measures both frames exactly, and computeRects and onLayout position them. With
 * the controller visible, the content height includes the controller's top padding, so the content
 * runs under that padded strip.
 */
package com.mirazo.music.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirazo.music.R;

public class AppMainLayout extends BaseLayout {
	
	private static final String tag = AppMainLayout.class.getCanonicalName();
	private FrameLayout appContainer;
	private FrameLayout musicControllerContainer;
	private int contentWidth;
	private int contentHeight;
	private int controllerWidth;
	private int controllerHeight;
	/**
	 * Captured from the inflated controller container at construction; the content height gains
	 * this amount only while the controller is visible.
	 */
	private int controllerPaddingTop;
	
	private Rect contentRect;
	private Rect controllerRect;

	public AppMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_app_main_container, this);
		appContainer = (FrameLayout) findViewById(R.id.main_container);
		musicControllerContainer = (FrameLayout) findViewById(R.id.main_music_controller_container);
		controllerPaddingTop = musicControllerContainer.getPaddingTop();
	}

	@Override
	public void measureContent() {
		contentWidth = measuredWidth;
		controllerWidth = measuredWidth;
		// the height is left unspecified so the controller reports its own height
		musicControllerContainer.measure(MeasureSpec.makeMeasureSpec(controllerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
	}

	@Override
	public void layoutContent(boolean changed, int l, int t, int w, int h) {
	}

	@Override
	public void createRects() {
		contentRect = new Rect();
		controllerRect = new Rect();
	}

	public void showMusicController() {
		musicControllerContainer.setVisibility(View.VISIBLE);
		// Going through requestRelayout resets contentReady, so the next measure re-runs
		// measureContent; without it the controller's measured height stays at the 0 it was given
		// while hidden.
		requestRelayout();
	}

	public void hideMusicController() {
		musicControllerContainer.setVisibility(View.GONE);
		requestRelayout();
	}

	@Override
	protected void computeSizes() {
		super.computeSizes();
		if(musicControllerContainer.getVisibility() == View.VISIBLE){
			controllerHeight = musicControllerContainer.getMeasuredHeight();
		} else {
			controllerHeight = 0;
		}
		// Example: measuredHeight 1200, padding top 0, controller 160 tall with top padding 20
		// gives 1200 - 160 + 20 = 1060, while the controller rect starts at 1040.
		contentHeight = measuredHeight - getPaddingTop() - controllerHeight + (musicControllerContainer.getVisibility() == View.VISIBLE ? controllerPaddingTop : 0);
	}

	@Override
	protected void computeRects() {
		contentRect.left = 0;
		contentRect.right = contentRect.left + contentWidth;
		contentRect.top = getPaddingTop();
		contentRect.bottom = contentRect.top + contentHeight;
		controllerRect.left = 0;
		controllerRect.right = controllerRect.left + controllerWidth;
		controllerRect.bottom = measuredHeight;
		// The controller sits flush with the bottom; at height 0 its rect becomes an empty line at
		// the bottom edge.
		controllerRect.top = controllerRect.bottom - controllerHeight;
	}

	@Override
	protected void onLayout(boolean changed, int leftPosition, int topPosition,
			int width, int height) {
		super.onLayout(changed, leftPosition, topPosition, width, height);
		layoutInRect(appContainer, contentRect);
		layoutInRect(musicControllerContainer, controllerRect);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the sizes computed by super.onMeasure, which must therefore run first.
		measureExactly(appContainer, contentWidth, contentHeight);
		measureExactly(musicControllerContainer, controllerWidth, controllerHeight);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

}
