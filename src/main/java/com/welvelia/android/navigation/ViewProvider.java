/*
 * Supplies the Android View that a page currently shows.
 */
package com.welvelia.android.navigation;

import android.view.View;

public interface ViewProvider {
	
	public View getView();
}
