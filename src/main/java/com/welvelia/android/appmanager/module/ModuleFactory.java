package com.welvelia.android.appmanager.module;

import com.welvelia.android.appmanager.ApplicationManager;

import java.util.List;

public interface ModuleFactory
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

    /**
     * Package name of the application, sent as its id to the init server.
     */
    public abstract String getPackageName();

    /**
     * Key that ciphers the init request.
     */
    public abstract String getAppManagerKey();

    /**
     * Version name of the application, sent to the init server.
     */
    public abstract String getVersionName();
}
