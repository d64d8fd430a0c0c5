/*
 * Shows a dialog saying Wi-Fi could not be connected and offers to open the Wi-Fi settings or to
 * start the chosen app anyway. onResume sets the texts, handleEvent dispatches by button id, and
 * startSettingsApp tries a fixed settings screen before falling back to a search of launcher
 * entries.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * App Start Error Dialog Class for Turn WiFi On And Enjoy YouTube!
 */
public class WiFiTubeDialogNoConnection extends WiFiTubeDialog {

	@Override
	public void onResume() {
		super.onResume();

		// read preferences
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		// Reads the saved label only, without the tmp_label fallback; the default is the first
		// entry of the |-separated labels resource.
		String label = pref.getString("label", getString(R.string.labels).split("\\|")[0]);

		// set text
		TextView app_required = (TextView) findViewById(R.id.message);
		app_required.setText(R.string.errorConnectWiFi);

		// text for buttons
		((Button) findViewById(R.id.button1)).setText(R.string.open_wifi_pref);
		Button button = (Button) findViewById(R.id.button2);
		// Each %s in the start_app text becomes the app label.
		button.setText(getString(R.string.start_app).replace("%s", label));

	}

	/**
	 * handle click buttons
	 */
	public void handleEvent(View v) {
		if (v.getId() == R.id.button1) {
			// The dialog stays open so the user can come back after changing Wi-Fi.
			startSettingsApp();
		} else if (v.getId() == R.id.button2) {
			startApp();
			// startApp is inherited; the dialog closes right after calling it.
			finish();
		}
	}

	/**
	 * open the setting app
	 */
	public void startSettingsApp() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		// Explicit component for the Wi-Fi screen of the platform Settings app.
		i.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If that component cannot be started, startActivity throws and the catch searches for
		// another entry point.
		try {
			this.startActivity(i);
			return;
		} catch (Exception e) {
			// parse the list of applications
			i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			// Lists all launcher activities; the loop launches the first one from
			// com.android.settings and stops, and if none matches, nothing is opened.
			List<ResolveInfo> infoes = getPackageManager().queryIntentActivities(i, 0);
			for (int j = 0; j < infoes.size(); j++) {
				ActivityInfo info = infoes.get(j).activityInfo;
				if (info.packageName.equals("com.android.settings")) {
					// launch the settings activity
					i.setClassName(info.packageName, info.name);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startActivity(i);
					break;
				}
			}
		}
	}
}
