/*
 * Holds a module's outcome as one of two codes, OK or ERROR, set once by the constructor with no
 * setter.
 */
package com.welvelia.android.appmanager.module;

public final class ModuleResult
{
    private ResultCode code;
    
    public ModuleResult(final ResultCode pCode) {
        this.code = pCode;
    }
    
    /**
     * Getter code / code
     * @return code
     */
    public final ResultCode getCode() {
        return this.code;
    }
    
    public enum ResultCode {
        OK,
        ERROR
    }
}
