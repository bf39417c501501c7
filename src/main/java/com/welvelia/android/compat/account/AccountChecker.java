/*
 * Reports whether the device has an account of type com.google. Both create and hasGoogleAccount
 * throw a checked Exception when the API level, read once when the class loads, is below 5. An
 * instance exists only after create succeeds.
 */
package com.welvelia.android.compat.account;

import android.content.Context;

import com.welvelia.android.compat2.ApiLevels;
import com.welvelia.android.compat.SdkVersion;

public class AccountChecker {

    public static final int API_LEVEL = SdkVersion.getApiLevel();

    /**
     * Level 5 is the lowest level accepted; at level 4 both methods throw.
     */
    public static final boolean SUPPORTED = API_LEVEL >= ApiLevels.LEVEL_5;
    
    private AccountManagerWrapper accountManager;
    
    private AccountChecker(AccountManagerWrapper accountManager) {
        this.accountManager = accountManager;
    }
    
    public static AccountChecker create(Context context) throws Exception {
        if(!SUPPORTED) throw new Exception("Unchecked - Api level inferior to 5");
        return new AccountChecker(AccountManagerWrapper.create(context));
    }
    
    public boolean hasGoogleAccount() throws Exception {
        if(!SUPPORTED) throw new Exception("Unchecked - Api level inferior to 5");
        return accountManager.hasGoogleAccount();
    }
}
