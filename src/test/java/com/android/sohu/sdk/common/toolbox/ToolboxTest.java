/*
 * Checks three toolbox helpers: single-line files written by FileUtils under a temporary folder,
 * the Base64 codec, and the SD-card path from StorageUtils.
 */
package com.android.sohu.sdk.common.toolbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.sohu.sdk.common.encrypt.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void singleLineFileRoundTripMakesFoldersAndReplacesContent() {
        // A nested directory that doesn't exist yet, given with a trailing slash because the
        // helpers take a directory and a file name. The first read must give null rather than
        // throw.
        String dir = new File(tmp.getRoot(), "sohu/data").getPath() + "/";
        assertNull(FileUtils.readSingleLineStringFromFile(dir, "uid"));
        // Writing a longer value and then a shorter one checks that a write replaces the whole
        // content; an in-place overwrite would leave the first value's tail behind.
        assertTrue(FileUtils.writeSingleLineStringToFile(dir, "uid", "a much longer first value"));
        assertTrue(FileUtils.writeSingleLineStringToFile(dir, "uid", "second"));
        assertEquals("second", FileUtils.readSingleLineStringFromFile(dir, "uid"));
    }

    @Test
    public void base64RoundTripHasNoLineBreaks() {
        // The 200 bytes encode to 268 characters, well past the 76-character lines of MIME-style
        // encoders, so a wrapping encoder would insert a newline.
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        String encoded = Base64.encode(data);
        assertFalse(encoded.contains("\n"));
        assertArrayEquals(data, Base64.decode(encoded));
        assertEquals("YWJj", Base64.encode("abc".getBytes()));
    }

    @Test
    public void sdCardPathEndsInSeparator() {
        assertTrue(StorageUtils.getSdCardPath().endsWith("/"));
    }
}
