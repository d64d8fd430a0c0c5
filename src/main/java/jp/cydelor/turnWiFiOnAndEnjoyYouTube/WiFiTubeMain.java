package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Main Class for Turn WiFi On And Enjoy YouTube!
 */
@SuppressLint("HandlerLeak")
public class WiFiTubeMain extends WiFiTubeBase {

	/**
	 * Set in onCreate; the handler finishes the activity through it in quit mode.
	 */
	WiFiTubeMain mainActivity = null;
	boolean force_run = false; // ignore connection error, if true
	/**
	 * In seconds. The handler ticks every 500 ms, so each phase counter is twice this value: 15
	 * gives 30 ticks.
	 */
	int connection_timeout = 15; // timeout for wifi is disabled
	private int mode = 0; // enable = 0, connect = 1, start = 2, end = 3, quit = -1
	private int timeout = 30; // timeout count
	private boolean enabling = false; // enable flag
	private boolean connecting = false; // connect flag

	/**
	 * initiate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mainActivity = this;

		// get widget ID
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// For widget id 7 the suffix is "_7", so per-widget keys read as "label_7".
			if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				Log.d("WiFiTube", "appWidgetId=" + widgetId);
				widget = true;
				appWidgetId = "_" + widgetId;
			}
		}
		// read preference 
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		// A missing or different stored version shows help and finishes instead of the main
		// screen; super.onCreate still runs in both branches.
		if (!pref.getString("version", "").equals(getString(R.string.version))) {
			// first launch or version update
			openDialogHelp();
			finish();
		} else {
			// set view
			int resId = pref.getString("app_theme", "white").equals("black") ? R.layout.main
					: R.layout.main_white;
			setContentView(resId);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * when activity is started
	 */
	@Override
	public void onResume() {
		super.onResume();

		// read preference
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		force_run = pref.getBoolean("force_run", false);
		// Read on every resume so a timeout changed in settings applies to the next run.
		connection_timeout = pref.getInt("timeout", 15);

		// reset timer and counter
		timeout = connection_timeout * 2;
		// send first message at 500ms later
		handler.sendMessageDelayed(new Message(), 500);
	}

	/**
	 * when activity is stopped
	 */
	@Override
	public void onPause() {
		// The next handler tick sees quit mode, finishes the activity and stops posting messages.
		super.onPause();
		// set quit mode
		mode = -1;
	}

	/**
	 * view a check mark at the left the progress bar
	 * 
	 * @param id
	 */
	private void check(int id) {

		// remove progress bar
		findViewById(id).setVisibility(View.INVISIBLE);

		// show check mark
		int cid = 0;
		// Any id other than progress bars 1 and 2 maps to the third check box.
		if (id == R.id.progressBar1)
			cid = R.id.checkBox1;
		else if (id == R.id.progressBar2)
			cid = R.id.checkBox2;
		else
			cid = R.id.checkBox3;
		ImageView image = (ImageView) findViewById(cid);
		image.setVisibility(View.VISIBLE);
		image.setImageResource(R.drawable.btn_check_on_holo_dark);
	}

	/**
	 * show the status line
	 * 
	 * @param id
	 *            line id
	 */
	private void show(int id) {
		if (id == R.id.line3) {
			// set label of selected app
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext());
			String[] def_labels = getString(R.string.labels).split("\\|");
			// Per-widget key, so each widget can start its own app.
			String label = pref.getString("label" + appWidgetId, def_labels[0]);
			TextView text = (TextView) findViewById(R.id.textView3);
			text.setText(getString(R.string.starting2).replace("%s", label));
		}
		View view = findViewById(id);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * remove progress bar and put the complete mark at the left of the progress
	 * bar
	 * 
	 * @param id
	 */
	private void done(int id) {

		// remove progress bar
		findViewById(id).setVisibility(View.INVISIBLE);

		// show complete mark
		int cid = 0;
		if (id == R.id.progressBar1)
			cid = R.id.checkBox1;
		else if (id == R.id.progressBar2)
			cid = R.id.checkBox2;
		else
			cid = R.id.checkBox3;
		ImageView image = (ImageView) findViewById(cid);
		image.setVisibility(View.VISIBLE);
		// Unlike check(), this shows the done icon, which is used when a phase times out.
		image.setImageResource(R.drawable.ic_cab_done_holo);
	}

	/**
	 * show error message in the status line
	 * 
	 * @param id
	 *            text id in status line
	 * @param message
	 *            message id of string resource
	 */
	private void message(int id, int message) {
		TextView text = (TextView) findViewById(id);
		text.setText(message);
	}

	/**
	 * open help dialog
	 * 
	 * @param view
	 */
	public void help(View view) {
		// write flag to not help automatically
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		SharedPreferences.Editor edit = pref.edit();
		// Stores auto_help as true; this class never reads it.
		edit.putBoolean("auto_help", true);
		edit.commit();
		// open help dialog
		openDialogHelp();
	}

