/*
 * Re-exposes selected resource IDs from the app's generated R class under nested classes named
 * after resource types, so the ad code reads its layout, view id, drawable, color, string,
 * dimension and styleable values through one class.
 */
package com.bravovio.ad;

import com.mirazo.music.R;

/**
 * The app's resources that the ad views use.
 */
public final class ResourceIds {
	public static final class layout {
		public static final int activity_ad_transition = R.layout.activity_ad_transition;
	}

	public static final class id {
		public static final int fl_container = R.id.fl_container;
	}

	public static final class drawable {
		public static final int ad_close_btn = R.drawable.ad_close_btn;
		public static final int ad_splash_count_bg = R.drawable.ad_splash_count_bg;
	}

	public static final class color {
		public static final int background_color = R.color.background_color;
		public static final int ad_ip_ripple_color = R.color.ad_ip_ripple_color;
	}

	public static final class string {
		public static final int ad_countdown_num = R.string.ad_countdown_num;
	}

	public static final class dimen {
		public static final int ad_ip_ripple_stroke_width = R.dimen.ad_ip_ripple_stroke_width;
		public static final int ad_ip_ripple_radius = R.dimen.ad_ip_ripple_radius;
	}

	/**
	 * RippleBackground is the attribute ID array used when reading styled attributes, and each
	 * RippleBackground_ value below is an index into that array, so the array and the indices must
	 * come from the same R entry to stay in step.
	 */
	public static final class styleable {
		public static final int[] RippleBackground = R.styleable.RippleBackground;
		public static final int RippleBackground_rb_color = R.styleable.RippleBackground_rb_color;
		public static final int RippleBackground_rb_strokeWidth = R.styleable.RippleBackground_rb_strokeWidth;
		public static final int RippleBackground_rb_radius = R.styleable.RippleBackground_rb_radius;
		public static final int RippleBackground_rb_duration = R.styleable.RippleBackground_rb_duration;
		public static final int RippleBackground_rb_rippleAmount = R.styleable.RippleBackground_rb_rippleAmount;
		public static final int RippleBackground_rb_scale = R.styleable.RippleBackground_rb_scale;
		public static final int RippleBackground_rb_type = R.styleable.RippleBackground_rb_type;
	}
}
