package com.welvelia.android.applicationmanager.task;

import static com.welvelia.android.applicationmanager.task.InitChainSupport.await;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.initialCheck;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.welvelia.android.applicationmanager.task.InitChainSupport.RecordingListener;
import com.welvelia.android.applicationmanager.task.InitChainSupport.RecordingView;
import com.welvelia.android.applicationmanager.task.InitChainSupport.TestPresenter;
import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.init.handlers.InitEventHandler;
import com.welvelia.android.init.handlers.NpsResultHandler;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.init.error.InitErrorListener;
import com.welvelia.android.sfrwifi.modules.ags.AgsInitModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the manager against the real module classes; no reply is fed, so the modules use their own
 * network paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleChainTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final RecordingListener listener = new RecordingListener();
    private final RecordingView view = new RecordingView();

    /**
     * The four modules of AppModuleList with their listeners, on a first launch: the hidden init
     * address sends the compatibility module down its offline path and a non-operator SIM skips
     * the credential fetch, and the chain still ends.
     */
    @Test
    public void firstLaunchRunsTheFourModulesInListOrderThenFinishes() throws Exception {
        final ApplicationManager manager = manager(activity, listener, new TestPresenter(activity, view,
                (presenter, appManager) -> Arrays.<Module>asList(
                        initialCheck(),
                        new AppManagerCompatibilityModule("compat", new InitEventHandler(presenter, appManager)),
                        new NpsCompatibilityModule("nps", new NpsResultHandler(presenter, appManager)),
                        new AgsInitModule("ags", new InitErrorListener(presenter, appManager)))));

        manager.start();
        await(() -> listener.reports.contains("finished"));

        // With four modules the progress steps by 100 / 4 = 25: 0, 25, 50 and 75 name the module,
        // and the last report is 100 with an empty name. The status comes right after the first
        // module's result.
        assertEquals(Arrays.asList("result:0:check", "status:true", "result:25:compat", "result:50:nps",
                "result:75:ags", "result:100:", "finished"), listener.reports);
        // Finishing the chain leaves the manager active.
        assertTrue(manager.isActive());
    }

    /**
     * An operator SIM with no stored credentials: the fetch fails (its address is hidden), the
     * error listener shows the session error and lets the waiting module end.
     */
    @Test
    public void credentialFetchErrorShowsItsMessageAndTheChainGoesOn() throws Exception {
        // An operator SIM, so the module tries the credential fetch instead of skipping it.
        shadowOf((TelephonyManager) activity.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("20810");
        final ApplicationManager manager = manager(activity, listener, new TestPresenter(activity, view,
                (presenter, appManager) -> Collections.<Module>singletonList(
                        new AgsInitModule("ags", new InitErrorListener(presenter, appManager)))));

        manager.start();
        // Waits on both conditions so neither assertion below runs early.
        await(() -> listener.reports.contains("finished") && view.dialog.shown);

        assertEquals(R.string.event_init_session_error, view.dialog.messageResId);
        // The session error offers a quit button.
        assertTrue(view.dialog.buttons.containsKey(R.string.init_btn_quit));
    }
}
