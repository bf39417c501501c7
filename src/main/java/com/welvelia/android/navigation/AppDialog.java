package com.welvelia.android.navigation;

import android.content.DialogInterface;
import android.view.View;

/**
 * Dialog abstraction so pages can show dialogs without a concrete dialog class.
 */
public interface AppDialog extends DialogInterface{
	
	public void setMessageResId(int id);
	
	public void setMessage(CharSequence message);
	
	public void setPositiveButton(int resId, View.OnClickListener lst);
	
	public void setNegativeButton(int resId, View.OnClickListener lst);
	
	public void setCancelable(boolean cancelable);
	
	public void setTitle(int id);
	
	public void show();
	
	public void hide();
	
	/**
	 * Clears the title, the message and the buttons left from an earlier use.
	 */
	public void reset();
	
}
