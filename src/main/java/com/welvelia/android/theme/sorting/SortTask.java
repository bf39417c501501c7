/*
 * Loads the stored app list in the background, sorts it by AppItem's natural order and passes the
 * result as an array to a SortResultListener.
 */
package com.welvelia.android.theme.sorting;

import android.content.Context;

import com.welvelia.android.applicationmanager.task.AppManagerCompatibilityModule;
import com.welvelia.android.task.BaseTask;
import com.welvelia.android.appinit.model.AppItem;

import java.util.ArrayList;
import java.util.Collections;

public class SortTask extends BaseTask<Void, AppItem> {

    private static final String TAG = SortTask.class.getSimpleName();

    private SortResultListener callback = null;
    private Context context = null;

    public SortTask (String tag, SortResultListener callback, Context context) {
        super(tag);
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onProgress(AppItem... progress) throws Exception {
        AppItem[] results = progress;
        super.onProgress(results);
        // The callback must be non-null; it receives the same array that onProgress was given.
        callback.onSorted(results);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.welvelia.android.task.BaseTask#onStart()
     */
    @Override
    public final boolean onStart(Void... params) throws Exception {

        ArrayList<AppItem> storedApps = AppManagerCompatibilityModule.loadStoredApps(context);
        // A null or empty list publishes nothing, so the callback is not called, and the task
        // still reports success.
        if ((storedApps != null) && !storedApps.isEmpty()) {
            Collections.sort(storedApps);
            AppItem[] results = storedApps.toArray(new AppItem[0]);
            publishProgress(results);
            // Clearing the list leaves the published array intact, since toArray filled a separate
            // array.
            storedApps.clear();
        }
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.welvelia.android.task.BaseTask#onSuccess()
     */
    @Override
    public final void onSuccess() {
        // do nothing
    }

}
