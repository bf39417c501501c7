/*
 * Receives the sorted array of stored apps published by SortTask.
 */
package com.welvelia.android.theme.sorting;

import com.welvelia.android.appinit.model.AppItem;

public interface SortResultListener {

	void onSorted(AppItem[] items);
}
