package com.welvelia.android.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

import com.welvelia.android.ads.AdLoader;
import com.welvelia.android.g.b.banner.BannerInfo;
import com.welvelia.android.g.b.events.EventSink;
import com.welvelia.android.navigation.Tracker;

/**
 * <i>Advertising API</i> - Abstract banner class. All in one implementation.
 */
public abstract class AbstractBanner implements EventSink
{
	/**
	 * Banner size.
	 */
	public static final class Size
	{
		/**
		 * Width.
		 */
		public int width;

		/**
		 * Height.
		 */
		public int height;

		/**
		 * Resize percent.
		 */
		public int scale;

		/**
		 * Default constructor.
		 * 
		 * @param width
		 *            - width
		 * @param height
		 *            - height
		 * @param scale
		 *            - resize percent
		 */
		public Size(final int width, final int height, final int scale)
		{
			this.width = width;
			this.height = height;
			this.scale = scale;
		}
	}

	/**
	 * Slide animation.
	 */
	protected final class SlideAnimation extends AnimationSet
	{
		/**
		 * Default constructor.
		 * 
		 * @param fromYDelta
		 *            - from Y delta
		 * @param toYDelta
		 *            - to Y delta
		 */
		public SlideAnimation(final float fromYDelta, final float toYDelta)
		{
			super(true);

			this.setInterpolator(new AccelerateDecelerateInterpolator());

			final TranslateAnimation anim = new TranslateAnimation(0, 0,
					fromYDelta, toYDelta);
			anim.setFillAfter(false);
			anim.setFillEnabled(true);
			anim.setDuration(1000);
			this.addAnimation(anim);
		}
	}

	/**
	 * {@link Activity}.
	 */
	protected final Activity activity;

	/**
	 * {@link AdLoader}.
	 */
	protected final AdLoader adConfig;

	/**
	 * {@link Tracker}.
	 */
	protected final Tracker tracker;

	/**
	 * Container {@link View}.
	 */
	protected final View container;

	/**
	 * Slide {@link View}.
	 */
	protected final View slideView;

	/**
	 * <code>false</code> if not grow to fit.
	 */
	protected boolean growToFit = false;

	/**
	 * <code>false</code> if not shrink to fit.
	 */
	protected boolean shrinkToFit = true;

	/**
	 * <code>true</code> if compliant with landscape mode.
	 */
	protected boolean landscape = false;

	/**
	 * Screen width.
	 */
	protected int screenWidth = 0;

	/**
	 * Screen height.
	 */
	protected int screenHeight = 0;

	/**
	 * Default constructor.
	 * 
	 * @param activity
	 *            - activity
	 * @param config
	 *            - ad config
	 * @param tracker
	 *            - tracker
	 * @param container
	 *            - container
	 */
	public AbstractBanner(final Activity activity, final AdLoader config,
			final Tracker tracker, final View container)
	{
		this.activity = activity;
		this.adConfig = config;
		this.tracker = tracker;
		this.container = container;
		this.slideView = null;
	}

	/**
	 * Force screen size.
	 * 
	 * @param width
	 *            - width
	 * @param height
	 *            - height
	 */
	public void setScreenSize(final int width, final int height)
	{
		this.screenWidth = width;
		this.screenHeight = height;
	}

