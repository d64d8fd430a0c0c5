package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Polling receiver: while the target package is in use it re-arms itself every 5 seconds. Once the
 * package is not detected, it turns WiFi off and schedules nothing more, so the loop ends.
 */
public class WiFiTubeService extends BroadcastReceiver {
	boolean debug = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(!isAppRunning(context)) {
			disableWiFi(context);		
		} else {
			// schedule routine loop
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(context, WiFiTubeService.class), 0);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Same component and request code 0 each time, so each pass replaces the pending alarm
			// rather than adding one. ELAPSED_REALTIME does not wake a sleeping device.
			am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5 * 1000, sender);
		}
	}
	
	/**
	 * Determines if the target app package is running. <br />
	 * <br />
	 * In case of Lollipop, usage stats is used. In case of older OS, activity stack is used.
	 * 
	 * @param context
	 * @return true when the target app package is running. Otherwise false.
	 */
	@SuppressWarnings("deprecation")
	private boolean isAppRunning(Context context) {
		boolean isMatch = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			isMatch = isAppRunningLollipop(context);
		} else {
			ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
			// Only the top task is inspected.
			List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// "|" must be escaped because split takes a regex. The default is the first listed
			// package.
			String packageName = pref.getString("package", context.getString(R.string.packages).split("\\|")[0]);		
			Log.d("WiFiTube", "Checking tasks...");
			if(taskInfo!=null) {
				for(ActivityManager.RunningTaskInfo task : taskInfo) {
					String topActivity = task.baseActivity.toString();
					Log.d("WiFiTube", "Checking task (" + topActivity + ")");
					if(task.baseActivity.getPackageName().equals(packageName)) {
						Log.d("WiFiTube", "Found!");
						isMatch = true;
					}
				}
			}
		}
		return isMatch;
	}
	
	/**
	 * Determines if the target app package is running using usage stats manager.
	 * 
	 * @param context
	 * @return true when the most recently used package is the target app package. Otherwise false.
	 */
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	private boolean isAppRunningLollipop(Context context) {		
		boolean isMatch = false;
		if(isUsageStatsAllowed(context)) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String packageName = pref.getString("package", context.getString(R.string.packages).split("\\|")[0]);
			
			UsageStatsManager usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
			Calendar cal = Calendar.getInstance();
			long endTime = cal.getTimeInMillis(); // Current time
			// Only the last hour is searched. No events in that window means not running.
			cal.add(Calendar.HOUR, -1);
			long startTime = cal.getTimeInMillis(); // 1 hour ago
			
			if(this.debug) {	// Show range for debug purpose
				SimpleDateFormat timeFormatter = new SimpleDateFormat("M-d-yyyy HH:mm:ss");
				Log.d("WiFiTube", "Range start:" + timeFormatter.format(startTime));
				Log.d("WiFiTube", "Range end:" + timeFormatter.format(endTime));
			}
			
			UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, endTime);
			String events = "";
			String tmpPackageName = "";
			while(usageEvents.hasNextEvent()) {
				UsageEvents.Event event = new UsageEvents.Event(); 
				usageEvents.getNextEvent(event);
				if(event!=null) {
					// Only a change of package is recorded, which keeps the joined string short.
					String eventPackageName = event.getPackageName(); // Consecutive events of the same package are ignored
					if(!eventPackageName.equals(tmpPackageName)) {
						tmpPackageName = eventPackageName;
						long timestamp = event.getTimeStamp(); // Event timestamp
						// Zero-padding to 16 digits makes string order match time order, e.g.
						// 1400000000000 becomes "0001400000000000". This is what lets the sort
						// below pick the latest event.
						String s = String.format("%1$016d", timestamp) + "|" + eventPackageName;
						events = events + (events.length()>0 ? ";" : "") + s;
					}
				}			
			}
			
			if(events.length() > 0) {	// If events is empty, the target app is not running.
				Log.d("WiFiTube", "-----------------------------------------------------------------");
				
				// Find the latest app package
				String arr[] = events.split(";");
				Arrays.sort(arr);
				if(this.debug) {	// All found package information
					for(int i=0; i<arr.length; i++) {
						Log.d("WiFiTube", arr[i]);
					}
				}
				// After sorting, the last entry has the largest timestamp. Equal timestamps fall
				// back to package-name order.
				String appPackage = arr[arr.length - 1];	// Get from the last item
				// The package follows the "|" of "timestamp|package".
				if(appPackage.endsWith("|" + packageName)) {	// Compare
					Log.d("WiFiTube", "Found!");
					isMatch = true;
				}
			}	
		} else {
			Log.d("WiFiTube", "Usage Stats Not Allowed");
		}
		return isMatch;
	}
	
	/**
	 * Determines if usage stats is allowed by the user.
	 * 
	 * @param context
	 * @return true when usage stats access is granted. Otherwise false.
	 */
    @SuppressLint("NewApi")
	private boolean isUsageStatsAllowed(Context context) {
        AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        // Any mode other than MODE_ALLOWED counts as not granted.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

	/**
	 * Executes WiFi disconnection.
	 * 
	 * @param context
	 */
	private void disableWiFi(Context context) {
		toast(context, context.getString(R.string.disconnectingWiFi));
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(false);
		Log.d("WiFiTube", "WiFi Disconnected");
	}

	/**
	 * Shows message by Toast.
	 * 
	 * @param context
	 * @param sMessage
	 */
	private void toast(Context context, String sMessage) {
		Toast toast = Toast.makeText(context, sMessage, Toast.LENGTH_LONG);
		toast.show();
	}
	
}
