/*
 * Dialog offering to install the selected app from the store or to pick another app from the list,
 * with back simply closing it.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WiFiTubeDialogInstall extends WiFiTubeDialog {

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		TextView r = (TextView)this.findViewById(R.id.message);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		String label = pref.getString("tmp_label", "");
		if (label.length() == 0) {
			// The label comes from tmp_label, then from the "label" preference, then from the
			// first default label in resources.
			label = pref.getString("label", this.getString(R.string.labels).split("\\|")[0]);
		}

		String sMessage = this.getString(R.string.install_app).replace("%s", label);
		r.setText(sMessage);

		Button b = (Button)this.findViewById(R.id.button1);
		b.setText(R.string.install);
	}
	
	// イベントハンドラ
	public void handleEvent(View view) {
		if (view.getId() == R.id.button1) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			String packageName = pref.getString("tmp_package", "");
			if (packageName.length() == 0) {
				// The package falls back the same way, from tmp_package to "package" to the first
				// default package.
				packageName = pref.getString("package", this.getString(R.string.packages).split("\\|")[0]);
			}

			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			catch (Exception ex) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
		else if (view.getId() == R.id.button2) {
			// button2 reopens the app list so another app can be picked.
			Intent i = new Intent(this, WiFiTubeAppList.class);
			startActivity(i);
		}
		
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("WiFiTube", "onKeyDown");
		boolean ret = false;
		// Back only finishes and consumes the key, skipping the parent's jump to main; all other
		// keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ret = true;
		}
		return ret;
	}
}
