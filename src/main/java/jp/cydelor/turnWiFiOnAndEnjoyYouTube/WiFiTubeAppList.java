/*
 * Shows a pickable list of launchable apps and stores the user's choice in default shared
 * preferences. The list puts the pipe-separated default labels and packages from resources first,
 * in resource order, followed by every other launcher activity sorted by its combined label
 * string. The result is cached in preferences, so only the first load queries the package manager.
 * onResume triggers loadAppList after a delay, and onItemClick reads the three parallel arrays at
 * the tapped index, saves that entry through setApp, and closes the screen.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

@SuppressLint("HandlerLeak")
public class WiFiTubeAppList extends WiFiTubeBase implements AdapterView.OnItemClickListener {
	/**
	 * These three arrays are parallel: the same index in each describes one list row, and all
	 * three are replaced together by loadAppList.
	 */
	String[] appNames;
	String[] packageNames;
	String[] activityNames;
	
	String app_theme = "white";
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		this.app_theme = pref.getString("app_theme", "white");
		// Only the exact value "black" selects the dark layout; any other stored value gets the
		// white one.
		this.setContentView( this.app_theme.equals("black") ? R.layout.applist : R.layout.applist_white);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 500ms 遅らせて Applist を表示
		Handler h = new Handler() {
			// ディレイ後に実行されるハンドラメソッド
			public void handleMessage(Message msg) {
				loadAppList();
			}
		};
		// Rather than loading in onResume itself, the list is built 500 ms later on the main
		// thread, and this happens again on every resume.
		h.sendMessageDelayed(new Message(), 500);
	}

	/**
	 * Linear scan that returns the first index whose element equals s, or -1 when none does.
	 */
	public int arrayIndexOf(String[] v, String s) {
		int i;
		for (i = 0; i < v.length; i++) {
			if (v[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Needs at least one element, because v[0] is read unconditionally; for example, {"a","b","c"}
	 * with "|" gives "a|b|c".
	 */
	public String arrayJoin(String[] v, String s) {
		String r = v[0];
		for (int i = 1; i < v.length; i++) {
			r += s + v[i];
		}
		return r;
	}
	
	public void loadAppList() {
		String[] def_labels = this.getString(R.string.labels).split("\\|");
		String[] def_packages = this.getString(R.string.packages).split("\\|");
		String[] def_activities = new String[def_labels.length];

		// An empty activity name marks a default app with no launcher activity found, which
		// onItemClick treats as not installed.
		for (int i=0; i<def_activities.length; i++) {
			def_activities[i] = "";
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		String labels = pref.getString("tmp_labels", "");
		String packages = pref.getString("tmp_packages", "");
		String activites = pref.getString("tmp_activites", "");
		
		// The cached strings are used only when all three are non-empty; otherwise the list is
		// rebuilt and cached below.
		if (labels.length() > 0  &&  packages.length() > 0  &&  activites.length() > 0) {
			appNames = labels.split("\\|");
			packageNames = packages.split("\\|");
			activityNames = activites.split("\\|");
		}
		else {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);

			PackageManager packageManager = getPackageManager();
			List<ResolveInfo> infoes = packageManager.queryIntentActivities(i, 0);
			String[] tmp = new String[infoes.size()];
			int max = 0;
			
			for (int j = 0; j < infoes.size(); j++) {
				ActivityInfo info = infoes.get(j).activityInfo;
				// A default package keeps its resource slot but takes the installed label and
				// activity; if it has several launcher activities, the last one seen wins.
				int n = this.arrayIndexOf(def_packages, info.packageName);
				if (n != -1)  {
					def_labels[n] = info.loadLabel(packageManager).toString();
					def_activities[n] = info.name;
					Log.d("WiFiTube", def_labels[n] + "|" + def_packages[n] + "|"  + def_activities[n]);
				}
				else {
					// Packing each app as "label|package|activity" keeps the three fields together
					// through the sort, which orders rows by label first.
					tmp[max] = (info.loadLabel(packageManager).toString() + "|" + info.packageName + "|"  + info.name);
					Log.d("WiFiTube", tmp[max]);
					max++;
				}
			}
			
			String[] names = new String[max];
			for (int j = 0; j < max; j++) {
				names[j] = tmp[j];
			}
			// Only the first max slots of tmp were filled, so they are copied out before sorting
			// to leave out the null tail.
			Arrays.sort(names);
	
			appNames = new String[def_packages.length + names.length];
			packageNames  = new String[def_packages.length + names.length];
			activityNames  = new String[def_packages.length + names.length];
			for (int j = 0; j < def_packages.length; j++) {
				appNames[j] = def_labels[j];
				packageNames[j] = def_packages[j];
				activityNames[j] = def_activities[j];
			}
			for (int j = 0; j < names.length; j++) {
				tmp = names[j].split("\\|");
				appNames[def_packages.length + j] = tmp[0];
				packageNames[def_packages.length + j] = tmp[1];
				activityNames[def_packages.length + j] = tmp[2];
			}
			
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("tmp_labels", this.arrayJoin(appNames, "|"));
			edit.putString("tmp_packages", this.arrayJoin(packageNames, "|"));
			edit.putString("tmp_activites", this.arrayJoin(activityNames, "|"));
			edit.commit();
		}
		
		TextView text = (TextView) this.findViewById(R.id.select);
		text.setText(R.string.select);

		ListView list = (ListView) this.findViewById(R.id.applist);
		// The row layout is app_white only for exactly "white"; any other theme value uses app.
		list.setAdapter( new ArrayAdapter<String>(this, this.app_theme.equals("white") ? R.layout.app_white : R.layout.app, appNames) );
		list.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.setApp(this.appNames[position], this.packageNames[position], this.activityNames[position]);

		// An entry with no activity opens the install dialog, which reads the tmp_* values just
		// saved by setApp.
		if (this.activityNames[position].length() == 0) {
			this.openDialogInstall();
		}
		
		this.finish();
	}

	// アプリを設定
	public void setApp(String label, String packageName, String activityName) {
		// 一時変数として設定に保存しておく
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("tmp_label", label);
		edit.putString("tmp_package", packageName);
		edit.putString("tmp_activity", activityName);
		// The chosen app goes into tmp_* keys rather than the package/activity keys that startApp
		// reads.
		edit.putBoolean("force_run", false);
		edit.commit();
	}
}
