/*
 * Binds a banner layout to ad data: the static image and web view are found by id in the supplied
 * layout, and the rest of the class switches their visibility, size and click handling.
 * dispatchAction hands the request to the AdLoader with this view as the event sink. handleEvent
 * receives a BannerInfo with the listener and moves rendering onto the UI thread. render picks a
 * static, dynamic or expandable path from the banner type; when a path lacks the views or data it
 * needs, it falls back to the static banner or hides the container and calls onHidden. The
 * expanded flag and the two slide animations are shared between the expandable paths and
 * expand/collapse.
 */
package com.welvelia.android.banner;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvelia.android.ads.AdLoader;
import com.welvelia.android.g.b.banner.BannerInfo;
import com.welvelia.android.navigation.Tracker;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.compat.SdkVersion;

/**
 * <i>Advertising API</i> - Banner view. To be inflated into your own layout.
 * <p>
 * A banner is requested and rendered with
 * {@link BannerView#dispatchAction(String, BannerListener)}.
 * </p>
 * 
 * @see BannerListener
 * @see BannerInfo.BannerType
 */
public final class BannerView extends AbstractBanner
{
	/**
	 * <code>true</code> if expanded.
	 */
	boolean expanded = false;

	/**
	 * Static image.
	 */
	protected final ImageView staticImage;

	/**
	 * Dynamic banner.
	 */
	protected final WebView dynamicWebView;

	/**
	 * Expanded image.
	 */
	protected final ImageView expandedImage;

	/**
	 * Expanded dynamic banner.
	 */
	protected final WebView expandedWebView;

	/**
	 * Close button.
	 */
	protected final ImageButton closeButton;

	/**
	 * <code>true</code> if the slide starts above its position;
	 * <code>false</code> below.
	 */
	protected final boolean fromTop;
	/**
	 * Show animation.
	 */
	SlideAnimation showAnimation;
	/**
	 * Hide animation.
	 */
	SlideAnimation hideAnimation;

	/**
	 * Default constructor.
	 * 
	 * @param activity
	 *            - activity
	 * @param layout
	 *            - layout in which we want put our banner
	 * @param config
	 *            - configuration
	 * @param tracker
	 *            - tracker
	 */
	public BannerView(final Activity activity, final AdLoader config,
			final Tracker tracker, final View layout)
	{
		// The byte argument only selects the private constructor; its value is never read.
		this(activity, config, tracker, layout, (byte) 0);
	}

	/**
	 * Private constructor.
	 * 
	 * @param activity
	 *            - activity
	 * @param layout
	 *            - layout in which we want put our banner
	 * @param config
	 *            - configuration
	 * @param tracker
	 *            - tracker
	 * @param none
	 *            - unused
	 */
	private BannerView(final Activity activity, final AdLoader config,
			final Tracker tracker, final View layout, final byte none)
	{
		// The superclass stores activity, config, tracker and container, and sets slideView to
		// null.
		super(activity, config, tracker, layout);

		if (layout != null)
		{
			// If the layout has no view with this id, the field stays null; every later use is
			// guarded by a null check.
			this.staticImage = (ImageView) layout
					.findViewById(R.id.static_banner);
		}
		else
		{
			this.staticImage = null;
		}
		if (layout != null)
		{
			this.dynamicWebView = (WebView) layout
					.findViewById(R.id.dynamic_banner);
			if (this.dynamicWebView != null)
			{
				// Hands the web view's user agent string to the loader configuration, only when a
				// dynamic web view exists.
				config.setPlatform(this.dynamicWebView.getSettings()
						.getUserAgentString());
			}
		}
		else
		{
			this.dynamicWebView = null;
		}
		// These stay null or false for this constructor. As a result, the checks in
		// showExpandableBanner and in the expandable dynamic case of render do not pass, so those
		// paths take their static or hidden fallbacks. With fromTop false, any slide would start
		// below the banner.
		this.expandedImage = null;
		this.expandedWebView = null;
		this.fromTop = false;
		this.closeButton = null;
	}

