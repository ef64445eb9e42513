/*
 * Digests a string's UTF-8 bytes, or a file's content, with MD5 and turns the 16 result bytes into
 * 32 hex characters.
 */
package com.sohu.android.plugin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex characters.
 */
public class MD5Utils {

    public static String hexdigest32(String input) {
        return MD5(input);
    }

    public static String MD5(String input) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8")));
        } catch (Exception e) {
            // Any failure gives null, a null input included.
            return null;
        }
    }

    /**
     * Reads the file in 8 KB chunks, so memory use does not grow with file size; errors while
     * opening or reading go to the caller.
     */
    public static String MD5File(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
        } finally {
            IOUtils.closeQuietly(in);
        }
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble, then low nibble; masking with 0xf drops the sign bits that shifting a
            // negative byte brings in, e.g. byte -1 gives ff.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
