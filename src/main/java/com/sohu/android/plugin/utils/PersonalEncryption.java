/*
 * encode and decode are inverses. encode appends one check digit to the Base64 text; decode strips
 * it, decodes the rest and recomputes the digit. decode returns null on a mismatch or on any
 * exception.
 */
package com.sohu.android.plugin.utils;

import java.util.zip.CRC32;

/**
 * <p>
 * Base64 encoding with the last decimal digit of the CRC32 appended as a check digit.
 */
public class PersonalEncryption {

    public static String encode(String input) {
        if (input == null) {
            return null;
        }
        try {
            byte[] input_bytes = input.getBytes();

            CRC32 crc32 = new CRC32();
            crc32.update(input_bytes);
            long crc_value = crc32.getValue();

            String outPut = new String(Base64.encode(input_bytes));
            // getValue is never negative, so the remainder is a single digit from 0 to 9; a CRC of
            // 1234567 appends "7".
            outPut += (crc_value % 10);
            return outPut;
        } catch (Exception e) {
        }
        return null;
    }

    public static String decode(String inputString) {
        // Strings of length 0 or 1 cannot hold both a payload and a check digit, so they give
        // null.
        if (inputString == null || inputString.length() <= 1) {
            return null;
        }
        try {
            long crc_value;
            String output;
            // A non-digit last character makes parseInt throw, and the catch turns that into null.
            crc_value = Integer.parseInt(inputString.substring(inputString.length() - 1));
            inputString = inputString.substring(0, inputString.length() - 1);
            output = new String(Base64.decode(inputString.getBytes()));

            CRC32 crc32 = new CRC32();
            // The digit is recomputed from the decoded string's bytes in the default charset, the
            // same conversion encode applied to its input.
            crc32.update(output.getBytes());
            long crc1 = crc32.getValue();
            crc1 = crc1 % 10;
            if (crc_value != crc1) {
                output = null;
            }
            return output;
        } catch (Exception e) {
        }
        return null;
    }
}
