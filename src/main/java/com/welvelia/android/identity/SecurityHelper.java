/*
 * Encrypts and decrypts tokens as hex under one fixed secret through AesCipher. Null passes
 * through as null and empty as empty. Cipher errors propagate to the caller.
 */
package com.welvelia.android.identity;

public class SecurityHelper {
    
    protected static String encryptSecret(String token) throws Exception {
        if (token == null) {
            return null;
        } else if (token.length() <= 0) {
            return "";
        } else {
            return AesCipher.encryptAes("<security-secret>", token);
        }
    }

    protected static String decryptSecret(String token) throws Exception {
        if (token == null) {
            return null;
        } else if (token.length() <= 0) {
            return "";
        } else {
            return AesCipher.decryptAes("<security-secret>", token);
        }
    }

}
