package com.sohu.android.plugin.keyvalue;

import android.util.Base64;

import java.util.zip.CRC32;

public class KVEncryption {
    
    // Base64 of the input followed by the last decimal digit of its CRC32 as a check digit
    public static String encode(String input) {
        String outPut = null;
        if (input != null) {
            try {
                byte[] input_bytes = input.getBytes();
                CRC32 crc32 = new CRC32();
                crc32.update(input_bytes);
                long crc_value = crc32.getValue();
                // Base64.DEFAULT can insert line breaks. The check digit is the CRC32 modulo 10,
                // so a CRC32 of 3632233996 appends 6.
                outPut = new String(Base64.encode(input_bytes, Base64.DEFAULT)) + (crc_value % 10);
            } catch (Exception e) {
                outPut = null;
            }
        }
        return outPut;
    }
    
    public static String decode(String input) {
        String output = null;
        if (input != null) {
            // A string of length 0 or 1 has no payload besides the digit, so null is returned
            // without decoding.
            if (input.length() > 1) {
                try {
                    // A non-digit final character makes parseInt throw, which the catch below
                    // turns into null.
                    long crc_value = Integer.parseInt(input.substring(input.length() - 1));
                    String base64String = input.substring(0, input.length() - 1);
                    output = new String(Base64.decode(base64String.getBytes(), Base64.DEFAULT));
                    
                    CRC32 crc32 = new CRC32();
                    crc32.update(output.getBytes());
                    long crc_value1 = crc32.getValue() % 10;
                    
                    // Only one decimal digit is compared, so roughly one in ten altered inputs
                    // still passes.
                    if (crc_value != crc_value1) {
                        output = null;
                    }
                } catch (Exception e) {
                    output = null;
                }
            }
        }
        return output;
    }
}
