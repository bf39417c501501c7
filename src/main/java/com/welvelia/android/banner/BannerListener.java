package com.welvelia.android.banner;

/**
 * <i>Advertising API</i> - {@link BannerView} listener.
 * 
 * @see BannerView
 */
public interface BannerListener
{
	/**
	 * Callback invoked when a banner is shown.
	 */
	void onShown();

	/**
	 * Callback invoked when a banner is hidden.
	 */
	void onHidden();

	/**
	 * Callback invoked on click.
	 * 
	 * @param link
	 *            - link
	 */
	void onClick(final String link);
}
