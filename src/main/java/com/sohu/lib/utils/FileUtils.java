/*
 * Turns cache keys into file names by hashing them, and creates files along with any missing
 * parent folders.
 */
package com.sohu.lib.utils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File names for cache keys, and files created with their folders.
 */
public class FileUtils {

    /**
     * The MD5 of the key in hex followed by the suffix, so every key gives one safe file name.
     */
    public static String getFilenameForKey(String key, String suffix) {
        // Room for 32 hex characters from the 16-byte MD5 plus the suffix; a null suffix adds
        // nothing.
        StringBuilder builder = new StringBuilder(32 + (suffix == null ? 0 : suffix.length()));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            for (int i = 0; i < digest.length; i++) {
                // Each byte gives two hex digits, high nibble first. The mask drops the sign bits
                // that >> copies in, so byte 0xA3 gives "a3".
                builder.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
                builder.append(Character.forDigit(digest[i] & 0xf, 16));
            }
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 or UTF-8 the name falls back to the hex of String.hashCode, which
            // different keys can share.
            builder.append(Integer.toHexString(key.hashCode()));
        } catch (IOException e) {
            builder.append(Integer.toHexString(key.hashCode()));
        }
        if (suffix != null) {
            builder.append(suffix);
        }
        return builder.toString();
    }

    /**
     * Creates the file's parent folders and the file itself when missing.
     */
    public static File makeDIRAndCreateFile(String filePath) throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A file that already exists is returned as it is, with its content untouched.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
