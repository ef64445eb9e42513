package com.sohu.android.plugin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadDBHelperTest {

    private static DownloadDBHelper.DownloadTaskInfo task(String url) {
        DownloadDBHelper.DownloadTaskInfo info = new DownloadDBHelper.DownloadTaskInfo();
        info.url = url;
        info.md5 = "0123";
        info.allowedNetType = 3;
        info.expTime = 1000;
        info.tag = "pluginupgrade:foo";
        return info;
    }

    @Test
    public void insertGetUpdateDeleteRoundTrip() {
        DownloadDBHelper db = new DownloadDBHelper(RuntimeEnvironment.getApplication());
        DownloadDBHelper.DownloadTaskInfo first = task("http://api.plugin-server.example/plugin-files/a.apk");
        db.insertDownloadTaskInfo(first);
        db.insertAllDownloadTaskInfo(Arrays.asList(task("http://h/b"), task("http://h/c")));

        DownloadDBHelper.DownloadTaskInfo read = db.getDownloadTaskInfo(first.rowid);
        assertEquals(first.url, read.url);
        assertEquals("0123", read.md5);
        assertEquals(3, read.allowedNetType);
        assertEquals(1000, read.expTime);
        assertEquals("pluginupgrade:foo", read.tag);
        assertTrue(read.createTime > 0);

        read.filePath = "/cache/a.apk";
        db.updateDownloadTaskInfo(read);
        assertEquals("/cache/a.apk", db.getDownloadTaskInfo(first.rowid).filePath);

        List<DownloadDBHelper.DownloadTaskInfo> all = db.getAllDownloadTaskInfo();
        assertEquals(3, all.size());
        db.deleteDownloadTaskInfo(read);
        db.deleteAllDownloadTaskInfo(all.subList(1, 2));
        assertNull(db.getDownloadTaskInfo(first.rowid));
        assertEquals(1, db.getAllDownloadTaskInfo().size());
    }

    @Test
    public void bundleTaskExpiresInThirtyDaysFromNow() {
        Bundle bundle = new Bundle();
        bundle.putString("URL", "http://h/d");
        long before = System.currentTimeMillis();
        DownloadDBHelper.DownloadTaskInfo info = new DownloadDBHelper.DownloadTaskInfo(bundle);
        assertEquals(30L * 24 * 3600 * 1000, info.expTime);
        assertTrue(info.createTime >= before && info.createTime <= System.currentTimeMillis());
    }
}
