/*
 * Encrypts a string as UTF-8 bytes and returns Base64 text.
 */
package com.sohu.android.plugin.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the plugin server's parameters: AES/ECB/PKCS5Padding with the raw key bytes, the cipher text
 * in Base64 without line breaks. A key of a length AES refuses (not 16, 24 or 32 bytes) throws.
 */
public class AESCrypto {

    public static String encrypt(byte[] key, String clearText) throws Exception {
        // PKCS5 padding rounds the output up to the next whole 16-byte block, e.g. 20 bytes of
        // text give 32 bytes of cipher text.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(Base64.encode(cipher.doFinal(clearText.getBytes("UTF-8"))));
    }
}
