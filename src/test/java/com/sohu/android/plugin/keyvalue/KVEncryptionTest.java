package com.sohu.android.plugin.keyvalue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KVEncryptionTest {

    @Test
    public void decodesWhatItEncodedAndNullWhenTampered() {
        String value = "device-\u8bbe\u5907-0123456789";
        String encoded = KVEncryption.encode(value);
        assertNotEquals(value, encoded);
        assertEquals(value, KVEncryption.decode(encoded));

        char digit = encoded.charAt(encoded.length() - 1);
        String wrongDigit = encoded.substring(0, encoded.length() - 1) + (char) ('0' + (digit - '0' + 1) % 10);
        assertNull(KVEncryption.decode(wrongDigit));
        assertNull(KVEncryption.decode("ZGV2aWNl" + "x"));
        assertNull(KVEncryption.decode("#not base64#3"));
        assertNull(KVEncryption.decode(null));
    }
}
