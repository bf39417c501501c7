package com.welvelia.android.navigation;

import android.os.Bundle;

/**
 * Path-based navigation with a back history.
 */
public interface Navigator {
	
	/**
	 * Navigates to the given path.
	 * @param pPath The navigation path, appended to the base url.
	 * @param pBundle Optional Bundle object containing navigation parameters (query).
	 */
	void navigate(String pPath, Bundle pBundle);
	
	
	/**
	 * Removes the last history entry if it matches the given path.
	 * @param pPath The navigation path to compare with the last history entry.
	 */
	boolean removeIfTop(String pPath);
	
	
	/**
	 * Simply calls back <code>navigate(String, Bundle)</code> with a <code>null</code> bundle.
	 */
	void navigateTo(String pPath);
	
	
	/**
	 * Restores the previous page. Return <code>false</code> if there is no previous page.
	 */
	boolean goBack();
	

	/**
	 * Clear navigation history. subsequent requests for goBack might fail.
	 */
	void clearHistory();
}
