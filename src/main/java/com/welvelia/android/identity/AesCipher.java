/*
 * Turns strings into uppercase hex AES ciphertext and back, and encrypts raw bytes under AES/CBC.
 * encryptAes and decryptAes both pass the key string through expandKey, which stretches any
 * non-empty key to 16 bytes by repeating it, so the same string gives the same key on both sides.
 * decryptAes parses hex pairs as the inverse of toHex. encryptCbc uses the key bytes as given with
 * a fixed IV.
 */
package com.welvelia.android.identity;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers for encrypting and decrypting stored values.
 */
public final class AesCipher {

    /**
     * The result has two hex characters per ciphertext byte and is the exact form decryptAes
     * expects as input.
     */
    final static String encryptAes(String key, String value) throws Exception {
        // An empty key makes expandKey return null, which the SecretKeySpec constructor rejects
        // with an exception.
        byte[] rawKey = expandKey(key.getBytes());
        byte[] rawText = value.getBytes();
        SecretKeySpec secretKeySpecification = new SecretKeySpec(rawKey, "AES");

        // Initializing the cipher
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecification);
        return toHex(cipher.doFinal(rawText));
    }
    
    public final static byte[] encryptCbc(String key,byte[] clear) throws Exception {
        // The key string's bytes are used unexpanded, so their length must itself be a valid AES
        // key size (16, 24 or 32 bytes) or init fails.
        SecretKeySpec secretKeySpecification = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // The IV is fixed, so whoever decrypts must use the same sixteen bytes.
        IvParameterSpec ivParam = new IvParameterSpec(new byte[] { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 });
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecification,ivParam);
        return cipher.doFinal(clear);
    }

    /**
     * This method extends a key by repeating its bytes to 128 bit to support AES.
     */
    private final static byte[] expandKey(byte[] rawKey) throws Exception {

        byte[] newKey;

        // Null or empty input yields null rather than a key.
        if ((rawKey == null) || (rawKey.length <= 0)) {
            newKey = null;
        } else {
            final int keyLength = rawKey.length;

            newKey = new byte[16];

            // Expanding key to AES requirements
            for (int keyIndex = 0; keyIndex < 16; keyIndex++) {
                // The modulo cycles through the key, so "abc" becomes a,b,c,a,b,c,... up to 16
                // bytes; keys longer than 16 bytes keep only their first 16.
                newKey[keyIndex] = rawKey[keyIndex % keyLength];
            }
        }

        return newKey;
    }

    final static String decryptAes(String key, String value) throws Exception {
        byte[] rawKey = expandKey(key.getBytes());
        byte[] rawEncrypted = null;

        if ((value == null) || (value.length() <= 0)) {
            // An empty value leaves the input null, which makes doFinal throw.
            rawEncrypted = null;
        } else {
            final int vLength = value.length();
            rawEncrypted = new byte[vLength / 2];

            for (int vIndex = 0; vIndex < (vLength / 2); vIndex++) {
                // Each pair of hex characters becomes one byte: "0AFF" gives {10, -1}, since 255
                // narrows to -1. An odd trailing character is ignored.
                rawEncrypted[vIndex] = Integer
                        .valueOf(value.substring(vIndex * 2, (vIndex * 2) + 2),
                                16).byteValue();
            }
        }
        SecretKeySpec secretKeySpecification = new SecretKeySpec(rawKey, "AES");

        // Cipher intializing
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpecification);
        byte[] cleartext = cipher.doFinal(rawEncrypted);

        // Decoded with the platform default charset, matching the getBytes call in encryptAes.
        return new String(cleartext);
    }

    /**
     * Hex encoding.
     */
    private static String toHex(byte buf[]) {
        // Null gives an empty string rather than throwing.
        if (buf == null) {
            return "";
        }
        StringBuffer hex = new StringBuffer(buf.length * 2);
        final String chars = "0123456789ABCDEF";

        for (int i = 0; i < buf.length; i++) {
            // Takes the high nibble, then the low one. Masking with 0x0F after the shift strips
            // the sign extension of negative bytes, so byte -1 becomes "FF".
            hex.append(chars.charAt((buf[i] >> 4) & 0x000F)).append(
                    chars.charAt(buf[i] & 0x000F));
        }
        return hex.toString();
    }
    
}