	/**
	 * Show dynamic banner.
	 * 
	 * @param banner
	 *            - {@link BannerInfo}
	 * @param listener
	 *            - banner listener
	 */
	private void showDynamicBanner(final BannerInfo banner,
			final BannerListener listener)
	{
		// Without a web view the dynamic banner cannot load, so the static image is shown if there
		// is one; otherwise the banner is hidden and the listener gets onHidden.
		if (this.dynamicWebView != null)
		{
			this.trackDisplay(banner.getAlid(), true);

			if (this.container != null)
			{
				this.container.setVisibility(View.VISIBLE);
			}
			if (this.staticImage != null)
			{
				this.staticImage.setVisibility(View.GONE);
			}
			if (this.dynamicWebView != null)
			{
				// Kept INVISIBLE rather than GONE so it still holds its place in the layout while
				// the page loads; onLoaded makes it VISIBLE, and onError removes it.
				this.dynamicWebView.setVisibility(View.INVISIBLE);
			}
			if (this.slideView != null)
			{
				this.slideView.setVisibility(View.GONE);
			}
			if (this.expandedImage != null)
			{
				this.expandedImage.setVisibility(View.GONE);
			}
			if (this.expandedWebView != null)
			{
				this.expandedWebView.setVisibility(View.GONE);
			}
			if (this.closeButton != null)
			{
				this.closeButton.setVisibility(View.GONE);
			}

			// A static height of -1 makes scaleView change only the width, because its height
			// branch requires a static height above zero.
			this.scaleView(this.dynamicWebView, -1);

			// Every loader callback posts its view work through runOnUiThread, because views may
			// only be changed on the UI thread.
			final WebPageLoader loader = new WebPageLoader(this.activity,
					this.dynamicWebView, new WebPageLoader.PageListener()
					{
						@Override
						public void onLinkClicked(final String link)
						{
							BannerView.this.activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// internal is true when there is no listener, so every non-tel
									// URL then opens through an ACTION_VIEW intent and handleClick
									// returns true. listener.onClick is reached only when a
									// listener exists, the URL starts with "http", and the banner
									// action is not "extern".
									if(!BannerView.this.handleClick(banner, link, listener == null))
									{
										listener.onClick(link);
									}
								}
							});
						}

						@Override
						public void onLoaded()
						{
							BannerView.this.activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									BannerView.this.dynamicWebView
									.setVisibility(View.VISIBLE);
								}
							});
						}

						@Override
						public void onError()
						{
							BannerView.this.activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// On a load failure the web view is removed and the static
									// banner is tried; that in turn hides the container and calls
									// onHidden if there is no image.
									BannerView.this.dynamicWebView
											.setVisibility(View.GONE);
									BannerView.this.showStaticBanner(
											banner, listener);
								}
							});
						}
					});

			// Inline HTML is preferred and paired with the clicdyn link; otherwise the banner
			// value is loaded with the plain clic link, with the flag set to false.
			if (banner.getDynamicHtml() != null)
			{
				loader.load(banner.getDynamicHtml(), true,
						banner.getClicdyn());
			}
			else
			{
				loader.load(banner.getBanner(), false, banner.getClic());
			}
		}
		else
		{
			// Fallback for a layout without a dynamic web view, matching the fallback in
			// showStaticBanner.
			if (this.staticImage != null && banner.getImage() != null)
			{
				this.showStaticBanner(banner, listener);
			}
			else
			{
				if (this.container != null)
				{
					this.container.setVisibility(View.GONE);
				}
				if (this.slideView != null)
				{
					this.slideView.setVisibility(View.GONE);
				}
				if (listener != null)
				{
					listener.onHidden();
				}
			}
		}
	}

	/**
	 * Show expandable banner.
	 * 
	 * @param banner
	 *            - {@link BannerInfo}
	 * @param listener
	 *            - banner listener
	 */
	private void showExpandableBanner(final BannerInfo banner,
			final BannerListener listener)
	{
		// All four are required: both views and both images. If any is missing, the static or
		// hidden fallback below is used.
		if ((this.staticImage != null) && (banner.getImage() != null)
				&& (this.expandedImage != null)
				&& (banner.getAlternateImage() != null))
		{
			this.trackDisplay(banner.getAlid(), false);

			if (this.container != null)
			{
				this.container.setVisibility(View.VISIBLE);
			}
			if (this.staticImage != null)
			{
				this.staticImage.setVisibility(View.VISIBLE);
			}
			if (this.dynamicWebView != null)
			{
				this.dynamicWebView.setVisibility(View.GONE);
			}
			if (this.slideView != null)
			{
				this.slideView.setVisibility(View.GONE);
			}
			if (this.expandedImage != null)
			{
				this.expandedImage.setVisibility(View.GONE);
			}
			if (this.expandedWebView != null)
			{
				this.expandedWebView.setVisibility(View.GONE);
			}
			if (this.closeButton != null)
			{
				this.closeButton.setVisibility(View.GONE);
			}

			// Example, for a 720x1280 portrait screen: factor = min(720/320, 1280/480) = 2.25. The
			// width becomes ceil(320*2.25) = 720, the height ceil(54*2.25) = 122, and the scale
			// 225. The shrink/grow flags decide whether these replace the layout sizes.
			this.scaleView(this.staticImage, 54);
			this.staticImage.setImageBitmap(banner.getImage());
			this.staticImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// A click on the collapsed image only expands the banner; the ad link is
					// followed from the expanded image instead.
					BannerView.this.expand(true);
				}
			});

			this.scaleView(this.expandedImage, 250);
			this.expandedImage.setImageBitmap(banner.getAlternateImage());
			this.expandedImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					if(!BannerView.this.handleClick(banner, null, listener == null))
					{
						listener.onClick(banner.getClic());
					}
				}
			});

			this.closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					BannerView.this.collapse(true);
				}
			});

			// The slide distance is the expanded image's layout height after scaleView. For
			// example, it is 563 px if a height of 250 was rescaled by a factor of 2.25. A
			// positive Y start slides in from below, a negative one from above.
			final float maxHeight = ((float) this.expandedImage
					.getLayoutParams().height);
			if (this.fromTop)
			{
				this.showAnimation = new SlideAnimation(-maxHeight, 0f);
				this.hideAnimation = new SlideAnimation(0f, -maxHeight);
			}
			else
			{
				this.showAnimation = new SlideAnimation(maxHeight, 0f);
				this.hideAnimation = new SlideAnimation(0f, maxHeight);
			}

			// Auto-load banners open expanded at once, with the slide animation.
			if (banner.isAutoLoad())
			{
				this.expand(true);
			}
		}
		else
		{
			if ((this.staticImage != null) && (banner.getImage() != null))
			{
				this.showStaticBanner(banner, listener);
			}
			else
			{
				if (this.container != null)
				{
					this.container.setVisibility(View.GONE);
				}
				if (this.slideView != null)
				{
					this.slideView.setVisibility(View.GONE);
				}
				if (listener != null)
				{
					listener.onHidden();
				}
			}
		}
	}

	/**
	 * Render the banner.
	 * 
	 * @param banner
	 *            - {@link BannerInfo}
	 * @param listener
	 *            - banner listener
	 */
	final void render(final BannerInfo banner, final BannerListener listener)
	{
		// Each displayable case calls onShown before choosing a path. A listener can therefore
		// receive onShown followed by onHidden when every fallback lacks a view or an image.
		switch (banner.getType())
		{
		/** Simple banner. */
		case SIMPLE_BANNER:
			if (listener != null)
			{
				listener.onShown();
			}
			// An animated simple banner goes through the web view. If it has no inline HTML,
			// showDynamicBanner loads its banner value instead.
			if (banner.isAnimated())
			{
				this.showDynamicBanner(banner, listener);
			}
			else
			{
				this.showStaticBanner(banner, listener);
			}
			break;
		/** Expandable banner. */
		case EXPANDABLE_BANNER:
			if (listener != null)
			{
				listener.onShown();
			}
			if (banner.getAlternateImage() != null)
			{
				this.showExpandableBanner(banner, listener);
			}
			else
			{
				this.showStaticBanner(banner, listener);
			}
			break;
		/** Dynamic banner. */
		case SIMPLE_BANNER_DYN:
			if (listener != null)
			{
				listener.onShown();
			}
			// Dynamic rendering needs both inline HTML and an SDK level of at least 7; otherwise
			// the static image is used.
			if ((banner.getDynamicHtml() != null)
					&& (SdkVersion.get() >= 7))
			{
				this.showDynamicBanner(banner, listener);
			}
			else
			{
				this.showStaticBanner(banner, listener);
			}
			break;
		/** Expandable dynamic banner. */
		case EXPANDABLE_BANNER_DYN:
			if (listener != null)
			{
				listener.onShown();
			}
			if ((banner.getDynamicHtml() != null)
					&& (SdkVersion.get() >= 7))
			{
				// The same visibility setup as showExpandableBanner, but the expanded content is a
				// web view, and the page is loaded only when the banner is expanded.
				if ((this.staticImage != null) && (banner.getImage() != null)
						&& (this.expandedWebView != null)
						&& (banner.getDynamicHtml() != null))
				{
					this.trackDisplay(banner.getAlid(), true);

					if (this.container != null)
					{
						this.container.setVisibility(View.VISIBLE);
					}
					if (this.staticImage != null)
					{
						this.staticImage.setVisibility(View.VISIBLE);
					}
					if (this.dynamicWebView != null)
					{
						this.dynamicWebView.setVisibility(View.GONE);
					}
					if (this.slideView != null)
					{
						this.slideView.setVisibility(View.GONE);
					}
					if (this.expandedImage != null)
					{
						this.expandedImage.setVisibility(View.GONE);
					}
					if (this.expandedWebView != null)
					{
						this.expandedWebView.setVisibility(View.GONE);
					}
					if (this.closeButton != null)
					{
						this.closeButton.setVisibility(View.GONE);
					}

					this.scaleView(this.staticImage, 54);
					this.staticImage.setImageBitmap(banner.getImage());

					// The expanded web view is scaled by width only, since the static height is
					// -1.
					this.scaleView(this.expandedWebView, -1);

					final WebPageLoader loader = new WebPageLoader(this.activity,
							this.expandedWebView, new WebPageLoader.PageListener()
							{
								@Override
								public void onLinkClicked(final String link)
								{
									BannerView.this.activity
											.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													listener.onClick(link);
												}
											});
								}

								@Override
								public void onLoaded()
								{
									BannerView.this.activity
											.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													BannerView.this.expandedWebView
															.setVisibility(View.VISIBLE);
												}
											});
								}

								@Override
								public void onError()
								{
									BannerView.this.activity
											.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													if(BannerView.this.expandedWebView != null)
													{
														BannerView.this.expandedWebView
														.setVisibility(View.GONE);
													}
													BannerView.this.showStaticBanner(
															banner, listener);
												}
											});
								}
							});

					this.staticImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View v)
						{
							// The page loads on demand when the user expands the banner. The
							// non-animated expand makes the expanded web view visible straight
							// away.
							BannerView.this.expand(false);
							loader.load(banner.getDynamicHtml(), true,
                                    banner.getClicdyn());
						}
					});

					this.closeButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View v)
						{
							BannerView.this.collapse(false);
							// Replacing the page with an empty HTML document unloads the ad
							// content while the banner is collapsed; the next expand reloads it
							// through loader.load.
							loader.webView.loadDataWithBaseURL("notreal/", "<html></html>", "text/html", "UTF-8", null);
						}
					});

					// Auto-load opens the banner without animation and starts loading immediately.
					if (banner.isAutoLoad())
					{
						this.expand(false);
						loader.load(banner.getDynamicHtml(), true,
                                banner.getClicdyn());
					}
				}
				else if ((this.staticImage != null) && (banner.getImage() != null))
				{
					this.showStaticBanner(banner, listener);
				}
				else
				{
					if (this.container != null)
					{
						this.container.setVisibility(View.GONE);
					}
					if (this.slideView != null)
					{
						this.slideView.setVisibility(View.GONE);
					}
					if (listener != null)
					{
						listener.onHidden();
					}
				}
			}
			else
			{
				if (banner.getAlternateImage() != null)
				{
					this.showExpandableBanner(banner, listener);
				}
				else
				{
					this.showStaticBanner(banner, listener);
				}
			}
			break;
		/** Empty banner. */
		case EMPTY:
		/** Retractable banner. */
		case RETRACTABLE_BANNER:
		/** Interstitial banner. */
		case INTERSTITIAL_BANNER:
		/** Dynamic interstitial banner. */
		case INTERSTITIAL_BANNER_DYN:
			// This view does not render these types: the container is hidden and onHidden is
			// called without any onShown.
			if (this.container != null)
			{
				this.container.setVisibility(View.GONE);
			}
			if (listener != null)
			{
				listener.onHidden();
			}
			break;
		/** Dunno what to render. */
		default:
			// An unknown type leaves the views untouched and sends no callback.
			break;
		}
	}

	@Override
	public final void handleEvent(final Object data, final Object... parms)
	{
		// data must be a BannerInfo and parms must hold at least one element, a BannerListener or
		// null. Otherwise the cast or index fails here, on the caller's thread, before anything is
		// posted.
		final BannerInfo banner = (BannerInfo) data;
		final BannerListener listener = (BannerListener) parms[0];
		this.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Any Throwable from rendering is swallowed so it cannot reach the UI thread; in
				// that case the listener may get no onHidden.
				try
				{
					BannerView.this.render(banner, listener);
				}
				catch (final Throwable e)
				{
					// Silent
				}
			}
		});
	}

	@Override
	public final void logEvent(final Object... parms)
	{
		// Unlike handleEvent, this changes the container directly on the calling thread, without
		// runOnUiThread. The listener is read from parms[0] in the same way.
		final BannerListener listener = (BannerListener) parms[0];
		if (this.container != null)
		{
			this.container.setVisibility(View.GONE);
		}
		if (listener != null)
		{
			listener.onHidden();
		}
	}

	/**
	 * Show static banner.
	 * 
	 * @param banner
	 *            - {@link BannerInfo}
	 * @param listener
	 *            - banner listener
	 */
	final void showStaticBanner(final BannerInfo banner,
			final BannerListener listener)
	{
		// This is the common fallback for every other path. It needs both the image view and a
		// bitmap; otherwise the banner is hidden.
		if ((this.staticImage != null) && (banner.getImage() != null))
		{
			this.trackDisplay(banner.getAlid(), false);

			if (this.container != null)
			{
				this.container.setVisibility(View.VISIBLE);
			}
			if (this.staticImage != null)
			{
				this.staticImage.setVisibility(View.VISIBLE);
			}
			if (this.dynamicWebView != null)
			{
				this.dynamicWebView.setVisibility(View.GONE);
			}
			if (this.slideView != null)
			{
				this.slideView.setVisibility(View.GONE);
			}
			if (this.expandedImage != null)
			{
				this.expandedImage.setVisibility(View.GONE);
			}
			if (this.expandedWebView != null)
			{
				this.expandedWebView.setVisibility(View.GONE);
			}
			if (this.closeButton != null)
			{
				this.closeButton.setVisibility(View.GONE);
			}

			// 54 is the static height in reference pixels. It is multiplied by the same screen
			// factor as the 320 reference width.
			this.scaleView(this.staticImage, 54);
			this.staticImage.setImageBitmap(banner.getImage());
			this.staticImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// As in the dynamic banner, onClick is reached only with a non-null listener
					// and an http link whose action is not "extern".
					if(!BannerView.this.handleClick(banner, null, listener == null))
					{
						listener.onClick(banner.getClic());
					}
				}
			});
		}
		else
		{
			if (this.container != null)
			{
				this.container.setVisibility(View.GONE);
			}
			if (this.slideView != null)
			{
				this.slideView.setVisibility(View.GONE);
			}
			if (listener != null)
			{
				listener.onHidden();
			}
		}
	}

	/**
	 * Expand.
	 * 
	 * @param animate
	 *            - <code>false</code> if not animated
	 */
	protected final void expand(final boolean animate)
	{
		// The flag makes repeated expand calls do nothing until collapse clears it; collapse
		// likewise acts only while expanded.
		if (!this.expanded)
		{
			this.expanded = true;

			// On the animated path the expanded image stays GONE until the animation starts, so it
			// does not appear at its final position before sliding in.
			if (animate)
			{
				if (this.slideView != null)
				{
					this.slideView.setVisibility(View.VISIBLE);
				}
				if (this.expandedImage != null)
				{
					this.expandedImage.setVisibility(View.GONE);
				}
				if (this.expandedWebView != null)
				{
					this.expandedWebView.setVisibility(View.GONE);
				}
				if (this.closeButton != null)
				{
					this.closeButton.setVisibility(View.VISIBLE);
				}

				this.showAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationEnd(final Animation animation)
					{
						// n/a
					}

					@Override
					public void onAnimationStart(final Animation animation)
					{
						if (BannerView.this.expandedImage != null)
						{
							BannerView.this.expandedImage
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationRepeat(final Animation animation)
					{
						// n/a
					}
				});
				// Runs the animation built in showExpandableBanner; an expand before that method
				// has run has no animation to start.
				this.slideView.startAnimation(this.showAnimation);
			}
			else
			{
				if (this.slideView != null)
				{
					this.slideView.setVisibility(View.VISIBLE);
				}
				if (this.expandedImage != null)
				{
					this.expandedImage.setVisibility(View.GONE);
				}
				// The non-animated path shows the expanded web view, which the expandable dynamic
				// banner uses, and keeps the expanded image hidden.
				if (this.expandedWebView != null)
				{
					this.expandedWebView.setVisibility(View.VISIBLE);
				}
				if (this.closeButton != null)
				{
					this.closeButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Collapse.
	 * 
	 * @param animate
	 *            - <code>false</code> if not animated
	 */
	protected final void collapse(final boolean animate)
	{
		if (this.expanded)
		{
			this.expanded = false;

			if (animate)
			{
				// The views are hidden only in onAnimationEnd, so they stay visible while sliding
				// out. The animation does not fill after, so the slide view returns to its place
				// once it ends.
				this.hideAnimation
						.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationEnd(final Animation animation)
							{
								if (BannerView.this.slideView != null)
								{
									BannerView.this.slideView
											.setVisibility(View.GONE);
								}
								if (BannerView.this.expandedImage != null)
								{
									BannerView.this.expandedImage
											.setVisibility(View.GONE);
								}
								if (BannerView.this.expandedWebView != null)
								{
									BannerView.this.expandedWebView
											.setVisibility(View.GONE);
								}
								if (BannerView.this.closeButton != null)
								{
									BannerView.this.closeButton
											.setVisibility(View.GONE);
								}
							}

							@Override
							public void onAnimationStart(
									final Animation animation)
							{
								// n/a
							}

							@Override
							public void onAnimationRepeat(
									final Animation animation)
							{
								// n/a
							}
						});
				this.slideView.startAnimation(this.hideAnimation);
			}
			else
			{
				// Without animation everything is hidden at once.
				if (this.slideView != null)
				{
					this.slideView.setVisibility(View.GONE);
				}
				if (this.expandedImage != null)
				{
					this.expandedImage.setVisibility(View.GONE);
				}
				if (this.expandedWebView != null)
				{
					this.expandedWebView.setVisibility(View.GONE);
				}
				if (this.closeButton != null)
				{
					this.closeButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Dispatch an action to get a banner and process it. The banner is then
	 * displayed in the container {@link View}.
	 * <p>
	 * The container layout may hold the following ids:
	 * </p>
	 * <ul>
	 * <li>An id for ImageView : {@code R.id.static_banner}</li>
	 * <li>An id for WebView : {@code R.id.dynamic_banner}</li>
	 * </ul>
	 * 
	 * @param alid
	 *            - alid of the requested ad
	 * @param listener
	 *            - banner listener or <code>null</code> if none
	 */
	public final void dispatchAction(final String alid, final BannerListener listener)
	{
		// The listener is passed along with this view as the sink. handleEvent and logEvent expect
		// it back as parms[0].
		this.adConfig.loadAd(alid, this, listener);
	}
}