	/**
	 * Scale internal view.
	 * 
	 * @param view
	 *            - view to scale
	 * @param staticHeight
	 *            - static height or negative if multiple of width
	 */
	protected final void scaleView(final View view, final int staticHeight)
	{
		// The reference screen is 320x480 in portrait; the smaller of the two axis ratios is used
		// so the banner fits both ways. Example: a 480x800 screen gives min(1.5, 1.667) = 1.5, so
		// width 480 and scale 150.
		int referenceWidth = 320;
		int referenceHeight = 480;
		final int initialWidth = view.getLayoutParams().width;
		final int initialHeight = view.getLayoutParams().height;

		// A size of zero or less means none was forced through setScreenSize, so the display
		// metrics are read once and kept in the fields.
		if (this.screenWidth <= 0)
		{
			this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		}
		final int screenWidth = this.screenWidth;
		
		if (this.screenHeight <= 0)
		{
			this.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		}
		
		final int screenHeight = this.screenHeight;

		// When portrait-only layout is in force and the screen is wider than tall, the reference
		// is swapped to 480x320 so the factor is taken against a landscape frame.
		if ((!this.landscape) && (screenWidth >= screenHeight))
		{
			referenceWidth = 480;
			referenceHeight = 320;
		}

		final float widthScale = (float) screenWidth
				/ (float) referenceWidth;
		final float heightScale = (float) screenHeight
				/ (float) referenceHeight;
		final float factor = widthScale < heightScale ? widthScale
				: heightScale;

		// The banner width always refers to 320 reference pixels
		final int width = (int) Math
				.ceil(320f * factor);
		// A non-positive staticHeight passes through unscaled, and the height check below then
		// leaves the view's height untouched.
		final int height = staticHeight > 0 ? (int) Math.ceil(
				(float) staticHeight * factor) : staticHeight;
		// Percent for WebView.setInitialScale, rounded up; a factor of 1.5 gives 150.
		final int scale = (int) Math.ceil(factor * 100f);

		final Size size = new Size(width, height, scale);
		final int newWidth = size.width;
		final int newHeight = size.height;
		final int newScale = size.scale;
		boolean modified = false;

		// W
		if (((this.shrinkToFit)
				&& (initialWidth > 0)
				&& (newWidth > 0)
				&& (initialWidth > newWidth))
                || ((this.growToFit)
						&& (initialWidth > 0)
						&& (newWidth > 0)
						&& (initialWidth < newWidth)))
		{
			view.getLayoutParams().width = newWidth;
			modified = true;
		}
		// H
		if (((this.shrinkToFit)
				&& (staticHeight > 0)
				&& (initialHeight > 0)
				&& (newHeight > 0)
				&& (initialHeight > newHeight))
                || ((this.growToFit)
						&& (staticHeight > 0)
						&& (initialHeight > 0)
						&& (newHeight > 0)
						&& (initialHeight < newHeight)))
		{
			view.getLayoutParams().height = newHeight;
			modified = true;
		}
		// Fit
		if (modified)
		{
			if (view instanceof WebView)
			{
				((WebView) view).setInitialScale(newScale);
			}
		}
	}

	/**
	 * Track display.
	 * 
	 * @param params
	 *            - parameters
	 * @param dynamic
	 *            - <code>true</code> if dynamic
	 */
	protected final void trackDisplay(final String params, final boolean dynamic)
	{
		if (this.tracker != null)
		{
			this.tracker.trackEvent("display_pub", dynamic ? "dynamic" : "static",
					params);
		}
	}

	/**
	 * Handle click.
	 * 
	 * @param banner
	 *            - banner
	 * @param uri
	 *            - call uri or <code>null</code> if default
	 * @param internal
	 *            - <code>true</code> to open any link through an intent
	 * @return <code>false</code> if caller should handle click
	 */
	public boolean handleClick(final BannerInfo banner, final String uri,
			final boolean internal)
	{
		// With no URL from either source the click counts as handled and nothing opens.
		boolean handled = true;
		String url = uri;
		if (url == null)
		{
			url = banner.getClic();
		}

		if (url != null)
		{
			if (this.tracker != null)
			{
				this.tracker.trackAction("clic_pub", banner.getAlid());
			}

			// Phone links always open the dialer, whatever the internal flag or banner action.
			if (url.toLowerCase().startsWith("tel:"))
			{
				try
				{
					final Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					this.activity.startActivity(intent);
				}
				catch (final ActivityNotFoundException e)
				{
					// Silent
				}
			}
			else if ((internal)
					|| ("extern".equalsIgnoreCase(banner
							.getAction()))
					|| (!url.toLowerCase().startsWith("http")))
			{
				try
				{
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					this.activity.startActivity(intent);
				}
				catch (final ActivityNotFoundException e)
				{
					// Silent
				}
			}
			else
			{
				handled = false;
			}
		}

		return handled;
	}
}
