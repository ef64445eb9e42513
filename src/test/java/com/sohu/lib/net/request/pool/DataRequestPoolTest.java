/*
 * Checks how the request pool behaves once its waiting queue is full. A fake network blocks every
 * fetch until the test lets go, so all 42 requests pile up behind the first. The pool is expected
 * to fetch the newest waiting request first and to fail the oldest one a new request pushes out.
 * The test then reads back the order of fetches and of listener results.
 */
package com.sohu.lib.net.request.pool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.sohu.lib.net.parse.DoNothingParser;
import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.Network;
import com.sohu.lib.net.request.NetworkResponse;
import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.net.util.ErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRequestPoolTest {

    @Test
    public void aFullQueueRunsTheNewestFirstAndFailsTheOldestItPushesOut() throws Exception {
        // Appended from inside performRequest, which runs away from the test thread, so the list
        // is synchronized.
        final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
        // first tells the test that request 0 has reached the network; release holds every fetch
        // until all 42 requests are queued.
        final CountDownLatch first = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        DataRequestPool pool = new DataRequestPool(RuntimeEnvironment.getApplication(), 1);
        // The pool's network field is swapped directly, so no real connection is made.
        pool.network = new Network() {
            public NetworkResponse performRequest(DataRequest request, Context context) {
                fetched.add(request.getUrl());
                first.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return new NetworkResponse(request.getUrl().getBytes());
            }
        };
        final List<String> results = new ArrayList<String>();
        for (int i = 0; i < 42; i++) {
            final String url = "http://h/" + i;
            pool.addTask(new DataRequest(url), new DataResponseListener() {
                public void onCancelled() {
                }

                public void onSuccess(Object data, boolean isCache) {
                    results.add(url + " " + data);
                }

                public void onFailure(ErrorType error) {
                    results.add(url + " " + error);
                }
            }, new DoNothingParser(), null, false);
            // Waiting here makes sure request 0 has already left the queue and is blocked in the
            // network, so the other 41 all compete for queue space.
            if (i == 0) {
                assertTrue(first.await(5, TimeUnit.SECONDS));
            }
        }
        release.countDown();
        // Polls for up to 200 × 25 ms = 5 s, idling the main looper each round so that callbacks
        // posted there can run.
        for (int i = 0; i < 200 && results.size() < 42; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        // h/1 is reported first because it failed when it was pushed out, while every fetch was
        // still blocked.
        assertEquals("http://h/1 ERROR_DEFAULT_NET_FAILED", results.get(0));
        assertEquals(42, results.size());
        // 41 fetches: 42 requests less the one pushed out.
        assertEquals(41, fetched.size());
        assertEquals("[http://h/0, http://h/41, http://h/40]", fetched.subList(0, 3).toString());
        // Index 40 is the oldest survivor: h/0, then h/41 down to h/2, is 1 + 40 entries.
        assertEquals("http://h/2", fetched.get(40));
    }
}
