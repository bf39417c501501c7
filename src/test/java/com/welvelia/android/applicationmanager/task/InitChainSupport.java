package com.welvelia.android.applicationmanager.task;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.welvelia.android.ads.AdService;
import com.welvelia.android.appinit.parser.InitAppV2Handler;
import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleEventListener;
import com.welvelia.android.appmanager.module.ModuleFactory;
import com.welvelia.android.appmanager.module.listener.LoginModuleListener;
import com.welvelia.android.h.initapp.InitAppManager;
import com.welvelia.android.init.AbstractInitPresenter;
import com.welvelia.android.init.InitHost;
import com.welvelia.android.init.InitView;
import com.welvelia.android.navigation.AppDialog;
import com.welvelia.android.navigation.Tracker;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Test side of the start-up chain: a presenter that is also the module factory (the part
 * AppModuleList plays in the app), a host and a dialog that record what they are asked to show,
 * a listener that records the manager's reports, and the init reply fed to the state store.
 */
final class InitChainSupport {

    /**
     * Holds only static helpers and nested test doubles.
     */
    private InitChainSupport() {
    }

    /** Records the manager's reports: "status:true", "result:<percent>:<module name>", "finished". */
    static final class RecordingListener implements ModuleEventListener {
        /**
         * Synchronized because the manager reports from its own threads while await reads the list
         * on the test thread.
         */
        final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onStatusChanged(final boolean active) {
            reports.add("status:" + active);
        }

        @Override
        public void onProgress(final int percent, final Module.ModuleId id, final String name) {
            reports.add("result:" + percent + ":" + name);
        }

        @Override
        public void onFinished() {
            reports.add("finished");
        }
    }

    /** The one dialog of the host; its buttons are kept by label. */
    static final class RecordingDialog implements AppDialog {
        final Map<Integer, View.OnClickListener> buttons = new HashMap<Integer, View.OnClickListener>();
        /**
         * Volatile so the test thread polling in await sees writes made on another thread.
         */
        volatile boolean shown;
        volatile int messageResId;

        /**
         * The label must be one a button was set with; an unknown label throws
         * NullPointerException. The listener gets a null view.
         */
        void click(final int label) {
            buttons.get(label).onClick(null);
        }

        @Override public void setMessageResId(final int id) { messageResId = id; }
        @Override public void setMessage(final CharSequence message) { }
        /**
         * Positive and negative buttons share one map keyed by label, so setting the same label
         * twice keeps the last listener.
         */
        @Override public void setPositiveButton(final int resId, final View.OnClickListener lst) { buttons.put(resId, lst); }
        @Override public void setNegativeButton(final int resId, final View.OnClickListener lst) { buttons.put(resId, lst); }
        @Override public void setCancelable(final boolean cancelable) { }
        @Override public void setTitle(final int id) { }
        @Override public void show() { shown = true; }
        @Override public void hide() { }
        /**
         * Clearing here stops buttons of an earlier dialog from being clicked on the next one.
         */
        @Override public void reset() { buttons.clear(); }
        @Override public void cancel() { }
        @Override public void dismiss() { shown = false; }
    }

    static final class RecordingView implements InitView {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final RecordingDialog dialog = new RecordingDialog();

        @Override public void setAppManagerRunning(final boolean running) { calls.add("running:" + running); }
        @Override public void showSurveyDialog() { calls.add("showSurveyDialog"); }
        @Override public void showRatingDialog() { calls.add("showRatingDialog"); }
        @Override public void showInitError() { calls.add("showInitError"); }
        @Override public void showError() { calls.add("showError"); }
        @Override public void showNextScreen() { calls.add("showNextScreen"); }
        @Override public void dismissDialog() { }
        @Override public void setCallback(final Continuation callback) { calls.add("setCallback"); }
        @Override public void setLoading(final boolean loading) { calls.add("loading:" + loading); }
        @Override public void showMainScreen() { calls.add("showMainScreen"); }
        @Override public InitHost getHost() { return null; }
        @Override public AppDialog getDialog() { return dialog; }
    }

    /** Builds the modules under test for the manager, as AppModuleList does for the app. */
    static final class TestPresenter extends AbstractInitPresenter implements ModuleFactory {
        private final BiFunction<TestPresenter, ApplicationManager, List<Module>> modules;

        TestPresenter(final Activity activity, final RecordingView view,
                      final BiFunction<TestPresenter, ApplicationManager, List<Module>> modules) {
            super(activity, view);
            this.modules = modules;
        }

        @Override
        public List<Module> createModules(final ApplicationManager appManager) {
            // Modules are built each time the manager asks, with this presenter passed in so their
            // listeners can reach it.
            return modules.apply(this, appManager);
        }

        @Override
        public String getPackageName() {
            return activity.getPackageName();
        }

        @Override
        public String getAppManagerKey() {
            return null;
        }

        @Override
        public String getVersionName() {
            return "1.0";
        }

        @Override
        public BlockingMode getBlockingMode() {
            return BlockingMode.NOT_BLOCKING_FOR_INIT_APP_RESULT;
        }
    }

    /** A manager as SFRWiFiMain builds it, on the application context. */
    /** The initial check module, with a login listener that keeps no credentials. */
    static AppManagerInitialCheckModule initialCheck() {
        // The login listener accepts no stored credentials and ignores the check result.
        return new AppManagerInitialCheckModule("check", new LoginModuleListener() {
            @Override
            public void onLoginChecked(final boolean v) {
            }

            @Override
            public boolean checkCredentials(final String last, final String current) {
                return false;
            }
        });
    }

    /**
     * Built on the application context, with ad service and tracker on that context as well.
     */
    static ApplicationManager manager(final Activity activity, final ModuleEventListener listener,
                                      final TestPresenter factory) {
        return new ApplicationManager(activity.getApplication(), listener,
                new AdService(activity.getApplication()), new Tracker(activity.getApplication()), factory);
    }

    /**
     * Parses the reply with InitAppV2Handler and hands it to the state store as a successful
     * exchange, so the compatibility module reads it instead of posting to the hidden address.
     */
    static void feedReply(final InitAppManager store, final String xml) throws Exception {
        // Parsed the same way InitAppV2HandlerTest does it.
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        final InitAppV2Handler handler = new InitAppV2Handler();
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        set(store, "response", handler.getResponse());
        set(store, "initialized", true);
        set(store, "success", true);
    }

    /**
     * Only fields declared on the target's own class are found, not inherited ones; a name that
     * does not match throws NoSuchFieldException.
     */
    private static void set(final Object target, final String name, final Object value) throws Exception {
        final Field field = target.getClass().getDeclaredField(name);
        // Needed to write private fields.
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A reply whose server time is now, so the clock check passes. */
    static String reply(final String body) {
        // The ts attribute is in seconds: 12345678 ms gives 12345.
        return "<response ts=\"" + (System.currentTimeMillis() / 1000) + "\">" + body + "</response>";
    }

    /** Runs the main looper until the condition holds (the chain runs on its own threads). */
    static void await(final BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds.
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the work posted to the main thread, where the chain's callbacks land.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Gives the chain's own threads time to move on between checks.
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }
}
