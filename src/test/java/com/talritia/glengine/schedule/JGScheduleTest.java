/*
 * Checks JGSchedule's one-shot and repeating tasks, which run on the scheduler's own thread. A
 * latch lets the test wait for runs, and an atomic counter records how many there were. After each
 * wait the test sleeps, so it can also see runs that should not happen.
 */
package com.talritia.glengine.schedule;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** JGSchedule drives its tasks from its own thread every ~10 ms. */
public class JGScheduleTest {
	/**
	 * The task can run on the scheduler thread, so the count and the latch are the only state it
	 * touches, and both are thread-safe.
	 */
	private static IScheduleTask counting(AtomicInteger count, CountDownLatch latch) {
		return () -> {
			count.incrementAndGet();
			latch.countDown();
		};
	}

	@Test
	public void oneShotTaskRunsOnceItsDurationAfterItIsMade() throws Exception {
		AtomicInteger count = new AtomicInteger();
		CountDownLatch ran = new CountDownLatch(1);
		long made = System.currentTimeMillis();
		// A duration of 0.3 seconds means the task should fire no earlier than 300 ms after it is
		// made.
		JGSchedule.inst().schedule(new JGScheduleTask(counting(count, ran), false, 0.3f));

		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - made >= 300);
		// The extra 200 ms gives a one-shot task time to misfire a second time before the count is
		// checked.
		Thread.sleep(200);
		assertEquals(1, count.get());
	}

	@Test
	public void repeatingTaskRepeatsUntilRemoved() throws Exception {
		AtomicInteger count = new AtomicInteger();
		CountDownLatch thrice = new CountDownLatch(3);
		// A repeating task with zero duration runs on every tick. The returned id is the handle
		// removeSchedule needs.
		int id = JGSchedule.inst().schedule(new JGScheduleTask(counting(count, thrice), true, 0f));

		assertTrue(thrice.await(5, TimeUnit.SECONDS));
		JGSchedule.inst().removeSchedule(id);
		// The first 100 ms lets a run that was already under way when the task was removed finish
		// before the count is sampled. No run may follow in the next 200 ms.
		Thread.sleep(100);
		int afterRemove = count.get();
		Thread.sleep(200);
		assertEquals(afterRemove, count.get());
	}
}
