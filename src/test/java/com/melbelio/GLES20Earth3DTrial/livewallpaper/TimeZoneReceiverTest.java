/*
 * Checks that TimeZoneReceiver stores the default zone's offset under "timezone" in the default
 * preferences when the zone-changed broadcast arrives, and stores nothing for other actions.
 */
package com.melbelio.GLES20Earth3DTrial.livewallpaper;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneReceiverTest {

	/**
	 * Captured before any test changes the zone, so restoreZone can put the JVM default back for
	 * later tests in the same JVM.
	 */
	private final TimeZone original = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@After
	public void restoreZone() {
		TimeZone.setDefault(original);
	}

	@Test
	public void storesTheZoneOffsetWhenTheZoneChanges() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		// Sent as a broadcast, so delivery through the manifest registration is covered too; idle
		// then delivers it.
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// Tokyo has no daylight saving, so its offset is a fixed 9 hours, 32,400,000 ms, on any
		// date.
		assertEquals(9 * 3600000L, prefs.getLong("timezone", -1));
	}

	@Test
	public void ignoresOtherBroadcasts() {
		// Called directly, bypassing intent filters, so only the receiver's own action check is
		// exercised.
		new TimeZoneReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
		assertFalse(prefs.contains("timezone"));
	}
}
