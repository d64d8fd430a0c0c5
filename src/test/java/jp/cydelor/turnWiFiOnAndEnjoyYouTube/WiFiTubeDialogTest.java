/*
 * Robolectric tests for the app's small dialog activities. Each test starts a dialog through the
 * base class's start, reads its message and button texts, then clicks buttons or presses Back. It
 * then checks the next activity the app asked for and whether the dialog is finishing. Activities
 * are installed between clicks on the same dialog instance, so the test sees how the target of one
 * button changes once something can handle a better intent. next() takes queued intents in order,
 * so each click is checked before the next one is made.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;

public class WiFiTubeDialogTest extends WiFiTubeTestBase {

	@Test
	public void noConnectionOpensWiFiSettingsOrStartsTheAppAnyway() {
		WiFiTubeDialogNoConnection dialog = start(WiFiTubeDialogNoConnection.class);
		assertEquals(app.getString(R.string.errorConnectWiFi), text(dialog, R.id.message));
		assertEquals("Start YouTube", text(dialog, R.id.button2));
		dialog.findViewById(R.id.button1).performClick();
		// With activity checking still off, the click is recorded as the WiFi settings screen even
		// though nothing handles it.
		assertEquals("com.android.settings.wifi.WifiSettings", nextClass());

		// without that screen, the settings app's launcher activity
		shadowOf(app).checkActivities(true);
		// From here an intent that no installed activity resolves is not recorded. Only the
		// settings app's launcher activity exists, so button1 has to fall back to it.
		install("com.android.settings", "com.android.settings.Settings", "Settings");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("com.android.settings.Settings", nextClass());

		// Button2 starts the installed app's launcher activity and closes the dialog.
		install(YOUTUBE, YOUTUBE + ".Player", "YouTube");
		dialog.findViewById(R.id.button2).performClick();
		assertEquals(YOUTUBE + ".Player", nextClass());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void noAppOffersTheStoreAndSettings() {
		WiFiTubeDialogNoApp dialog = start(WiFiTubeDialogNoApp.class);
		// With no tmp_ keys stored, the message names the default app, so %s becomes YouTube.
		assertEquals(app.getString(R.string.errorStartApp).replace("%s", "YouTube"), text(dialog, R.id.message));
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("market://details?id=" + YOUTUBE, next().getDataString());

		// The tmp_label and tmp_package keys change both the message and the store page that
		// button1 opens.
		pref.edit().putString("tmp_label", "Zeta").putString("tmp_package", "org.example.zeta").commit();
		dialog = start(WiFiTubeDialogNoApp.class);
		assertEquals(app.getString(R.string.errorStartApp).replace("%s", "Zeta"), text(dialog, R.id.message));
		// After browser(), market: resolves nothing but https does, so the store link falls back
		// to the web page.
		browser();
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=org.example.zeta", next().getDataString());
		dialog.findViewById(R.id.button2).performClick();
		assertEquals(WiFiTubePref.class.getName(), nextClass());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void installOffersTheStoreOrTheListAndEveryClickCloses() {
		// This dialog reads the saved label and package keys, not the tmp_ ones.
		pref.edit().putString("label", "Zeta").putString("package", "org.example.zeta").commit();
		WiFiTubeDialogInstall dialog = start(WiFiTubeDialogInstall.class);
		assertEquals(app.getString(R.string.install_app).replace("%s", "Zeta"), text(dialog, R.id.message));
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("market://details?id=org.example.zeta", next().getDataString());
		assertTrue(dialog.isFinishing());

		dialog = start(WiFiTubeDialogInstall.class);
		dialog.findViewById(R.id.button2).performClick();
		assertEquals(WiFiTubeAppList.class.getName(), nextClass());
		assertTrue(dialog.isFinishing());

		dialog = start(WiFiTubeDialogInstall.class);
		// Back closes this dialog without asking for any screen, unlike the three dialogs in the
		// last test.
		press(dialog, KeyEvent.KEYCODE_BACK);
		assertTrue(dialog.isFinishing());
		assertNull(next());
	}

	@Test
	public void historyPermissionOpensUsageAccessSettings() {
		WiFiTubeDialogHistoryPermission dialog = start(WiFiTubeDialogHistoryPermission.class);
		assertEquals(app.getString(R.string.permission_history), text(dialog, R.id.message));
		assertEquals(app.getString(R.string.configure), text(dialog, R.id.button1));
		// The usage access screen is reached through a settings action rather than a class, so the
		// intent is checked by its action.
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next().getAction());
		assertTrue(dialog.isFinishing());

		dialog = start(WiFiTubeDialogHistoryPermission.class);
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void backInTheOtherDialogsOpensTheMainScreen() {
		// In each of these three dialogs, Back both finishes the dialog and asks for the main
		// screen.
		for (Class<? extends Activity> dialog : new Class[] { WiFiTubeDialogNoConnection.class,
				WiFiTubeDialogNoApp.class, WiFiTubeDialogHistoryPermission.class }) {
			Activity activity = start(dialog);
			press(activity, KeyEvent.KEYCODE_BACK);
			assertTrue(activity.isFinishing());
			assertEquals(WiFiTubeMain.class.getName(), nextClass());
		}
	}
}
