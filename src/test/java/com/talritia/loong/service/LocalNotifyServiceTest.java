/*
 * Starts LocalNotifyService under Robolectric and sets its first schedule entry's hour and minute
 * relative to now. It then runs the main looper for a second so the service polls, and counts the
 * notifications posted. An entry at the current minute gives one notification. An entry one minute
 * back gives none, and so does any entry while canShowNotifi is false.
 */
package com.talritia.loong.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galvoria.loong.MidpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

@RunWith(MidpRunner.class)
public class LocalNotifyServiceTest {

	/** Starts the service as the system does, with its first entry set minutesAgo before now. */
	private int notificationsAfterFirstPoll(int minutesAgo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalNotifyService.class);
		LocalNotifyService service = Robolectric.buildService(LocalNotifyService.class, intent).create()
				.startCommand(0, 1).get();
		Calendar entry = Calendar.getInstance();
		entry.add(Calendar.MINUTE, -minutesAgo);
		service.notimessage.get(0).setHour(entry.get(Calendar.HOUR_OF_DAY));
		service.notimessage.get(0).setMinute(entry.get(Calendar.MINUTE));
		// Advancing the looper one second lets the first scheduled poll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int shown = shadowOf(nm).size();
		// Clearing all notifications makes the next call count from zero.
		nm.cancelAll();
		return shown;
	}

	@Test
	public void showsTheNotificationAtAnEntrysMinuteOnly() {
		assertEquals(3, Robolectric.buildService(LocalNotifyService.class).create().startCommand(0, 1).get()
				.notimessage.size());
		// The clock may turn to the next minute between setting the entry and the poll.
		int shown = notificationsAfterFirstPoll(0);
		// The second call runs only when the first did not see exactly one notification.
		assertTrue(shown == 1 || notificationsAfterFirstPoll(0) == 1);
		assertEquals(0, notificationsAfterFirstPoll(1));

		LocalNotifyService.canShowNotifi = false;
		try {
			assertEquals(0, notificationsAfterFirstPoll(0));
		} finally {
			// The flag is static, so it is restored even if the assertion fails.
			LocalNotifyService.canShowNotifi = true;
		}
	}
}
