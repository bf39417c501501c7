package com.welvelia.android.applicationmanager.task;

import static com.welvelia.android.applicationmanager.task.InitChainSupport.await;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.initialCheck;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.feedReply;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.manager;
import static com.welvelia.android.applicationmanager.task.InitChainSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.welvelia.android.applicationmanager.task.InitChainSupport.RecordingListener;
import com.welvelia.android.applicationmanager.task.InitChainSupport.RecordingView;
import com.welvelia.android.applicationmanager.task.InitChainSupport.TestPresenter;
import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.listener.DefaultModuleListener;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The initial check compares the SIM and the launched flag that the manager stores once the init
 * server has accepted the device.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchStateTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /** One launch of the check and compatibility modules; returns the status the manager reported. */
    private String launch(final String simSerial) throws Exception {
        // All launches share one application, so the stored SIM and launched flag carry over from
        // one launch to the next.
        shadowOf((TelephonyManager) activity.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(simSerial);
        final RecordingListener listener = new RecordingListener();
        final ApplicationManager manager = manager(activity, listener, new TestPresenter(activity, new RecordingView(),
                (presenter, appManager) -> Arrays.<Module>asList(
                        initialCheck(),
                        new AppManagerCompatibilityModule("compat", new DefaultModuleListener()))));
        // Every launch gets an accepted reply, so the launched flag is stored each time.
        feedReply(manager.getStateStore(), reply("<check><action>OK</action></check>"));
        manager.start();
        await(() -> listener.reports.contains("finished"));
        // Index 0 is the check's first result; the status report comes second.
        return listener.reports.get(1);
    }

    @Test
    public void aSecondLaunchWithTheSameSimIsNoResetButANewSimIs() throws Exception {
        // The first launch resets; the same SIM again does not; a new SIM resets again.
        assertEquals("status:true", launch("8933101000000000001"));
        assertEquals("status:false", launch("8933101000000000001"));
        assertEquals("status:true", launch("8933101000000000002"));
    }
}
