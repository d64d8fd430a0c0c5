/*
 * Shared fixture for the tests. Each test gets the Robolectric application, the default
 * SharedPreferences and the WifiManager as fields. Helpers fake the device side: installing
 * launcher or filtered activities, a browser, a WiFi connection and usage access. Other helpers
 * start activities through their full lifecycle, advance the main looper by seconds, and read the
 * queue of activities the app asked for along with text, key and drawable state. Tests use them in
 * order: set preferences and device state, start, idle, then read next().
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the tests share: the device's part (installed apps, WiFi, usage access), the stored
 * settings and the activities that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WiFiTubeTestBase {
	/**
	 * This is the default app's package, used both to install it and to build expected intents.
	 */
	static final String YOUTUBE = "com.google.android.youtube";

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
	WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/** Installs a launcher activity of another app. */
	void install(String packageName, String activityName, String label) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Setting nonLocalizedLabel makes the package manager report this label for the activity.
		install(new ComponentName(packageName, activityName), filter).nonLocalizedLabel = label;
	}

	ActivityInfo install(ComponentName component, IntentFilter filter) {
		// If the component is already there, its existing info is reused, and the filter is still
		// added.
		ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
		return info;
	}

	/** Installs a browser: web pages open, and market: opens nothing. */
	void browser() {
		// From here on, an intent that no installed activity resolves is not recorded as started.
		// That is why market: opens nothing.
		shadowOf(app).checkActivities(true);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Only the https scheme is handled, so market: and http: URIs stay unresolved.
		filter.addDataScheme("https");
		install(new ComponentName("org.example.browser", "org.example.browser.Main"), filter);
	}

	/** The help screen has been seen, so WiFiTubeMain shows the main screen. */
	void seenHelp() {
		// The stored value matches the version string that the help dialog checks.
		pref.edit().putString("version", app.getString(R.string.version)).commit();
	}

	void connect() {
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The app treats WiFi as connected only when the connection has an address; a fresh
		// WifiInfo has none.
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(info);
	}

	void allowUsageStats(boolean allowed) {
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
				allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
	}

	<T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible in turn.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	<T extends Activity> T start(Class<T> activity) {
		// The default intent names the activity class explicitly.
		return start(activity, new Intent(app, activity));
	}

	void idle(int seconds) {
		// Moves the main looper's clock forward and runs every task that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The next activity that the app asked for, or null. */
	Intent next() {
		// Each call takes one intent off the queue, so intents are read in the order they were
		// asked for.
		return shadowOf(app).getNextStartedActivity();
	}

	String nextClass() {
		Intent intent = next();
		// Meant for intents that name a component. Implicit ones, such as the store or share
		// intents, are read with next().
		return intent == null ? null : intent.getComponent().getClassName();
	}

	String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void press(Activity activity, int keyCode) {
		// Only key down is sent, and it goes straight to the activity's handler.
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	int image(Activity activity, int id) {
		// Returns the drawable's source resource id, which tests compare with R.drawable
		// constants.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