	/**
	 * open setting activity
	 * 
	 * @param view
	 */
	public void preferences(View view) {
		// Quit mode stops the handler loop; the widget id is passed so settings edit that widget's
		// keys.
		mode = -1;
		finish();
		// call intent
		Intent i = new Intent(this, WiFiTubePref.class);
		if (widget) {
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(i);
	}

	/**
	 * close the activity
	 * 
	 * @param view
	 */
	public void close(View view) {
		mode = -1;
		finish();
	}

	/**
	 * catch the click of menu key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// process short touch menu key
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens settings and finishes this screen.
			preferences(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * handler for main process
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean done = false; // complete flag
			// 500 ms is the normal tick; 1000 ms follows a connection and 2000 ms follows an
			// enable timeout, giving time to read the status line.
			int delay = 500; // waiting time to send next message

			// Decremented before the checks: from 30, ticks 1 to 29 wait and tick 30 reaches 0 and
			// times out, about 15 seconds.
			--timeout; // decrease the counter

			// code for enabling is 0
			if (mode == 0) {

				// step 1: enabling WiFi

				if (!isWiFiEnabled()) {

					// WiFi is not enabled
					if (timeout > 0) {

						// timeout does not expired
						if (!enabling) {

							// first time to wait
							Log.d("WiFiTube", "WiFi is disabled. Enabling...");
							// Called once per run; while enabling stays true, later ticks only
							// wait.
							enableWiFi();
							// Once set, an enabled adapter moves on to the connect phase even if
							// it is not connected yet.
							enabling = true;
						} else {

							// second time or later
							Log.d("WiFiTube", "WiFi is disabled. Waiting...");
						}
					} else {

						// timeout expired
						Log.d("WiFiTube", "WiFi is disabled. Timeout!");

						// put complete mark on the enabling progress bar
						done(R.id.progressBar1);

						// put error message on the status line1
						message(R.id.textView1, R.string.errorEnableWiFi);

						// change wait time for the next message
						delay = 2000;

						// go to the quit mode
						mode = -1;
					}
				} else {

					// WiFi is enabled, next step to connecting

					// check the WiFi connecting
					if (isWiFiConnected() || enabling) {

						// WiFi is already connected
						Log.d("WiFiTube", "WiFi is enabled.");

						// put complete mark on the enabling progress bar
						check(R.id.progressBar1);

						// show a status line for process of "connecting"
						show(R.id.line2);

						// change a mode as "connecting"
						mode = 1;

						// reset the counter on the connecting phase
						timeout = 2 * connection_timeout;
					} else {

						// WiFi is enabled, but not connected
						Log.d("WiFiTube", "WiFi is enabled, but not connected.");

						// refresh the WiFi
						disableWiFi();
						// Toggling off and on forces a new attempt; with enabling set, the next
						// tick that sees WiFi on goes to the connect phase.
						enableWiFi();
						enabling = true;
					}
				}
			} else if (mode == 1) {

				// code for connecting is 1
				// step 2: connecting WiFi

				if (!isWiFiConnected()) {

					// WiFi is not connected
					if (timeout > 0) {

						// timeout does not expired
						Log.d("WiFiTube", "WiFi is disconnected. Connecting...");
						// reconnect() is issued at most once per connect phase.
						if (!connecting) {

							// firs time to wait
							wifiManager.reconnect();
							connecting = true;
						}
					} else {

						// timeout expired
						Log.d("WiFiTube", "WiFi is disconnected. Timeout!");

						// put complete mark on the connecting progress bar
						done(R.id.progressBar2);

						// put error message on the status line2
						message(R.id.textView2, R.string.errorConnectWiFi);

						// When the connection timed out, the start the youtube
						// disabled by default
						if (!force_run) {

							// display error dialog box
							openDialogNoConnection();

							// quit
							mode = -1;
							// Mode -1 keeps the loop alive for one more tick, which ends it.
							finish();
						} else {

							// ignore connection error
							// show a status line for the process of "starting"
							show(R.id.line3);

							// change a mode as "starting"
							mode = 2;
						}

						// reset the counter on the connecting phase in case of
						// force run
						timeout = 2 * connection_timeout;
					}
				} else {

					// WiFi is connected
					Log.d("WiFiTube", "WiFi is connected. IP Address=" + Integer.toHexString(getIPAddress()));

					// put complete mark on the connecting progress bar
					check(R.id.progressBar2);

					// show a status line for process of "starting"
					show(R.id.line3);

					// change a mode as "starting"
					mode = 2;

					// reset the counter on the starting phase
					timeout = 2 * connection_timeout;

					// change wait time for next message
					delay = 1000;
				}
			} else if (mode == 2) {

				// code for starting is 2
				// step 3: starting

				Log.d("WiFiTube", "Starting App...");

				// put complete mark on the starting progress bar
				check(R.id.progressBar3);

				// start the selected app
				startApp();

				// change a mode for the step4
				mode = 3;

				// reset the counter on the starting phase
				timeout = 2 * connection_timeout;
			} else if (mode == 3) {

				// step 4: complete
				Log.d("WiFiTube", "Complete");

				// go to the quit mode
				done = true;
			} else if (mode == -1) {

				// when back ground, go to quit mode
				Log.d("WiFiTube", "Quit");
				done = true;
				// This repeats finish() for the paths that already finished; that is harmless.
				mainActivity.finish();
			}

			// loop to main process
			if (done) {
				// Resetting the state lets the next resume start again from enabling; no message
				// is posted, so the loop ends.
				mode = 0;
				timeout = 2 * connection_timeout;
				enabling = false;
				connecting = false;
			} else {
				// send next massage for the main process
				handler.sendMessageDelayed(this.obtainMessage(), delay);
			}
		}
	};
}
