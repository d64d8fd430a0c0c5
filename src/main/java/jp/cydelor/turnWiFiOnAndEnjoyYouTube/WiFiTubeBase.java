/*
 * Provides an Activity base that shared screens extend for ads, Wi-Fi state, launching the chosen
 * app and opening the dialog activities. addAdView picks one of three ad networks, using the
 * locale and the current minute, and stores that pick in static flags shared by every instance.
 * The Wi-Fi helpers share the wifiManager and wifiInfo fields, so isWiFiEnabled has to run before
 * the others to obtain the manager. startApp reads the saved package and activity for the current
 * widget id, launches it, and can schedule a broadcast five seconds later when auto-disconnect is
 * set.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.nend.android.NendAdView;
import net.zucks.view.AdBanner;

// Activityのベースで、共通利用の機能を提供。
public class WiFiTubeBase extends Activity {
	/**
	 * These static flags are shared by all activities of the process; each addAdView call on a new
	 * instance recomputes them.
	 */
	static boolean debug = false;
	static boolean zucks = false;
	static boolean inmobi = false;
	static boolean nend = false;
	
	boolean widget = false;
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	String appWidgetId = "";

	/**
	 * A null locale doubles as the per-instance marker that the ad network has not been chosen
	 * yet.
	 */
	Locale locale = null;

	WifiManager wifiManager = null;
	WifiInfo wifiInfo = null;
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The banner is added only if the current content view already contains R.id.ads, so a
		// subclass must call setContentView before super.onCreate for an ad to appear.
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.ads);
		if (layout != null) {
			addAdView(this, layout);
		}
		
		super.onCreate(savedInstanceState);
	}

	public void addAdView(Activity activity, LinearLayout layout) {
		if (this.locale == null) {
			this.locale = Locale.getDefault();
			Log.d("WiFiTube", "Default locale = " + this.locale.toString());
			
			Calendar cal = Calendar.getInstance();
			int min = cal.get(Calendar.MINUTE);
			Log.d("WiFiTube",  "min = " + min);
			
			if (this.locale.equals(Locale.JAPAN)  ||  this.locale.equals(Locale.JAPANESE)) {
				// Japanese locales rotate networks by the minute: minute 35 gives 35 % 3 = 2,
				// which selects nend; 34 gives 1, which selects Zucks; and 33 gives 0, which
				// selects InMobi.
				nend = (min % 3) == 2;
				zucks = (min % 3) == 1;
				inmobi = !nend && !zucks;
			}
			else {
				nend = false;
				zucks = false;
				inmobi = true;
			}
		}
		
		Log.d("WiFiTube", "nend=" + nend + ", zucks=" + zucks + ", inmobi=" + inmobi);
		
		if (nend) {
			Log.d("WiFiTube", "Loading Ad from nend...");
			NendAdView adView;
			
			// Nend
			adView = new NendAdView(this, 0, "YOUR_NEND_API_KEY");
			
			float scale = activity.getApplicationContext().getResources().getDisplayMetrics().density;
			// Converts 320x50 dp to pixels with rounding; at density 1.5, this gives 480.5 → 480
			// wide and 75.5 → 75 high.
			int width = (int) (320 * scale + 0.5f);
			int height = (int) (50 * scale + 0.5f);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
			adView.setLayoutParams(params);
			layout.addView(adView);
			
			adView.loadAd();
		}
		else if (zucks) {
			Log.d("WiFiTube", "Loading Ad from Zucks...");
			AdBanner adBanner;
			adBanner = new AdBanner(this, "YOUR_ZUCKS_FRAME_ID");

			layout.addView(adBanner);
			adBanner.load();
		}
		else if( inmobi ) {
			Log.d("WiFiTube", "Loading Ad from InMobi...");
			
			// Set app log level
			if (debug) {
				InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
			}
			
			// Initialize InMobi SDK
			InMobiSdk.init(activity, "YOUR_INMOBI_ACCOUNT_ID");
			
			InMobiBanner adView = new InMobiBanner(activity, 0L);
			
			float scale = activity.getApplicationContext().getResources().getDisplayMetrics().density;
			int width = (int) (320 * scale + 0.5f);
			int height = (int) (50 * scale + 0.5f);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
			adView.setLayoutParams(params);
			layout.addView(adView);
			
			adView.load();
		}
	}
	
	// WiFi が ON になっているかを返す
	public boolean isWiFiEnabled() {
		// This call is the only place wifiManager is assigned, so it must precede isWiFiConnected,
		// getIPAddress, enableWiFi and disableWiFi.
		this.wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		return this.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	// WiFi に接続されているかを返す
	public boolean isWiFiConnected() {
		this.wifiInfo = this.wifiManager.getConnectionInfo();
		int IPAddress = this.wifiInfo.getIpAddress();
		// An address of 0 means no IP has been assigned, which is taken as not connected.
		return IPAddress != 0;
	}

	// IP Address を返す
	public int getIPAddress() {
		this.wifiInfo = this.wifiManager.getConnectionInfo();
		return this.wifiInfo.getIpAddress();
	}
	
	// WiFi をON
	public void enableWiFi() {
		try {
			this.wifiManager.setWifiEnabled(true);
		}
		catch (Exception ex) {
			this.toast(this.getString(R.string.errorEnableWiFi));
		}
	}

	// WiFi をOFF
	public void disableWiFi() {
		try {
			this.wifiManager.setWifiEnabled(false);
		}
		catch (Exception ex) {
			this.toast(this.getString(R.string.errorEnableWiFi));
		}
	}
	
	// Toast
	public void toast(String sMessage) {
		Toast toast = Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_LONG);
		toast.show();		
	}

	public void startApp() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		String[] def_packages = this.getString(R.string.packages).split("\\|");	
		// The keys carry appWidgetId as a suffix, which is empty by default, so plain activities
		// read "package" and "activity"; a missing package falls back to the first default
		// package.
		String packageName = pref.getString("package" + this.appWidgetId, def_packages[0]);
		String activityName = pref.getString("activity" + this.appWidgetId, "");
		Boolean auto_disconnect = pref.getBoolean("auto_disconnect", false);
		
		Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        
		// With no saved activity, this scans the launchers of packageName; the last match wins.
		if (activityName.length() == 0) {
			PackageManager manager = this.getPackageManager();
			List<ResolveInfo> infoes = manager.queryIntentActivities(i, 0);		
			for (int j = 0; j < infoes.size(); j++) {
				ActivityInfo info = infoes.get(j).activityInfo;
				if (info.packageName.equals(packageName)) {
					activityName = info.name;
				}
			}
		}

		boolean bFound = false;
		if (activityName.length() > 0) {
			try {
				i.setClassName(packageName, activityName);	// アクティビティを呼び出す
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				bFound = true;
				
				// Short-circuit order matters here, because isWiFiEnabled sets wifiManager before
				// isWiFiConnected uses it.
				if (auto_disconnect && this.isWiFiEnabled() && this.isWiFiConnected()) {
					// auto_disconnect が設定されていると、アプリ起動の5秒後に WiFiTubeService へ通知
					Intent intent = new Intent(this, WiFiTubeService.class);	
					PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);	
					AlarmManager am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);	

					// ELAPSED_REALTIME fires 5000 ms after now without waking the device; the
					// broadcast is addressed to WiFiTubeService.
					am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5000, sender);
				}
			}
			catch (Exception ex) {
			}
		}
		
		// bFound stays false when no activity was resolved or when startActivity threw, and in
		// either case the no-app dialog opens instead.
		if (!bFound) {
			// 表示すべきアプリを見つけられなかった
			this.openDialogNoApp();
		}
	}
	
	public void openDialogNoConnection() {
		Intent i = new Intent(this, WiFiTubeDialogNoConnection.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	public void openDialogNoApp() {
		Intent i = new Intent(this, WiFiTubeDialogNoApp.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	public void openDialogInstall() {
		Intent i = new Intent(this, WiFiTubeDialogInstall.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	public void openDialogHelp() {
		Intent i = new Intent(this, WiFiTubeDialogHelp.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	public void openDialogHistoryPermission() {
		Intent i = new Intent(this, WiFiTubeDialogHistoryPermission.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@SuppressLint("NewApi")
	protected boolean isUsageStatsAllowed(Context context) {
	    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
	    int uid = android.os.Process.myUid();
	    int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, context.getPackageName());
	    // Returns true only for MODE_ALLOWED, so default or ignored modes count as not allowed.
	    return (mode == AppOpsManager.MODE_ALLOWED);
	}
	
	/**
	 * This overload takes a string resource id instead of text.
	 */
	public void toast(int message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
