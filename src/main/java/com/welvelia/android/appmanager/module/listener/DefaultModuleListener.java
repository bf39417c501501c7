/*
 * Implements every ModuleListener callback as a no-op, so subclasses override only the callbacks
 * they need. The action, login and NPS listeners build on it and make their chosen callback final.
 */
package com.welvelia.android.appmanager.module.listener;

import com.welvelia.android.appmanager.module.EventName;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleListener;

/**
 * Used directly, it lets Module.run and fireEvent proceed through every stage without any
 * reaction.
 */
public class DefaultModuleListener
implements ModuleListener
{

    /* ************************************************************************** */
    /*                                                                            */
    /*  Interface ModuleListener                                                         */
    /*                                                                            */
    /* ************************************************************************** */

    /**
     * {@inheritDoc} 
     */
    @Override
    public void onActionStart(final Module module) {
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public void onModuleEvent(final Module module, final EventName event, final Object... parametersValues) {
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public void onPreconditionFailed(final Module module) {
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public void onModuleEnd(final Module module) {
    }

}
