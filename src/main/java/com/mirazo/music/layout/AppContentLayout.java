/*
 * Places an app content frame above a music controller frame that is pinned to the bottom edge,
 * and shows or hides the controller on demand. In the BaseLayout pass, measureContent lets the
 * controller report its own height and computeSizes turns that into both heights. onMeasure then
 * fixes both children exactly, and computeRects with onLayout places them. While the controller is
 * visible, the content frame reaches down into the controller's top padding, so the two overlap
 * over that strip.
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

public class AppContentLayout extends BaseLayout {
	
	private FrameLayout appContainer;
	private FrameLayout musicControllerContainer;
	private int contentWidth;
	private int contentHeight;
	private int controllerWidth;
	private int controllerHeight;
	/**
	 * Read once from the inflated controller container; while the controller is visible it is
	 * added back to the content height.
	 */
	private int controllerPaddingTop;
	
	private Rect contentRect;
	private Rect controllerRect;

	public AppContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_app_container, this);
		appContainer = (FrameLayout) findViewById(R.id.app_container);
		musicControllerContainer = (FrameLayout) findViewById(R.id.app_music_controller_container);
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
		// requestRelayout clears contentReady, so measureContent measures the controller again; a
		// plain requestLayout would reuse the height cached from the last pass, which is 0 after
		// hiding.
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
		// Example: measuredHeight 1000, padding top 0, controller measured at 150 with top padding
		// 30 gives 1000 - 150 + 30 = 880, while the controller starts at 850.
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
		// Anchored to the bottom edge; when the controller is gone its rect has zero height at the
		// bottom.
		controllerRect.bottom = measuredHeight;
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
		// Runs after super.onMeasure, so the sizes from measureContent and computeSizes are
		// current here.
		measureExactly(appContainer, contentWidth, contentHeight);
		measureExactly(musicControllerContainer, controllerWidth, controllerHeight);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

}
