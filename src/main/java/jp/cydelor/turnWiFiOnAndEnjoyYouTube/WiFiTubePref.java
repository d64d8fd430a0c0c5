/*
 * Settings screen that loads the app choice, auto-disconnect, Wi-Fi timeout and theme from
 * preferences, shows each choice as check images, and saves them only when ok is pressed. When it
 * is launched with a valid widget id, it also acts as the widget's configuration screen: the
 * result defaults to canceled, and ok redraws the widget and reports success. The app choice
 * arrives through tmp_* preference keys, which ok copies to keys carrying the widget suffix and
 * cancel always removes.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * Setting Activity for Turn WiFi On And Enjoy YouTube!
 */
public class WiFiTubePref extends WiFiTubeBase {

	WiFiTubePref mainActivity = null;
	WifiManager wifiManager = null;
	WifiInfo wifiInfo = null;
	/**
	 * In-memory choice, written to preferences only by ok.
	 */
	boolean auto_disconnect = false;
	/**
	 * Set by the buttons to 15, 30, 60 or 120; a stored value outside these is kept as it is.
	 */
	int connection_timeout = 15; // timeout for wifi is disabled
	String app_theme = "white";
	/**
	 * widget is true only when the intent carries a valid widget id.
	 */
	boolean widget = false;
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Either empty or "_" plus the id, appended to the label, package and activity keys so each
	 * widget keeps its own app, e.g. id 7 gives "label_7".
	 */
	String appWidgetId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mainActivity = this;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		app_theme = pref.getString("app_theme", "white");
		// Any theme other than "black" selects the white layout.
		int layout = app_theme.equals("black") ? R.layout.pref
				: R.layout.pref_white;
		setContentView(layout);
		super.onCreate(savedInstanceState);

