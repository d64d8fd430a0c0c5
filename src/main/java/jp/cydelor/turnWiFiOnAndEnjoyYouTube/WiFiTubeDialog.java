/*
 * Serves as a themed dialog screen base that several dialog activities extend; pressing back
 * reopens the main screen and closes this one.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

public class WiFiTubeDialog extends WiFiTubeBase {

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		String app_theme = pref.getString("app_theme", "white");
		
		setContentView(app_theme.equals("black") ? R.layout.dialog : R.layout.dialog_white);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("WiFiTube", "onKeyDown");
		// After opening main, the back key is still passed to super, so default back handling also
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, WiFiTubeMain.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
