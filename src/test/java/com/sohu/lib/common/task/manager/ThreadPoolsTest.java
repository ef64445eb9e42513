/*
 * Exercises the FIFO and LIFO fixed thread pools and RunningAsyncTaskContainer. Blocker tasks pin
 * every worker at a gate while more tasks are queued, so ordering and overflow can be seen in the
 * shared ran list. A latch reports when the blockers are all waiting and another counts the
 * recorded tasks. Other tests check the thread count, recovery after an interrupted worker, a task
 * offered while the last worker is finishing, and per-context abort.
 */
package com.sohu.lib.common.task.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolsTest {

    /**
     * Synchronized because worker threads add to it while the test thread later reads it.
     */
    private final List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Starts with no permits, so each blocker waits until the test releases one.
     */
    private final Semaphore gate = new Semaphore(0);
    /**
     * Counts down once per blocker as it reaches the gate; 2 matches the two workers the fill
     * helper pins.
     */
    private final CountDownLatch blocked = new CountDownLatch(2);

    private Runnable blocker() {
        return new Runnable() {
            public void run() {
                blocked.countDown();
                gate.acquireUninterruptibly();
            }
        };
    }

    /**
     * Records i in ran and counts down done, so the test can wait for a known number of tasks.
     */
    private Runnable record(final int i, final CountDownLatch done) {
        return new Runnable() {
            public void run() {
                ran.add(i);
                done.countDown();
            }
        };
    }

    /** Both threads wait at the gate while 21 tasks are queued; then one thread drains the queue alone. */
    private void fill(Object pool, CountDownLatch done) throws Exception {
        // Indexes -2 and -1 submit the two blockers, and 0 to 20 submit 21 recorders, one more
        // than the 20 that done expects.
        for (int i = -2; i < 21; i++) {
            Runnable task = i < 0 ? blocker() : record(i, done);
            if (pool instanceof FIFOFixedCachedTheadPool) {
                ((FIFOFixedCachedTheadPool) pool).excute(task);
            } else {
                ((LIFOFixedCachedTheadPool) pool).excute(task);
            }
            // Waits until both blockers are running so that every recorder is queued rather than
            // started.
            if (i == -1) {
                assertTrue(blocked.await(5, TimeUnit.SECONDS));
            }
        }
        // The first permit frees one worker to drain the queue alone; the second, given after all
        // 20 ran, frees the other blocker.
        gate.release();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        gate.release();
    }

    @Test
    public void fifoRunsInOrderAndRefusesTheTaskOverTwenty() throws Exception {
        // Task 20 is refused, so 0 to 19 run in submission order.
        fill(TheadPoolFactory.getFIFOFixedCachedTheadPool(), new CountDownLatch(20));
        List<Integer> expected = new ArrayList<Integer>();
        for (int i = 0; i < 20; i++) {
            expected.add(i);
        }
        assertEquals(expected, ran);
    }

    @Test
    public void lifoRunsNewestFirstAndDropsTheOldest() throws Exception {
        // The oldest task, 0, is dropped, and the rest run newest first, from 20 down to 1.
        fill(TheadPoolFactory.getLIFOFixedCachedTheadPool(), new CountDownLatch(20));
        List<Integer> expected = new ArrayList<Integer>();
        for (int i = 20; i > 0; i--) {
            expected.add(i);
        }
        assertEquals(expected, ran);
    }

    @Test
    public void poolsStartAsManyThreadsAsAskedAndAnInterruptedWorkerStops() throws Exception {
        final CountDownLatch three = new CountDownLatch(3);
        FIFOFixedCachedTheadPool fifo = new FIFOFixedCachedTheadPool(3, 5, 20);
        LIFOFixedCachedTheadPool lifo = new LIFOFixedCachedTheadPool(3, 5, 20);
        final CountDownLatch release = new CountDownLatch(1);
        Runnable wait = new Runnable() {
            public void run() {
                three.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // done
                }
            }
        };
        for (int i = 0; i < 3; i++) {
            fifo.excute(wait);
        }
        // Three waits running at once show three workers started from the first constructor
        // argument.
        assertTrue(three.await(5, TimeUnit.SECONDS));
        release.countDown();

        final AtomicInteger runs = new AtomicInteger();
        Runnable count = new Runnable() {
            public void run() {
                runs.incrementAndGet();
            }
        };
        lifo.excute(count);
        // Interrupts a worker and checks that it exits; the next task must still run afterwards.
        lifo.threadArray[0].interrupt();
        lifo.threadArray[0].join(2000);
        assertFalse(lifo.threadArray[0].isAlive());
        assertEquals(1, runs.get());
        lifo.excute(count);
        // Polls for up to 200 times 25 ms, about 5 seconds.
        for (int i = 0; i < 200 && runs.get() < 2; i++) {
            Thread.sleep(25);
        }
        assertEquals(2, runs.get());
    }

    /** A task offered after the only worker's poll came back empty, while its slot still reads busy. */
    @Test
    public void aTaskOfferedAsTheLastWorkerLeavesStillRuns() throws Exception {
        final CountDownLatch done = new CountDownLatch(2);
        final Runnable late = record(1, done);
        final AtomicInteger resets = new AtomicInteger();
        // One worker; the first resetProcessState call offers late before the slot is reset, and
        // done reaching 2 shows the late task still ran.
        FIFOFixedCachedTheadPool fifo = new FIFOFixedCachedTheadPool(1, 5, 0) {
            protected void resetProcessState(int index) {
                if (resets.getAndIncrement() == 0) {
                    excute(late);
                }
                super.resetProcessState(index);
            }
        };
        fifo.excute(record(0, done));
        assertTrue(done.await(2, TimeUnit.SECONDS));

        final CountDownLatch lifoRan = new CountDownLatch(2);
        final Runnable lifoLate = record(1, lifoRan);
        final AtomicInteger lifoResets = new AtomicInteger();
        LIFOFixedCachedTheadPool lifo = new LIFOFixedCachedTheadPool(1, 5, 0) {
            protected void resetProcessState(int index) {
                if (lifoResets.getAndIncrement() == 0) {
                    excute(lifoLate);
                }
                super.resetProcessState(index);
            }
        };
        lifo.excute(record(0, lifoRan));
        assertTrue(lifoRan.await(2, TimeUnit.SECONDS));
    }

    /**
     * Records that abort was called so the test can tell which tasks a removal reached.
     */
    static class Task extends AsyncTaskRunning {
        boolean aborted;

        public boolean abort() {
            aborted = true;
            return true;
        }
    }

    @Test
    public void removingAContextAbortsOnlyItsOwnTasks() {
        ContextWrapper a = new ContextWrapper(RuntimeEnvironment.getApplication());
        ContextWrapper b = new ContextWrapper(RuntimeEnvironment.getApplication());
        Task first = new Task();
        assertTrue(RunningAsyncTaskContainer.addContextTask(a, first));
        assertTrue(RunningAsyncTaskContainer.removeAllContextTask(a));
        assertTrue(first.aborted);

        Task ofB = new Task();
        Task again = new Task();
        assertTrue(RunningAsyncTaskContainer.addContextTask(b, ofB));
        assertTrue(RunningAsyncTaskContainer.addContextTask(a, again));
        assertTrue(RunningAsyncTaskContainer.removeAllContextTask(a));
        assertTrue(again.aborted);
        assertFalse(ofB.aborted);
        // Removes b's task so the static container is empty for other tests.
        RunningAsyncTaskContainer.removeAllContextTask(b);
    }
}
