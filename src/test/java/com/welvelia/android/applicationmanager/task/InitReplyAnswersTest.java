package com.welvelia.android.applicationmanager.task;

import static com.welvelia.android.applicationmanager.task.InitChainSupport.await;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.feedReply;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.manager;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welvelia.android.applicationmanager.task.InitChainSupport.RecordingListener;
import com.welvelia.android.applicationmanager.task.InitChainSupport.RecordingView;
import com.welvelia.android.applicationmanager.task.InitChainSupport.TestPresenter;
import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.alert.prefs.SeaPreferences;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.listener.DefaultModuleListener;
import com.welvelia.android.identity.Prefs;
import com.welvelia.android.init.handlers.InitEventHandler;
import com.welvelia.android.sfrwifi.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The compatibility module reads an init reply parsed by InitAppV2Handler; InitEventHandler shows
 * the dialog its answer calls for and posts the user's choice back through the manager.
 */
@RunWith(RobolectricTestRunner.class)
public class InitReplyAnswersTest {

    /**
     * The preference key the tests read the blocked flag from.
     */
    private static final String BLOCKED = "com.welvelia.android.applicationmanageris.application.blocked";

    /**
     * JUnit builds a new instance for each test, so every test gets its own activity, manager and
     * recorders.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final RecordingListener listener = new RecordingListener();
    private final RecordingView view = new RecordingView();
    /**
     * The module function gets the presenter from the manager's call, so this refers to no field
     * still being set.
     */
    private final TestPresenter presenter = new TestPresenter(activity, view,
            (presenter, appManager) -> Arrays.<Module>asList(new AppManagerInitialCheckModule("check", new DefaultModuleListener()),
                    new AppManagerCompatibilityModule("compat", new InitEventHandler(presenter, appManager))));
    private final ApplicationManager manager = manager(activity, listener, presenter);

    @After
    public void tearDown() {
        // Stops the manager after each test so its threads do not run into the next one.
        manager.terminate();
    }

    private void startWith(final String check) throws Exception {
        startWithReply(reply("<check>" + check + "</check>"));
    }

    private void startWithReply(final String reply) throws Exception {
        feedReply(manager.getStateStore(), reply);
        manager.start();
        // Every test using this expects the answer to show the dialog.
        await(() -> view.dialog.shown);
    }

    @Test
    public void mustUpgradeInstallOpensTheReplyUrlAndBlocks() throws Exception {
        startWith("<action>MUST_UPGRADE</action><url>market://details?id=com.welvelia.android.sfrwifi</url>");

        view.dialog.click(R.string.init_btn_install);
        await(() -> view.calls.contains("showNextScreen"));

        final Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.welvelia.android.sfrwifi", store.getDataString());
        assertTrue(Prefs.getBoolean(activity, BLOCKED, false));
        // A blocked chain never reports finished.
        assertFalse(listener.reports.contains("finished"));
    }

    @Test
    public void notCompatibleQuitBlocksTheNextLaunchAtTheGate() throws Exception {
        startWith("<action>NOT_COMPATIBLE</action><message>Appareil non compatible</message>");

        view.dialog.click(R.string.init_btn_quit);
        await(() -> view.calls.contains("showNextScreen"));

        assertTrue(activity.isFinishing());
        assertTrue(Prefs.getBoolean(activity, BLOCKED, false));

        // Next launch, after the splash: the blocked application does not reach the hub.
        final RecordingView next = new RecordingView();
        // The module function is null, so onInitCheckDone must reach its answer without building
        // modules.
        new TestPresenter(Robolectric.buildActivity(Activity.class).create().get(), next, null).onInitCheckDone();
        // The blocked flag alone leads to the init error, and nothing else is called on the view.
        assertEquals(Collections.singletonList("showInitError"), next.calls);
    }

    @Test
    public void optionalUpgradeRejectLetsTheChainFinish() throws Exception {
        startWith("<action>SHOULD_UPGRADE</action><countInteraction>2</countInteraction>");

        view.dialog.click(R.string.init_btn_reject);
        await(() -> listener.reports.contains("finished"));

        // The default is true, so this passes only if false was actually stored.
        assertFalse(Prefs.getBoolean(activity, BLOCKED, true));
        // The default is 0, so 1 shows the count was written.
        assertEquals(1, Prefs.getInt(activity, "com.welvelia.android.applicationmanagernb.optional.popup", 0));
    }

    @Test
    public void anAppWhoseIconUrlIsARootPathIsStillStored() throws Exception {
        // No dialog is expected here, so the test waits for finished instead.
        feedReply(manager.getStateStore(), reply("<check><action>OK</action></check>"
                + "<app appId=\"x\"><appIcon>http://127.0.0.1:1/</appIcon><appScheme>s</appScheme></app>"));
        manager.start();
        await(() -> listener.reports.contains("finished"));

        assertEquals(1, AppManagerCompatibilityModule.loadStoredApps(activity).size());
    }

    @Test
    public void aServerClockAnHourAheadAsksAndContinueLetsTheChainFinish() throws Exception {
        // The server time is 3600 seconds ahead of the device.
        startWithReply("<response ts=\"" + (System.currentTimeMillis() / 1000 + 3600) + "\"><check><action>OK</action></check></response>");

        view.dialog.click(R.string.init_btn_continue);
        await(() -> listener.reports.contains("finished"));

        // Allows 5 seconds for the time between building the reply and the clock check.
        assertTrue(Math.abs(SeaPreferences.getTimestampDelta(activity) - 3600) <= 5);
    }
}
