package com.welvelia.android.appmanager;

import android.content.Context;

import com.welvelia.android.ads.AdService;
import com.welvelia.android.applicationmanager.task.SimCardState;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleEventListener;
import com.welvelia.android.appmanager.module.ModuleFactory;
import com.welvelia.android.appmanager.module.ModuleName;
import com.welvelia.android.h.initapp.InitAppManager;
import com.welvelia.android.identity.Prefs;
import com.welvelia.android.navigation.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the modules of the factory one after the other, in list order, on a worker thread, and
 * reports their progress and the end of the chain to the listener. The user's answers to the
 * modules' dialogs come back through postEvent.
 */
public final class ApplicationManager
{
    private final Context context;

    private final ModuleEventListener listener;

    private final AdService webService;

    private final Tracker tracker;

    private final ModuleFactory factory;

    /** Etat de l'init app, construit pour le package, la cle et la version de la factory */
    private final InitAppManager stateStore;

    private List<Module> modules = new ArrayList<Module>();

    /** Module en cours d'execution, destinataire des evenements postes */
    private volatile Module currentModule = null;

    /** Mode actif : premier lancement ou reinitialisation (assistant) */
    private volatile boolean active = false;

    /** Etat de la carte SIM transmis par le module de verification initiale */
    private SimCardState launchInfo = null;

    private long startTime = 0l;

    private Thread worker = null;

    /** Monitor of waiting, paused and terminated */
    private final Object lock = new Object();

    private boolean waiting = false;

    private volatile boolean terminated = false;

    public ApplicationManager(final Context context, final ModuleEventListener listener, final AdService webService,
                              final Tracker tracker, final ModuleFactory factory) {
        this.context = context;
        this.listener = listener;
        this.webService = webService;
        this.tracker = tracker;
        this.factory = factory;
        this.stateStore = new InitAppManager(context, factory.getPackageName(), factory.getAppManagerKey(),
                factory.getVersionName());
    }

    /**
     * Builds the modules and runs them on a worker thread. Each module is reported to
     * onProgress when it starts, the final check when all have run, then onFinished.
     */
    public final void start() {
        this.startTime = System.currentTimeMillis();
        // The list is replaced before the worker starts; the worker and getModule read it from
        // then on.
        this.modules = this.factory.createModules(this);
        for (final Module module : this.modules) {
            // Every module gets the manager before the thread starts, so none runs without it.
            module.setAppManager(this);
        }
        this.worker = new Thread(new Runnable() {
            @Override
            public final void run() {
                // count is read once. An empty list runs no module and goes straight to the final
                // progress report and onFinished.
                final int count = ApplicationManager.this.modules.size();
                for (int i = 0; i < count; i++) {
                    // A paused manager starts no module until resumeModules.
                    awaitResume();
                    if (ApplicationManager.this.terminated) {
                        return;
                    }
                    final Module module = ApplicationManager.this.modules.get(i);
                    ApplicationManager.this.currentModule = module;
                    // Progress is the share of modules already started. 4 modules report 0, 25, 50
                    // and 75, then 100 for the final check; 3 modules report 0, 33 and 66.
                    ApplicationManager.this.listener.onProgress(i * 100 / count, module.getModuleId(), module.getName());
                    module.run();
                    // Cleared after run returns, so an event posted between two modules reaches no
                    // module and is dropped.
                    ApplicationManager.this.currentModule = null;
                }
                // A terminate during the last module still suppresses the final report and
                // onFinished.
                if (!ApplicationManager.this.terminated) {
                    ApplicationManager.this.listener.onProgress(100, Module.ModuleId.APP_MANAGER_FINAL_CHECK_MODULE, "");
                    ApplicationManager.this.listener.onFinished();
                }
            }
        }, "ApplicationManager_" + this.startTime);
        this.worker.start();
    }

    /**
     * Stops the chain: no module starts any more and a module waiting for an answer is released.
     */
    public final void terminate() {
        synchronized (this.lock) {
            // Set under the lock, so a thread waiting in awaitResume sees it when notifyAll wakes
            // it.
            this.terminated = true;
            this.lock.notifyAll();
        }
        if (this.worker != null) {
            // Module.awaitSignal returns on an interrupt.
            this.worker.interrupt();
        }
    }

    /**
     * Pauses the chain before its next module.
     */
    public final void enableWaiting() {
        synchronized (this.lock) {
            this.waiting = true;
        }
    }

    public final void resumeModules() {
        synchronized (this.lock) {
            this.waiting = false;
            this.lock.notifyAll();
        }
    }

    private void awaitResume() {
        synchronized (this.lock) {
            try {
                // Loops so that a wakeup counts only once waiting is cleared or the chain is
                // terminated.
                while (this.waiting && !this.terminated) {
                    this.lock.wait();
                }
            } catch (final InterruptedException ie) {
            }
        }
    }

    /**
     * Delivers the user's answer to the running module.
     */
    public final void postEvent(final ModuleName event, final Object... parameters) {
        // Read once into a local, because the worker may clear currentModule between the null
        // check and the call.
        final Module module = this.currentModule;
        if (module != null) {
            module.handleEvent(event, parameters);
        }
    }

    /**
     * @return the first module of the chain that is an instance of type, or null
     */
    public final Module getModule(final Class<?> type) {
        // Before start the list is empty, so this returns null.
        for (final Module module : this.modules) {
            if (type.isInstance(module)) {
                return module;
            }
        }
        return null;
    }

    public final InitAppManager getStateStore() {
        return this.stateStore;
    }

    public final Context getContext() {
        return this.context;
    }

    public final AdService getWebService() {
        return this.webService;
    }

    public final Tracker getTracker() {
        return this.tracker;
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * Sets the running mode and tells the listener.
     */
    public final void setActive(final boolean active) {
        // The mode is set before the listener is told, so isActive already gives the new value
        // inside onStatusChanged.
        this.active = active;
        this.listener.onStatusChanged(active);
    }

    public final void setLaunchInfo(final SimCardState launchInfo) {
        this.launchInfo = launchInfo;
    }

    /**
     * Stores the SIM id of the launch info and marks the application as launched, so the next
     * launch with the same SIM is no reset.
     */
    public final void enablePersistState() {
        // setLaunchInfo must have run first. The SIM id is written before the launched flag.
        Prefs.putString(this.context, "com.welvelia.android.applicationmanagersim.card.id", this.launchInfo.serial);
        Prefs.putBoolean(this.context, "com.welvelia.android.applicationmanagerhas.been.launched", true);
    }

    /**
     * @return the time start was called, in ms
     */
    public final long getStartTime() {
        // 0 until start is called.
        return this.startTime;
    }
}
