/*
 * Robolectric tests of the main screen and the help dialog. They cover the launcher path and the
 * timed run that turns WiFi on, waits for a connection and starts the chosen app. They also cover
 * the error paths for WiFi and the app, the settings and close buttons, and help's rate and share
 * actions. Time moves only through idle(n), which advances the main looper's clock by whole
 * seconds, so each assert samples the screen at a chosen second of that run. Most tests call
 * seenHelp first; without a stored version, WiFiTubeMain finishes at once and asks for the help
 * dialog.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.inmobi.ads.InMobiBanner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WiFiTubeMainTest extends WiFiTubeTestBase {

	@Test
	public void launcherOpensHelpOnFirstLaunch() throws Exception {
		// The launcher intent is resolved from the manifest, so the test also checks which
		// activity is the MAIN/LAUNCHER one.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Only create() runs, and the activity is already finishing after it when no version is
		// stored.
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create().get();

		assertTrue(main instanceof WiFiTubeMain);
		assertTrue(main.isFinishing());
		assertEquals(WiFiTubeDialogHelp.class.getName(), nextClass());
	}

	@Test
	public void helpStoresVersionShowsDefaultsAndGoesOnToMain() {
		WiFiTubeDialogHelp help = start(WiFiTubeDialogHelp.class);

		// Opening help writes the version key, which is what lets later launches skip help.
		assertEquals("1.0", pref.getString("version", ""));
		assertEquals(app.getString(R.string.help_1).replace("%s", "1.0"), text(help, R.id.version));
		// The default app list is shown one label per line.
		assertEquals("YouTube\nNetflix", text(help, R.id.applist));
		help.findViewById(R.id.ok).performClick();
		assertTrue(help.isFinishing());
		assertEquals(WiFiTubeMain.class.getName(), nextClass());

		// opened from the main screen's help button, Back goes on to the main screen too
		seenHelp();
		WiFiTubeMain main = start(WiFiTubeMain.class);
		main.findViewById(R.id.help).performClick();
		assertEquals(WiFiTubeDialogHelp.class.getName(), nextClass());
		// The click only queues an intent, so the test builds the help activity itself.
		help = start(WiFiTubeDialogHelp.class);
		press(help, KeyEvent.KEYCODE_BACK);
		assertTrue(help.isFinishing());
		assertEquals(WiFiTubeMain.class.getName(), nextClass());
	}

	@Test
	public void turnsWiFiOnConnectsAndStartsTheDefaultApp() {
		seenHelp();
		install(YOUTUBE, YOUTUBE + ".Player", "YouTube");
		// WiFi starts off so the test can see the main screen turn it on within the first second.
		wifi.setWifiEnabled(false);
		WiFiTubeMain main = start(WiFiTubeMain.class);

		// the white layout, not the black one that wraps it; an InMobi banner for this (English) locale
		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
		assertTrue(((LinearLayout) main.findViewById(R.id.ads)).getChildAt(0) instanceof InMobiBanner);
		// One second in, WiFi is on but line3 stays invisible because there is no connection yet.
		idle(1);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.line3).getVisibility());
		// Once a connection with an address appears, three more seconds are enough for both check
		// marks, the status line and the app start.
		connect();
		idle(3);

		assertEquals(R.drawable.btn_check_on_holo_dark, image(main, R.id.checkBox1));
		assertEquals(R.drawable.btn_check_on_holo_dark, image(main, R.id.checkBox2));
		assertEquals(View.VISIBLE, main.findViewById(R.id.line3).getVisibility());
		assertEquals("Starting YouTube…", text(main, R.id.textView3));
		assertEquals(YOUTUBE + ".Player", nextClass());
	}

	@Test
	public void startsTheAppChosenInSettingsOnTheBlackScreen() {
		seenHelp();
		install("org.example.video", "org.example.video.Main", "Video");
		// The black theme wraps the layout in a FrameLayout. The label, package and activity keys
		// pick the app that is started.
		pref.edit().putString("app_theme", "black").putString("label", "Video")
				.putString("package", "org.example.video").putString("activity", "org.example.video.Main").commit();
		connect();
		WiFiTubeMain main = start(WiFiTubeMain.class);
		idle(3);

		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
		assertEquals("Starting Video…", text(main, R.id.textView3));
		assertEquals("org.example.video.Main", nextClass());
	}

	@Test
	public void reportsWiFiThatStaysOffAndAConnectionThatNeverComes() {
		seenHelp();
		// A timeout of 30 means 30 seconds: at 29 s the first mark is still hidden, and at 31 s
		// the done icon and the error are shown.
		pref.edit().putInt("timeout", 30).commit();
		wifi.setWifiEnabled(false);
		// With WiFi not modifiable, setWifiEnabled has no effect, so WiFi stays off for the whole
		// timeout.
		shadowOf(wifi).setWifiModifiable(false);
		WiFiTubeMain main = start(WiFiTubeMain.class);
		idle(29);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.checkBox1).getVisibility());
		idle(2);
		assertEquals(R.drawable.ic_cab_done_holo, image(main, R.id.checkBox1));
		assertEquals(app.getString(R.string.errorEnableWiFi), text(main, R.id.textView1));
		// Three seconds after the error the screen closes without asking for any other screen.
		idle(3);
		assertTrue(main.isFinishing());
		assertNull(next());

		// Now WiFi is on but never connected. After 32 seconds the second step shows its error and
		// the no-connection dialog is asked for.
		shadowOf(wifi).setWifiModifiable(true);
		wifi.setWifiEnabled(true);
		main = start(WiFiTubeMain.class);
		idle(32);
		assertEquals(R.drawable.ic_cab_done_holo, image(main, R.id.checkBox2));
		assertEquals(app.getString(R.string.errorConnectWiFi), text(main, R.id.textView2));
		assertEquals(WiFiTubeDialogNoConnection.class.getName(), nextClass());
		assertTrue(main.isFinishing());
	}

	@Test
	public void opensNoAppWhenTheAppIsNotInstalled() {
		seenHelp();
		// Connected, but nothing handles the default app, so the main screen asks for the no-app
		// dialog.
		connect();
		start(WiFiTubeMain.class);
		idle(3);

		assertEquals(WiFiTubeDialogNoApp.class.getName(), nextClass());
	}

	@Test
	public void buttonsOpenSettingsAndCloseAndLeavingStopsTheLoop() {
		seenHelp();
		WiFiTubeMain main = start(WiFiTubeMain.class);
		// The settings button finishes the main screen. The Menu key also opens settings, and its
		// finishing is not checked.
		main.findViewById(R.id.pref).performClick();
		assertTrue(main.isFinishing());
		assertEquals(WiFiTubePref.class.getName(), nextClass());

		main = start(WiFiTubeMain.class);
		press(main, KeyEvent.KEYCODE_MENU);
		assertEquals(WiFiTubePref.class.getName(), nextClass());

		main = start(WiFiTubeMain.class);
		main.findViewById(R.id.close).performClick();
		assertTrue(main.isFinishing());

		// WiFi is off and the activity is paused right after setup. Two seconds later WiFi is
		// still off, so pausing stops the run before it turns WiFi on.
		wifi.setWifiEnabled(false);
		main = Robolectric.buildActivity(WiFiTubeMain.class).setup().pause().get();
		idle(2);
		assertTrue(main.isFinishing());
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void helpButtonsRateAndShare() throws Exception {
		String page = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
		// The share text is check_out with %s replaced by the web store page of this app.
		String checkOut = app.getString(R.string.check_out).replace("%s", page);
		WiFiTubeDialogHelp help = start(WiFiTubeDialogHelp.class);
		help.findViewById(R.id.button1).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
		help.findViewById(R.id.button2).performClick();
		Intent send = next();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(checkOut, send.getStringExtra(Intent.EXTRA_TEXT));
		help.findViewById(R.id.twitter).performClick();
		// The text is appended to the tweet URL exactly as it is, and the assert compares the full
		// data string.
		assertEquals("https://twitter.com/intent/tweet?text=" + checkOut, next().getDataString());
		help.findViewById(R.id.facebook).performClick();
		// With activity checking off, the social button targets that app's package.
		assertEquals("com.facebook.katana", next().getPackage());

		// nothing handles market: nor the Facebook app here
		browser();
		// A plain-text sender is installed so that the share fallback resolves once activity
		// checking is on.
		IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
		share.addCategory(Intent.CATEGORY_DEFAULT);
		share.addDataType("text/plain");
		install(new ComponentName("org.example.mail", "org.example.mail.Send"), share);
		// Without a market: handler, the star button opens the web store page through the browser.
		help.findViewById(R.id.star).performClick();
		assertEquals(page, next().getDataString());
		// Without the social app, the same button sends a plain share with no package, carrying
		// the same text.
		help.findViewById(R.id.facebook).performClick();
		send = next();
		assertNull(send.getPackage());
		assertEquals(checkOut, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
