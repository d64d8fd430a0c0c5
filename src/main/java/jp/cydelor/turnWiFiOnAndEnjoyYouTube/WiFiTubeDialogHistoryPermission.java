/*
 * Dialog that asks for usage access: its message and button label are set on resume, and the
 * button opens the system usage-access settings.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WiFiTubeDialogHistoryPermission extends WiFiTubeDialog {

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		TextView r = (TextView)this.findViewById(R.id.message);

		String sMessage = this.getString(R.string.permission_history);
		r.setText(sMessage);

		Button b = (Button)this.findViewById(R.id.button1);
		b.setText(R.string.configure);
	}
	
	// イベントハンドラ
	public void handleEvent(View view) {
		if (view.getId() == R.id.button1) {
			Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			startActivity(intent);
		}
		else if (view.getId() == R.id.ok) {
		}
		
		// Every handled click closes the dialog, including OK, which does nothing else.
		this.finish();
	}
}
