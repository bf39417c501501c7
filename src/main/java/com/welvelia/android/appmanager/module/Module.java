package com.welvelia.android.appmanager.module;

import com.welvelia.android.appmanager.ApplicationManager;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Module
{
    /**
     * Identifies each module kind. Note that Module defaults to APP_MANAGER_INITIAL_CHECK_MODULE
     * until the constructor assigns the id.
     */
    public static enum ModuleId {
        APP_MANAGER_INITIAL_CHECK_MODULE,
        APP_MANAGER_NETWORK_MODULE,
        APP_MANAGER_TIME_AND_SETTINGS_MODULE,
        APP_MANAGER_COMPATIBILITY_AND_VERSION_MODULE,
        APP_MANAGER_WIFI_MODULE,
        APPLICATION_MODULE,
        APP_MANAGER_ALERT_MODULE,
        APP_MANAGER_FINAL_CHECK_MODULE
    }

    // State d'un module
    public static enum ModuleState {
        WAITING, // En attente
        PRECONDITION_STATE, // en cours de verification (check) des pre-conditions /
        INIT_STATE, // etat l'ors de l'initialisation du module
        ACTION_STATE, // etat du module lors de son deroulement
        COMPLETED_STATE, // etat lorsque l'action est executee et que le module se termine normalement
        ERROR_STATE // etat suite a une erreur du module
    }

    // Id du module
    private ModuleId moduleId = ModuleId.APP_MANAGER_INITIAL_CHECK_MODULE;

    /**
     * May be null; every callback site checks for that.
     */
    protected final ModuleListener listener;

    /**
     * Monitor used only by awaitSignal and signalAll.
     */
    private Object lock = new Object();

    /**
     * Written by run without synchronization, so other threads may see a stale state.
     */
    private ModuleState state = ModuleState.WAITING;

    // ordre d'execution du module
    private int order;

    // Nom du module
    private String name;

    private ApplicationManager appManager;

    protected Module(final ModuleId pModuleId, final int pOrder, final String pName, final ModuleListener pListener) {
        this.moduleId = pModuleId;
        this.order = pOrder;
        this.name = pName;
        this.listener = pListener;
    }

    /**
     * Getter order / order
     * @return order
     */
    public final int getOrder() {
        return this.order;
    }

    public void setAppManager(final ApplicationManager appManager) {
        this.appManager = appManager;
    }

    /**
     * Delivers the event on a new timer thread after 50 ms, so the caller never runs listener code
     * inline. Each call creates its own timer thread, cancelled once the event has been delivered.
     */
    protected final void fireEvent(final EventName event, final Object... parametersValues) {
        // Notification differee du listener
        final long now = System.currentTimeMillis();
        final Timer panicTimer = new Timer("InnerModuleEvent_" + event.getValue() + "_" + now);
        final TimerTask task = new TimerTask() {
            @Override
            public final void run() {
                panicTimer.cancel();
                if (Module.this.listener != null) {
                    Module.this.listener.onModuleEvent(Module.this, event, parametersValues);
                }
            }
        };
        panicTimer.schedule(task, 50);
    }

    public void handleEvent(final ModuleName moduleName, final Object... parametersValues) {
    }

    /**
     * Getter name / name
     * @return name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Getter moduleId / moduleId
     * @return moduleId
     */
    public final ModuleId getModuleId() {
        return this.moduleId;
    }

    public final ApplicationManager getAppManager() {
        return this.appManager;
    }

    /**
     * Methode implementant la logique de ce module.
     */
    public final void run() {
        try {
            // verification des prérequis.
            this.state = ModuleState.PRECONDITION_STATE;
            if (checkPreconditions()) {
                // Initialisation.
                this.state = ModuleState.INIT_STATE;
                initialize();
                // Execution des action du module.
                this.state = ModuleState.ACTION_STATE;
                if (this.listener != null) {
                    this.listener.onActionStart(this);
                }
                execute();
                // Completion.
                this.state = ModuleState.COMPLETED_STATE;
                complete();
            } else {
                if (this.listener != null) {
                    this.listener.onPreconditionFailed(this);
                }
            }
        } catch (final RuntimeException e) {
            this.state = ModuleState.ERROR_STATE;
        } catch (final ModuleException e) {
            this.state = ModuleState.ERROR_STATE;
        }
        // Le module est terminé.
        if (this.listener != null) {
            this.listener.onModuleEnd(this);
        }
    }

    /**
     * Blocks with no timeout until signalAll is called. An interrupt ends the wait and the
     * interrupt flag is restored.
     */
    protected final void awaitSignal() {
        synchronized (this.lock) {
            try {
                if (0l == 0l) {
                    this.lock.wait();
                } else {
                    this.lock.wait(0l);
                }
            } catch (final InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Wakes every thread blocked in awaitSignal. A signal sent before anyone waits is lost.
     */
    protected final void signalAll() {
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    /**
     * Verification des pre-conditions de ce modules.
     * @throws ModuleException 
     */
    public abstract boolean checkPreconditions() throws ModuleException;

    /**
     * Initialisation de ce modules.
     */
    public abstract void initialize();

    /**
     * Action effectue par ce modules.
     */
    public abstract void execute();

    /**
     * Finalisation de ce module.
     */
    public abstract void complete();

    @Override
    public String toString() {
        return "";
    }
}
