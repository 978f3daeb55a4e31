/*
 * Draws an expanding, fading ripple effect behind its children. initAttributes reads styled
 * attributes and adds rippleAmount circle views of the same size, centred in the layout. It then
 * builds one AnimatorSet that grows and fades each circle, starting each one a step after the
 * previous. The set starts when the view is attached and ends when it is detached, and all circles
 * draw with one shared Paint. A view created without attributes builds no circles or animators.
 */
package com.bravovio.ad.vast;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.bravovio.ad.ResourceIds;

import java.util.ArrayList;

public class RippleBackground extends RelativeLayout {

	private int color = 0;
	private float strokeWidth;
	private float radius;
	private int duration;
	private int rippleAmount;
	private int delayStep;

	private boolean started = false;
	private Paint paint;
	private ArrayList<RippleCircle> ripples;
	private RelativeLayout.LayoutParams layoutParams;
	private AnimatorSet animatorSet;
	private ArrayList<Animator> animators;
	private float scale;
	private int type;

	public RippleBackground(Context context) {
		super(context);
		ripples = new ArrayList<RippleCircle>();
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		ripples = new ArrayList<RippleCircle>();
		initAttributes(context, attrs);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ripples = new ArrayList<RippleCircle>();
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// In the layout editor nothing is built, so animatorSet stays null and attaching starts
		// nothing.
		if (isInEditMode())
			return;
		if (attrs == null) {
			throw new IllegalArgumentException("Attributes should be provided to this view,");
		}

		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.RippleBackground);
		color = a.getColor(ResourceIds.styleable.RippleBackground_rb_color, getResources().getColor(ResourceIds.color.ad_ip_ripple_color));
		strokeWidth = a.getDimension(ResourceIds.styleable.RippleBackground_rb_strokeWidth, getResources().getDimension(ResourceIds.dimen.ad_ip_ripple_stroke_width));
		radius = a.getDimension(ResourceIds.styleable.RippleBackground_rb_radius, getResources().getDimension(ResourceIds.dimen.ad_ip_ripple_radius));
		duration = a.getInt(ResourceIds.styleable.RippleBackground_rb_duration, 3000);
		rippleAmount = a.getInt(ResourceIds.styleable.RippleBackground_rb_rippleAmount, 6);
		scale = a.getFloat(ResourceIds.styleable.RippleBackground_rb_scale, 6f);
		type = a.getInt(ResourceIds.styleable.RippleBackground_rb_type, 0);
		a.recycle();

		// Ripple starts are a fixed 500 ms apart; with the default 6 ripples they begin at 0, 500,
		// and so on up to 2500 ms.
		delayStep = 500;

		paint = new Paint();
		paint.setAntiAlias(true);
		if (type == 0) {
			// Filled circles use no stroke, so the stroke width is zeroed before it is added to
			// the size below.
			strokeWidth = 0;
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		paint.setColor(color);

		// Each circle view is a square of side 2 * (radius + strokeWidth); e.g. radius 20 and
		// stroke 2 give 44 px.
		layoutParams = new LayoutParams((int) (2 * (radius + strokeWidth)),
				(int) (2 * (radius + strokeWidth)));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);

		animatorSet = new AnimatorSet();
		animatorSet.setDuration(duration);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animators = new ArrayList<Animator>();

		for (int i = 0; i < rippleAmount; i++) {
			RippleCircle rippleView = new RippleCircle(getContext());
			addView(rippleView, layoutParams);
			ripples.add(rippleView);

			// Scale runs from 2.6 to scale (default 6) while alpha fades from 0.6 to 0 over
			// duration (default 3000 ms), restarting from the beginning on each repeat.
			final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 2.6f, scale);
			scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
			scaleXAnimator.setStartDelay(i * delayStep);
			animators.add(scaleXAnimator);
			final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 2.6f, scale);
			scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
			scaleYAnimator.setStartDelay(i * delayStep);
			animators.add(scaleYAnimator);
			final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 0.6f, 0f);
			alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
			alphaAnimator.setStartDelay(i * delayStep);
			animators.add(alphaAnimator);
		}

		// The set applies its duration and interpolator to every child animator.
		animatorSet.playTogether(animators);
	}

	/**
	 * The ripples run while the view is attached; a view built without attributes has none.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// started keeps a second attach from restarting the set; detaching resets it so a later
		// attach starts again.
		if (animatorSet != null && !started) {
			for (RippleCircle ripple : ripples) {
				// Circles are made INVISIBLE in their constructor and are shown only once the
				// animation begins.
				ripple.setVisibility(VISIBLE);
			}
			animatorSet.start();
			started = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (started) {
			animatorSet.end();
			started = false;
		}
		super.onDetachedFromWindow();
	}

	public void setColor(int color) {
		// One Paint is shared by all circles, so the new colour applies to each of them.
		paint.setColor(color);
	}

	private class RippleCircle extends View {

		public RippleCircle(Context context) {
			super(context);
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth();
			int h = getHeight();
			// This is integer division, so an odd side such as 45 gives r of 22.
			float r = Math.min(w, h) / 2;
			// The radius is reduced by strokeWidth so a stroked outline stays inside the view.
			canvas.drawCircle(r, r, r - strokeWidth, paint);
		}
	}
}
