package com.welvelia.android.appmanager.module;

import com.welvelia.android.tracking.session.storage.SessionItem;
import com.welvelia.android.appmanager.ApplicationManager;

import java.util.List;

public interface ModuleFactory extends SessionItem
{
    /**
     * Whether initialization waits for the init application result.
     */
    public static enum BlockingMode
    {
        BLOCKING_FOR_INIT_APP_RESULT, NOT_BLOCKING_FOR_INIT_APP_RESULT
    }
    
    
    /**
     * Builds the modules for the given manager.
     */
    public abstract List<Module> createModules(final ApplicationManager appManager);
}
