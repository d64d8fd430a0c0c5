/*
 * Shows a dialog saying the chosen app could not be started and offers two ways out: open its
 * store page or open the settings screen. onResume fills in the message and button texts from
 * preferences, and handleEvent acts on the two buttons by view id.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * App Installed Check for Dialog Class for Turn WiFi On And Enjoy YouTube!
 */
public class WiFiTubeDialogNoApp extends WiFiTubeDialog {

	@Override
	public void onResume() {
		super.onResume();

		// read preferences
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		// A non-empty tmp_label is the choice still pending in the settings screen, which
		// WiFiTubePref.cancel removes, and it wins over the saved label.
		String label = pref.getString("tmp_label", "");
		if (label.length() == 0) {
			// The labels resource is a |-separated list whose first entry is the default, e.g.
			// "A|B" gives "A"; the pipe is escaped because split takes a regular expression.
			label = pref.getString("label", getString(R.string.labels).split("\\|")[0]);
		}

		// set text
		TextView app_required = (TextView) findViewById(R.id.message);
		// Every %s in the errorStartApp text is replaced with the label.
		app_required.setText(getString(R.string.errorStartApp).replace("%s", label));

		// text for buttons
		((Button) findViewById(R.id.button1)).setText(R.string.install);
		((Button) findViewById(R.id.button2)).setText(R.string.open_pref);

	}

	/**
	 * handle click buttons
	 */
	public void handleEvent(View v) {
		if (v.getId() == R.id.button1) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext());
			String packageName = pref.getString("tmp_package", "");
			if (packageName.length() == 0) {
				// Same fallback as for the label, using the package key and the first entry of the
				// packages resource.
				packageName = pref.getString("package", getString(R.string.packages).split("\\|")[0]);
			}

			// The market: scheme goes to an installed store app; if starting it throws, the catch
			// opens the same details page as an https URL instead.
			try {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (Exception e) {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ packageName));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		} else if (v.getId() == R.id.button2) {
			Intent i = new Intent(this, WiFiTubePref.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			// The dialog closes only on this path; the install path leaves it open.
			finish();
		}
	}

}