		// get widget ID
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				Log.d("WiFiTube", "appWidgetId=" + widgetId);
				widget = true;
				appWidgetId =  "_" + widgetId;
				// default result is canceled.
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				// Until ok replaces it with RESULT_OK, leaving this screen reports cancel to the
				// widget host.
				setResult(RESULT_CANCELED, resultValue);			
			}
		}
		
		// AUTO DISCONNECT ON/OFF
		auto_disconnect = pref.getBoolean("auto_disconnect", false);
		// On Lollipop and later, a stored true is turned off when usage stats access is not
		// granted.
		if (auto_disconnect && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (!isUsageStatsAllowed(this)) {
				auto_disconnect = false;
			}
		}
		setDisconnect(auto_disconnect);

		// WIFI CONNECTION TIMEOUT
		connection_timeout = pref.getInt("timeout", 15);
		setTimeout(connection_timeout);

		// THEME
		setTheme(app_theme);

		// show ads when the layout has an ads area
		LinearLayout ads = (LinearLayout) findViewById(R.id.ads);
		if (ads != null) {
			// Only layouts that contain an ads view get an ad.
			addAdView(this, ads);
		}
	}

	@Override
	public void onResume() {

		// read preferences
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		String label = pref.getString("tmp_label", "");
		if (label.length() == 0) {
			// The default here is the youtube string rather than the first labels entry.
			label = pref.getString("label"+appWidgetId, getString(R.string.youtube));
		}

		// initialize UI
		TextView text = (TextView) findViewById(R.id.selectApp);
		text.setText(label);

		super.onResume();
	}

	/**
	 * set disconnect check properties
	 * 
	 * @param select
	 */
	private void setDisconnect(boolean select) {
		auto_disconnect = select;
		// Works like a radio pair: exactly one of checkOn and checkOff shows as checked.
		if (select) {
			check(R.id.checkOn);
			uncheck(R.id.checkOff);
		} else {
			check(R.id.checkOff);
			uncheck(R.id.checkOn);
		}
	}

	public void setDisconnectOff(View view) {
		setDisconnect(false);
	}

	public void setDisconnectOn(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (!isUsageStatsAllowed(this)) {
				// Opens the permission dialog instead and leaves the setting unchanged, so the
				// user must tap again after granting access.
				openDialogHistoryPermission();
				return;
			}
		}
		setDisconnect(true);
	}

	/**
	 * set timeout check properties
	 * 
	 * @param timeout
	 */
	private void setTimeout(int timeout) {
		connection_timeout = timeout;
		// Any value that is not 15, 30 or 60 falls to the last branch; e.g. 45 checks the 120
		// image while connection_timeout stays 45, and ok saves 45.
		if (timeout == 15) {
			check(R.id.check15);
			uncheck(R.id.check30);
			uncheck(R.id.check60);
			uncheck(R.id.check120);
		} else if (timeout == 30) {
			uncheck(R.id.check15);
			check(R.id.check30);
			uncheck(R.id.check60);
			uncheck(R.id.check120);
		} else if (timeout == 60) {
			uncheck(R.id.check15);
			uncheck(R.id.check30);
			check(R.id.check60);
			uncheck(R.id.check120);
		} else {
			uncheck(R.id.check15);
			uncheck(R.id.check30);
			uncheck(R.id.check60);
			check(R.id.check120);
		}
	}

	public void setTimeout15(View view) {
		setTimeout(15);
	}

	public void setTimeout30(View view) {
		setTimeout(30);
	}

	public void setTimeout60(View view) {
		setTimeout(60);
	}

	public void setTimeout120(View view) {
		setTimeout(120);
	}

	/**
	 * set theme check properties
	 * 
	 * @param theme
	 */
	private void setTheme(String theme) {
		app_theme = theme;
		// Any theme other than "white" checks black.
		if (theme.equals("white")) {
			check(R.id.checkWhite);
			uncheck(R.id.checkBlack);
		} else {
			check(R.id.checkBlack);
			uncheck(R.id.checkWhite);
		}
	}

	public void setThemeBlack(View view) {
		setTheme("black");
	}

	public void setThemeWhite(View view) {
		setTheme("white");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * set check mark
	 * 
	 * @param id
	 */
	private void check(int id) {
		ImageView image = (ImageView) findViewById(id);
		// The null check lets layouts that lack a given check view still work.
		if (image != null) {
			image.setImageResource(R.drawable.btn_check_on_holo_dark);
		}
	}

	/**
	 * set no check mark
	 * 
	 * @param id
	 */
	private void uncheck(int id) {
		ImageView image = (ImageView) findViewById(id);
		if (image != null) {
			image.setImageResource(R.drawable.btn_check_off_holo_dark);
		}
	}

	/**
	 * save configuration and exit
	 * 
	 * @param view
	 */
	public void ok(View view) {

		// read preferences
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		SharedPreferences.Editor edit = pref.edit();
		String label = pref.getString("tmp_label", "");
		// The tmp values are copied only when a new app was picked; otherwise the saved app stays.
		if (label.length() > 0) {
			edit.putString("label"+appWidgetId, label);
			edit.putString("package"+appWidgetId, pref.getString("tmp_package", ""));
			edit.putString("activity"+appWidgetId, pref.getString("tmp_activity", ""));
		}
		// Timeout, disconnect and theme use global keys, shared by every widget and the main
		// screen.
		edit.putInt("timeout", connection_timeout);
		edit.putBoolean("auto_disconnect", auto_disconnect);
		edit.putString("app_theme", app_theme);
		edit.commit();

		if (widget) {

			// refresh widget
			PackageManager pm = getPackageManager();
			// New Intent
			Intent intent = new Intent(this, WiFiTubeMain.class);
			// set appWidgetId
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// PendingIntent
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// RemoteView of widget
			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.widget);
			// set click action on the icon
			remoteViews.setOnClickPendingIntent(R.id.icon, pendingIntent);
			// This reads the key just written at 830 when a new app was picked; otherwise it reads
			// the earlier saved label, or the app name.
			String widget_label = pref.getString("label_"+widgetId, getString(R.string.app_name));
			remoteViews.setTextViewText(R.id.label, widget_label);
			try {
				// tmp_package can still be read because cancel removes it only afterwards; an
				// empty or uninstalled package throws NameNotFoundException, and then no icon
				// bitmap is set.
				remoteViews.setImageViewBitmap(R.id.icon, WiFiTubeWidgetProvider.iconBitmap(this, pm
						.getApplicationIcon(pref.getString("tmp_package", ""))));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// get AppWidgetManager
			AppWidgetManager mgr = AppWidgetManager.getInstance(this);
			// update widget
			mgr.updateAppWidget(widgetId, remoteViews);

			// resultValue
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
		}
		// cancel does the tmp_* cleanup and finishing for both the ok and cancel paths.
		this.cancel(null);
	}

	/**
	 * cancel / exit
	 * 
	 * @param view
	 */
	public void cancel(View view) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		SharedPreferences.Editor edit = pref.edit();
		// Removes every pending selection key so the next opening starts from the saved values.
		edit.remove("tmp_labels");
		edit.remove("tmp_packages");
		edit.remove("tmp_activites");
		edit.remove("tmp_label");
		edit.remove("tmp_package");
		edit.remove("tmp_activity");
		edit.commit();

		// quit this activity
		this.finish();
		
		// A widget configuration just closes; otherwise the main screen is reopened.
		if (! widget) {
			// call main intent
			Intent i = new Intent(this, WiFiTubeMain.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(i);
		}
	}

	/**
	 * catch key event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// cancel finishes this screen and reopens the main screen, and the super call still
			// handles the back key.
			cancel(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void selectApp(View view) {
		Intent i = new Intent(this, WiFiTubeAppList.class);
		// Passes the widget id along when a widget is being configured.
		if (widget) {
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		}
		this.startActivity(i);
	}

	public void help(View view) {
		openDialogHelp();
	}

}
