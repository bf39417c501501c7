package com.welvelia.android.applicationmanager.task;

import static com.welvelia.android.applicationmanager.task.InitChainSupport.await;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.feedReply;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.manager;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.welvelia.android.alert.prefs.AlertEvents.NpsPosition;
import com.welvelia.android.applicationmanager.task.InitChainSupport.RecordingListener;
import com.welvelia.android.applicationmanager.task.InitChainSupport.RecordingView;
import com.welvelia.android.applicationmanager.task.InitChainSupport.TestPresenter;
import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.listener.DefaultModuleListener;
import com.welvelia.android.init.handlers.NpsResultHandler;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The init reply's NPS poll counts are the launch numbers on which the NPS module asks for the
 * survey (first count) or the store rating (second count).
 */
@RunWith(RobolectricTestRunner.class)
public class NpsSchedulingTest {

    /**
     * The activity and the view are shared by all launches in a test, so view.calls collects the
     * dialogs of every launch in order.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final RecordingView view = new RecordingView();

    /** One launch: the reply's polls are stored, then the NPS module counts the launch. */
    private NpsCompatibilityModule launch() throws Exception {
        final RecordingListener listener = new RecordingListener();
        final NpsCompatibilityModule nps = new NpsCompatibilityModule("nps", new DefaultModuleListener());
        final TestPresenter presenter = new TestPresenter(activity, view, (p, appManager) -> Arrays.<Module>asList(
                new AppManagerInitialCheckModule("check", new DefaultModuleListener()),
                new AppManagerCompatibilityModule("compat", new DefaultModuleListener()), nps));
        final ApplicationManager manager = manager(activity, listener, presenter);
        // The reply is fed before start() so the chain reads its polls on this launch: the survey
        // is due at count 2, the rating at count 3.
        feedReply(manager.getStateStore(), reply("<check><action>OK</action></check>"
                + "<polls><poll type=\"NPS\" count=\"2\"/><poll type=\"NPS\" count=\"3\"/></polls>"));
        manager.start();
        await(() -> listener.reports.contains("finished"));
        // Passes the selection to the result handler only when the module made one; this handler
        // is what shows the dialog on the view.
        if (nps.hasNpsSelection()) {
            new NpsResultHandler(presenter, manager).onNpsRequested(nps.getNpsType());
        }
        return nps;
    }

    @Test
    public void pollCountsPickTheSurveyThenTheStoreRating() throws Exception {
        // Launch 1 is below both counts, launch 2 asks for the survey, launch 3 asks for the
        // rating, and launch 4 is past both.
        assertFalse(launch().hasNpsSelection());
        assertEquals(NpsPosition.NPS_X, launch().getNpsType());
        assertEquals(NpsPosition.NPS_Y, launch().getNpsType());
        assertFalse(launch().hasNpsSelection());
        // Four launches give exactly two dialogs, the survey first.
        assertEquals(Arrays.asList("showSurveyDialog", "showRatingDialog"), view.calls);
    }
}
