/*
 * Shows the help screen with the version text and default app list, plus buttons to rate the app
 * in the store or share it. On the first run or after a version change, the help screen opens
 * automatically and records that it has been shown. In that automatic mode, closing it by back or
 * OK opens the main screen.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class WiFiTubeDialogHelp extends WiFiTubeBase {
	/**
	 * True when this instance is showing help automatically; it controls whether back and OK open
	 * the main screen.
	 */
	Boolean auto_help = false;
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		this.auto_help = pref.getBoolean("auto_help", true);
		
		String version = pref.getString("version", "");
		// A missing auto_help preference defaults to true, and a stored version unlike
		// R.string.version also forces automatic mode.
		if (this.auto_help  ||  !version.equals(this.getString(R.string.version))) {
			// 初回またはバージョンが変化した場合、今回限定でヘルプを表示
			this.auto_help = true;
			
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("version", this.getString(R.string.version));
			// Clearing auto_help here means later opens are manual, until the next version change.
			edit.putBoolean("auto_help", false);
			edit.commit();
		}

		String app_theme = pref.getString("app_theme", "white");
		// The content view is set before super.onCreate so that the base class can find the ads
		// container.
		setContentView(app_theme.equals("black") ? R.layout.help : R.layout.help_white);

		super.onCreate(savedInstanceState);
		
		TextView r;

		r = (TextView)this.findViewById(R.id.version);
		// The %s in help_1 is replaced with the version string.
		String message = this.getString(R.string.help_1).replace("%s", this.getString(R.string.version));
		r.setText(message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("WiFiTube", "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK  &&  auto_help) {
			Intent i = new Intent(this, WiFiTubeMain.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		TextView t;

		t = (TextView)this.findViewById(R.id.applist);
		// Lists the resource default labels, one per line, by turning each pipe into a newline.
		t.setText(this.getString(R.string.labels).replace("|", "\n"));
	}

	// イベントハンドラ
	public void handleEvent(View view) {
		if (view.getId() == R.id.button1  ||  view.getId() == R.id.star) {
			this.toast(R.string.recommend);
			try {
				// The market: scheme is tried first; if starting it throws, the web store page for
				// the same package is opened instead.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			catch (Exception ex) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
		else if (view.getId() == R.id.twitter) {
			this.toast(R.string.share);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + this.getString(R.string.check_out).replace("%s", "https://play.google.com/store/apps/details?id=" + this.getPackageName())));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		else if (view.getId() == R.id.facebook) {
			this.toast(R.string.share);
			try {
				Intent i = new Intent(Intent.ACTION_SEND);
				// Sharing is first aimed at one specific package; if that fails, a generic text
				// share lets the user choose an app.
				i.setPackage("com.facebook.katana");
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.check_out).replace("%s", "https://play.google.com/store/apps/details?id=" + this.getPackageName()));
				startActivity(i);
			}
			catch (Exception ex) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.check_out).replace("%s", "https://play.google.com/store/apps/details?id=" + this.getPackageName()));
				startActivity(i);
			}
		}
		else if (view.getId() == R.id.button2) {
			this.toast(R.string.share);

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.check_out).replace("%s", "https://play.google.com/store/apps/details?id=" + this.getPackageName()));
			startActivity(i);
		}
		else if (view.getId() == R.id.ok) {
			// Only automatic help opens the main screen; manually opened help just closes.
			if (this.auto_help) {
				Intent i = new Intent(this, WiFiTubeMain.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}

			finish();
		}
	}
}
