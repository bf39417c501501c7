package com.welvelia.android.appmanager.module;

import java.util.EventListener;

/**
 * Callbacks made from Module.run and from the delayed fireEvent timer thread, so they may run off
 * the caller's thread.
 */
public interface ModuleListener extends EventListener
{
    /**
     * Callback appelé lors de l'execution des actions d'un module.
     */
    public void onActionStart(final Module module);

    /**
     * Callback appelé lors d'un evenement lancé par un module.
     */
    public void onModuleEvent(final Module module, final EventName event, final Object... parametersValues);

    /**
     * callback appelé lorsque les pre-conditions d'un module ne sont pas remplies.
     */
    public void onPreconditionFailed(final Module module);

    /**
     * callback appelé lors de la fin du travail effectué par un module.
     */
    public void onModuleEnd(final Module module);
}
