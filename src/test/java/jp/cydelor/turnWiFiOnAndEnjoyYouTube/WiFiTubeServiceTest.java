/*
 * Tests of the alarm-driven check that turns WiFi off once the watched app is no longer in front.
 * startApp sets a single ELAPSED_REALTIME broadcast alarm for WiFiTubeService 5 s ahead, but only
 * when auto_disconnect is on and WiFi has an address. Each receive reads recent usage events and
 * either sets the alarm again or turns WiFi off and shows a toast. Events are faked as app resumes
 * placed some seconds before the wall-clock now.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class WiFiTubeServiceTest extends WiFiTubeTestBase {
	AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/** Asserts one alarm for WiFiTubeService, 5 s after a moment between the two given. */
	private void assertAlarm(long from, long to) {
		// getNextScheduledAlarm removes the alarm it returns, so the null check at the end proves
		// exactly one alarm was set.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		// Example: from 1000 and to 1200 accept a trigger time between 6000 and 6200.
		assertTrue(alarm.triggerAtTime >= from + 5000 && alarm.triggerAtTime <= to + 5000);
		assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
		assertEquals(WiFiTubeService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	private void used(String packageName, int secondsAgo) {
		// Example: 2 * 3600 seconds gives an event 7,200,000 ms before now. The long factor keeps
		// large second counts from overflowing int.
		long time = Calendar.getInstance().getTimeInMillis() - secondsAgo * 1000L;
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
				.addEvent(packageName, time, UsageEvents.Event.ACTIVITY_RESUMED);
	}

	private void receive() {
		// onReceive is called directly on a new instance instead of delivering a broadcast.
		new WiFiTubeService().onReceive(app, new Intent(app, WiFiTubeService.class));
	}

	@Test
	public void startAppSetsTheAlarmOnlyWhenOnAndConnected() {
		seenHelp();
		install(YOUTUBE, YOUTUBE + ".Player", "YouTube");
		pref.edit().putBoolean("auto_disconnect", true).commit();
		connect();
		// The alarm must fall 5 s after some moment between the start of the main screen and the
		// end of the three idle seconds.
		long before = SystemClock.elapsedRealtime();
		start(WiFiTubeMain.class);
		idle(3);
		assertEquals(YOUTUBE + ".Player", nextClass());
		assertAlarm(before, SystemClock.elapsedRealtime());

		// A WifiInfo without an address counts as not connected, so the app starts but no alarm is
		// set.
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		start(WiFiTubeMain.class).startApp();
		assertEquals(YOUTUBE + ".Player", nextClass());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		pref.edit().putBoolean("auto_disconnect", false).commit();
		// Connected again, but with auto_disconnect off, still no alarm is set.
		connect();
		start(WiFiTubeMain.class).startApp();
		assertEquals(YOUTUBE + ".Player", nextClass());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void keepsWatchingWhileTheAppIsInFront() {
		allowUsageStats(true);
		connect();
		used("org.example.other", 60);
		// The default app resumed after the other one, so it counts as in front. With the clock
		// not moving, the alarm is set for exactly now plus 5 s.
		used(YOUTUBE, 30);
		long now = SystemClock.elapsedRealtime();
		receive();
		assertAlarm(now, now);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void turnsWiFiOffOnceTheAppIsLeft() {
		allowUsageStats(true);
		connect();
		// The stored package replaces the default one as the app being watched.
		pref.edit().putString("package", "org.example.video").commit();

		// no events in the last hour
		used("org.example.video", 2 * 3600);
		receive();
		assertFalse(wifi.isWifiEnabled());

		// no usage access
		wifi.setWifiEnabled(true);
		allowUsageStats(false);
		used("org.example.video", 60);
		receive();
		assertFalse(wifi.isWifiEnabled());

		wifi.setWifiEnabled(true);
		allowUsageStats(true);
		// Another app resumed more recently, so WiFi is turned off with a toast and no new alarm
		// is set.
		used("org.example.other", 30);
		receive();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(app.getString(R.string.disconnectingWiFi), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
