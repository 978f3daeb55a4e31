/*
 * Full-screen player panel with a toolbar and a shrink button at the top, then a header block, an
 * 8:5 player area, a seek bar and a control row, over three full-size background views.
 * measureContent fixes the top sizes and lets the header, seek bar and control row report their
 * own heights. layoutContent turns those sizes into rects, and onLayout places each child in its
 * rect after the base class has run layoutContent. Every touch goes to a gesture detector, and a
 * downward fling is passed to the OnFlingDownListener.
 */
package com.mirazo.music.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirazo.music.R;

public class LargeControllerLayout extends BaseLayout {
	
	private static final String tag = LargeControllerLayout.class.getCanonicalName();
	
	private OnFlingDownListener flingDownListener;
	public Toolbar toolbar;
	public ImageView playerShrink;
	public View headerContainer;
	public View playerScreenContainer;
	public View seekBarContainer;
	public View controllerContainer;
	private int toolbarWidth;
	private int toolbarHeight;
	private int playerShrinkWidth;
	private int playerShrinkHeight;
	private int headerWidth;
	private int headerHeight;
	private int playerWidth;
	private int playerHeight;
	private int seekBarWidth;
	private int seekBarHeight;
	private int controllerWidth;
	private int controllerHeight;
	private Rect toolbarRect;
	private Rect playerShrinkRect;
	private Rect spareRect;
	private Rect headerRect;
	private Rect playerScreenRect;
	private Rect seekBarRect;
	private Rect controllerRect;
	private GestureDetector gestureDetector;
	/**
	 * A field initializer, so it is assigned only after BaseLayout's constructor returns; the
	 * detector built from it is created later, in this class's constructor.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
            // A downward fling needs the end point more than 50 px below the start and an absolute
            // velocityY above 200. Only that case notifies the listener.
            if (e1.getY() - e2.getY() > 50
                    && Math.abs(velocityY) > 200) {
				// UP
            } else if (e2.getY() - e1.getY() > 50
                    && Math.abs(velocityY) > 200) {
				// DOWN
        		if(flingDownListener != null){
        			flingDownListener.onFlingDown();
        		}
            }
			// The fling is never consumed here; the superclass handler's result is returned in
			// every case.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
	};
	public FrameLayout bgLayout;
	public FrameLayout blurContainer;
	public ImageView coverImage;

	public LargeControllerLayout(Context context) {
		super(context);
		
		// BaseLayout's constructor has already allocated every rect through createRects before
		// this inflation runs.
		LayoutInflater.from(context).inflate(R.layout.fragment_large_controller, this);
		setBackgroundColor(Color.WHITE);
		bgLayout = (FrameLayout)findViewById(R.id.bg_layout);
		blurContainer = (FrameLayout)findViewById(R.id.blur_container);
		coverImage = (ImageView) findViewById(R.id.cover);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		playerShrink = (ImageView) findViewById(R.id.player_shrink);
		headerContainer = findViewById(R.id.header_container);
		playerScreenContainer = findViewById(R.id.player_screen_container);
		seekBarContainer = findViewById(R.id.seek_bar_container);
		controllerContainer = findViewById(R.id.controller_container);
		gestureDetector = new GestureDetector(gestureListener);
	}

	@Override
	public void measureContent() {
		toolbarWidth = measuredWidth;
		// The toolbar height is the theme's action bar size, not a measured value.
		toolbarHeight = actionBarHeight;
		playerWidth = measuredWidth;
		// Keeps an 8:5 width to height ratio, e.g. 1080 wide gives 675 high.
		playerHeight = playerWidth * 5/8;
		// Caps the header to the gap between toolbar and player: with height 1920, player 675,
		// toolbar 168 and status bar 72, (1920 - 675) * 2 / 5 = 498, and 498 - 240 = 258. The
		// status bar is subtracted only from KitKat on, matching the toolbar offset in
		// layoutContent.
		headerHeight = (measuredHeight - playerHeight)*2/5 - toolbarHeight - (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? statusBarHeight : 0);
		measureToZero(playerShrink);
		playerShrinkWidth = playerShrink.getMeasuredWidth();
		playerShrinkHeight = playerShrink.getMeasuredHeight();
		
		headerWidth = measuredWidth;
		headerContainer.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.AT_MOST));
		// AT_MOST lets the header come out shorter than the cap; its actual height replaces the
		// cap.
		headerHeight = headerContainer.getMeasuredHeight();
		
		seekBarWidth = measuredWidth;
		seekBarContainer.measure(MeasureSpec.makeMeasureSpec(playerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST));
		seekBarHeight = seekBarContainer.getMeasuredHeight();
		
		controllerWidth = measuredWidth;
		controllerContainer.measure(MeasureSpec.makeMeasureSpec(controllerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST));
		controllerHeight = controllerContainer.getMeasuredHeight();
	}
	
	@Override
	public void layoutContent(boolean isChanged, int l, int t, int w, int h){
		toolbarRect.left = 0;
		toolbarRect.right = toolbarRect.left + toolbarWidth;
		// From KitKat on, the toolbar starts below the status bar; on earlier versions it starts
		// at 0.
		toolbarRect.top = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? statusBarHeight : 0;
		toolbarRect.bottom = toolbarRect.top + toolbarHeight;
		playerShrinkRect.left = 0;
		playerShrinkRect.right = playerShrinkRect.left + playerShrinkWidth;
		playerShrinkRect.top = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? statusBarHeight : 0;
		playerShrinkRect.bottom = playerShrinkRect.top + playerShrinkHeight;
		playerScreenRect.left = 0;
		playerScreenRect.right = playerScreenRect.left + playerWidth;
		// Same expression as the header cap before the toolbar and status bar offset, so the
		// header ends at or above the player top (498 in the example above).
		playerScreenRect.top = (measuredHeight - playerHeight)*2/5;
		playerScreenRect.bottom = playerScreenRect.top + playerHeight;
		headerRect.left = 0;
		headerRect.right = headerRect.left + headerWidth;
		headerRect.top = toolbarRect.bottom;
		headerRect.bottom = headerRect.top + headerHeight;
		// Spare height below the player is split into sevenths: two above the seek bar, two
		// between the seek bar and the controls, the rest below. Example: 1920 - 1173 - 100 - 200
		// = 447, 447 / 7 = 63, so the seek bar starts 126 below the player.
		int controllerPaddingTop = (measuredHeight - playerScreenRect.bottom - seekBarHeight - controllerHeight)/7;
		seekBarRect.left = 0;
		seekBarRect.right = seekBarRect.left + seekBarWidth;
		seekBarRect.top = playerScreenRect.bottom + controllerPaddingTop*2;
		seekBarRect.bottom = seekBarRect.top + seekBarHeight;
		controllerRect.left = 0;
		controllerRect.right = controllerRect.left + controllerWidth;
		controllerRect.top = seekBarRect.bottom + controllerPaddingTop*2;
		controllerRect.bottom = controllerRect.top + controllerHeight;
	}

	@Override
	public void createRects() {
		toolbarRect = new Rect();
		playerShrinkRect = new Rect();
		spareRect = new Rect();
		headerRect = new Rect();
		playerScreenRect = new Rect();
		seekBarRect = new Rect();
		controllerRect = new Rect();
	}
	
	@Override
	protected void onLayout(boolean isChanged, int l, int t, int w, int h){
		super.onLayout(isChanged, l, t, w, h);
		// Uses the rects as last filled by layoutContent, which BaseLayout runs only when the
		// frame changed or content is ready.
		toolbar.layout(toolbarRect.left, toolbarRect.top, toolbarRect.right, toolbarRect.bottom);
		playerShrink.layout(playerShrinkRect.left, playerShrinkRect.top, playerShrinkRect.right, playerShrinkRect.bottom);
		headerContainer.layout(headerRect.left, headerRect.top, headerRect.right, headerRect.bottom);
		playerScreenContainer.layout(playerScreenRect.left, playerScreenRect.top, playerScreenRect.right, playerScreenRect.bottom);
		seekBarContainer.layout(seekBarRect.left, seekBarRect.top, seekBarRect.right, seekBarRect.bottom);
		controllerContainer.layout(controllerRect.left, controllerRect.top, controllerRect.right, controllerRect.bottom);
		// The three background views cover the whole panel, independent of the content rects.
		blurContainer.layout(0, 0, measuredWidth, measuredHeight);
		bgLayout.layout(0, 0, measuredWidth, measuredHeight);
		coverImage.layout(0, 0, measuredWidth, measuredHeight);
	}

	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		super.onMeasure(wMeasureSpec, hMeasureSpec);
		// Runs after super.onMeasure, which has refreshed the sizes through measureContent when
		// the cache was stale.
		measureExactly(toolbar, toolbarWidth, toolbarHeight);
		measureExactly(playerShrink, playerShrinkWidth, playerShrinkHeight);
		measureExactly(headerContainer, headerWidth, headerHeight);
		measureExactly(seekBarContainer, seekBarWidth, seekBarHeight);
		measureExactly(controllerContainer, controllerWidth, controllerHeight);

		measureExactly(blurContainer, measuredWidth, measuredHeight);
		measureExactly(bgLayout, measuredWidth, measuredHeight);
		measureExactly(coverImage, measuredWidth, measuredHeight);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	@Override
	protected void onSizeChanged(int newSizeWidth, int newSizeHeight, int oldSizeWidth, int oldSizeHeight) {
		super.onSizeChanged(newSizeWidth, newSizeHeight, oldSizeWidth, oldSizeHeight);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning true claims the whole gesture, so the detector also receives the move and up
		// events that follow the down event.
		gestureDetector.onTouchEvent(event);
		return true;
	}
	
	/**
	 * Only one listener is held; a later call replaces it, and null stops fling reports.
	 */
	public void setOnFlingDownListener(OnFlingDownListener l){
		flingDownListener = l;
	}
	
	public interface OnFlingDownListener {
		public void onFlingDown();
	}

}
