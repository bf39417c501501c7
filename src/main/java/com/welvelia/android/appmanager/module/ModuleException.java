package com.welvelia.android.appmanager.module;

import com.welvelia.android.appmanager.exception.ServiceException;

/**
 * Checked failure that Module.run catches and maps to ERROR_STATE.
 */
public final class ModuleException
extends ServiceException
{
    /**
     * Constructeur.
     */
    public ModuleException(final String pMessage) {
        super(pMessage);
    }
}
