/*
 * Checks how TaskUtils schedules tasks under one tag once that tag is capped at a single runner.
 * The first task parks on a latch, so the next two submissions can only queue behind it. Opening
 * the latch lets the queue drain, and the recorded order shows which queued task ran first.
 */
package com.bravovio.task;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskUtilsTest {

    /** A tag limited to one runner works its queue one task at a time, newest queued first. */
    @Test
    public void serialTagRunsOneAtATimeNewestFirst() throws Exception {
        // The cap is set before any submission, so all three tasks share the single runner.
        TaskUtils.setMaxConcurrent("serial_test", 1);
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(3);
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        TaskUtils.submitToTag("serial_test", new ContextTask() {
            @Override
            protected void doWork() {
                started.countDown();
                try {
                    // The wait is bounded, so the test cannot hang: if the gate never opens, the
                    // task still ends after five seconds.
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                order.add("first");
                done.countDown();
            }
        });
        // This wait makes sure "first" holds the only runner before the other two are submitted,
        // so both of them queue.
        started.await(5, TimeUnit.SECONDS);
        for (final String name : new String[] {"second", "third"}) {
            TaskUtils.submitToTag("serial_test", new ContextTask() {
                @Override
                protected void doWork() {
                    order.add(name);
                    done.countDown();
                }
            });
        }
        gate.countDown();
        done.await(5, TimeUnit.SECONDS);
        // "third", submitted last, is expected before "second". The list is synchronized because
        // worker threads append to it.
        assertEquals(java.util.Arrays.asList("first", "third", "second"), order);
    }
}
