/*
 * Checks that PersonalEncryption round-trips a long value on a single line and that decode returns
 * null for tampered or malformed input.
 */
package com.sohu.android.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalEncryptionTest {

    @Test
    public void decodesWhatItEncodedAndNullWhenTampered() {
        // long enough for a wrapping Base64 to break the line
        String value = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef-imei";
        String encoded = PersonalEncryption.encode(value);
        // The encoded form must not contain line breaks even at this length.
        assertFalse(encoded.contains("\n"));
        assertEquals(value, PersonalEncryption.decode(encoded));

        char digit = encoded.charAt(encoded.length() - 1);
        // Raises the final character by one digit modulo 10, for example '9' becomes '0', which
        // relies on the encoded form ending in a digit; decoding must then fail.
        String wrongDigit = encoded.substring(0, encoded.length() - 1) + (char) ('0' + (digit - '0' + 1) % 10);
        assertNull(PersonalEncryption.decode(wrongDigit));
        // Input that is not valid encoded text, and a lone digit, both decode to null.
        assertNull(PersonalEncryption.decode("%%%%1"));
        assertNull(PersonalEncryption.decode("1"));
    }
}
