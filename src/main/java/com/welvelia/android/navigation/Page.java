/*
 * Contract for a screen that builds views for its view ids, releases them by path, follows resume
 * and pause, and reports a level.
 */
package com.welvelia.android.navigation;

import android.os.Bundle;
import android.view.View;

public interface Page {
	
	public static enum PageLevel {
		HUB,
		
		INNER,
		
		OUTER,
	}
	
	public View createView(String pPath, Bundle pBundle);
	
	public void release(String pPath);

	public String[] getViewIds();
	
	public void reset();
	
	public void onResume();

	public void onPause();
	

	public PageLevel getLevel();
}
