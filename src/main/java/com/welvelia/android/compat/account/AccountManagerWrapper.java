/*
 * Wraps the platform AccountManager for a context and reports whether at least one account of type
 * com.google is registered, by checking that the returned array is not empty.
 */
package com.welvelia.android.compat.account;

import android.accounts.AccountManager;
import android.content.Context;

public class AccountManagerWrapper {

    private final AccountManager accountManager;
    
    private AccountManagerWrapper(AccountManager accountManager) {
        this.accountManager = accountManager;
    }
    
    public static AccountManagerWrapper create(Context context) {
        return new AccountManagerWrapper(AccountManager.get(context));
    }
    
    public boolean hasGoogleAccount() {
        return accountManager.getAccountsByType("com.google").length > 0;
    }
    
}
