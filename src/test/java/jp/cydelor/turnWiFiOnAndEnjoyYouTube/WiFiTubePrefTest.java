/*
 * Tests of the settings screen, the app picker list and the home screen widget. Settings shows
 * each choice as a check drawable, and tapping a row moves the mark. Only ok writes the timeout,
 * theme and picked app, clears the tmp_ keys and asks for the main screen; cancel and Back write
 * nothing. The picker stores its pick in tmp_ keys, which settings reads again on resume. A
 * widget's configuration stores the pick under keys that end in the widget id, leaving the plain
 * keys alone.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WiFiTubePrefTest extends WiFiTubeTestBase {
	/**
	 * ON and OFF are drawable resource ids, compared with what image() reports for a mark.
	 */
	static final int ON = R.drawable.btn_check_on_holo_dark;
	static final int OFF = R.drawable.btn_check_off_holo_dark;

	/**
	 * The tap goes to the mark's parent view, the row, rather than to the mark itself.
	 */
	private void tap(Activity activity, int checkId) {
		((View) activity.findViewById(checkId).getParent()).performClick();
	}

	/**
	 * The adapter's items are the row labels, read as strings in list order.
	 */
	private List<String> rows(WiFiTubeAppList list) {
		ListView view = (ListView) list.findViewById(R.id.applist);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			rows.add((String) view.getAdapter().getItem(i));
		}
		return rows;
	}

	private void pick(WiFiTubeAppList list, int row) {
		ListView view = (ListView) list.findViewById(R.id.applist);
		// A null view is passed, with position and id both set to the row index.
		view.performItemClick(null, row, row);
	}

	@Test
	public void showsStoredMarksTapsMoveThemAndOkSaves() {
		// A tmp_label is stored here only so the test can see ok remove it.
		pref.edit().putInt("timeout", 30).putString("app_theme", "black").putString("tmp_label", "x").commit();
		WiFiTubePref settings = start(WiFiTubePref.class);
		assertEquals(ON, image(settings, R.id.check30));
		assertEquals(OFF, image(settings, R.id.check15));
		assertEquals(OFF, image(settings, R.id.check120));
		assertEquals(ON, image(settings, R.id.checkBlack));
		// No auto_disconnect value is stored, so Off is marked.
		assertEquals(ON, image(settings, R.id.checkOff));

		tap(settings, R.id.check60);
		tap(settings, R.id.checkWhite);
		assertEquals(ON, image(settings, R.id.check60));
		assertEquals(OFF, image(settings, R.id.check30));
		assertEquals(OFF, image(settings, R.id.checkBlack));
		// ok is called directly as a click handler, with a null view.
		settings.ok(null);
		assertEquals(60, pref.getInt("timeout", 0));
		assertEquals("white", pref.getString("app_theme", ""));
		assertFalse(pref.contains("tmp_label"));
		assertTrue(settings.isFinishing());
		assertEquals(WiFiTubeMain.class.getName(), nextClass());

		pref.edit().putInt("timeout", 45).commit();
		// A stored 45 is not one of the offered values, and the screen marks 120 for it.
		assertEquals(ON, image(start(WiFiTubePref.class), R.id.check120));
	}

	@Test
	public void cancelAndBackSaveNothing() {
		WiFiTubePref settings = start(WiFiTubePref.class);
		tap(settings, R.id.check120);
		settings.cancel(null);
		assertFalse(pref.contains("timeout"));
		assertEquals(WiFiTubeMain.class.getName(), nextClass());

		settings = start(WiFiTubePref.class);
		tap(settings, R.id.check120);
		// A tmp_labels value written while the screen is open is removed by Back all the same.
		pref.edit().putString("tmp_labels", "A").commit();
		press(settings, KeyEvent.KEYCODE_BACK);
		assertFalse(pref.contains("timeout"));
		assertFalse(pref.contains("tmp_labels"));
		assertTrue(settings.isFinishing());
		assertEquals(WiFiTubeMain.class.getName(), nextClass());
	}

	@Test
	public void autoDisconnectNeedsUsageAccess() {
		// Without usage access, the screen marks Off even though auto_disconnect is stored as
		// true.
		allowUsageStats(false);
		pref.edit().putBoolean("auto_disconnect", true).commit();
		WiFiTubePref settings = start(WiFiTubePref.class);
		assertEquals(ON, image(settings, R.id.checkOff));
		// Tapping On without access leaves it off and asks for the usage permission dialog.
		tap(settings, R.id.checkOn);
		assertEquals(OFF, image(settings, R.id.checkOn));
		assertEquals(WiFiTubeDialogHistoryPermission.class.getName(), nextClass());

		allowUsageStats(true);
		tap(settings, R.id.checkOn);
		assertEquals(ON, image(settings, R.id.checkOn));
		assertEquals(OFF, image(settings, R.id.checkOff));
		// A fresh settings screen shows On without any ok, so this switch is stored as soon as it
		// is tapped.
		assertEquals(ON, image(start(WiFiTubePref.class), R.id.checkOn));
	}

	@Test
	public void appListOffersDefaultsThenOtherAppsAndThePickIsStarted() {
		seenHelp();
		install(YOUTUBE, YOUTUBE + ".Player", "YouTube Player");
		install("org.example.zeta", "org.example.zeta.Main", "Zeta");
		install("org.example.alpha", "org.example.alpha.Main", "Alpha");
		// The controller is kept so the screen can be paused and resumed after the picker runs.
		ActivityController<WiFiTubePref> controller = Robolectric.buildActivity(WiFiTubePref.class).setup();
		WiFiTubePref settings = controller.get();
		// The button shows the default app's label, not the installed activity's label.
		assertEquals("YouTube", text(settings, R.id.selectApp));
		settings.findViewById(R.id.selectApp).performClick();
		assertEquals(WiFiTubeAppList.class.getName(), nextClass());

		WiFiTubeAppList list = start(WiFiTubeAppList.class);
		// One second lets the list fill.
		idle(1);
		// The default apps come first, with the installed one under its installed label. The other
		// launcher apps follow sorted by label: Alpha, WiFiTube (this app itself) and Zeta.
		assertEquals(Arrays.asList("YouTube Player", "Netflix", "Alpha", "WiFiTube", "Zeta"), rows(list));
		assertEquals("YouTube Player|Netflix|Alpha|WiFiTube|Zeta", pref.getString("tmp_labels", ""));
		// Row 1 is a default app that is not installed, so picking it asks for the install dialog
		// and closes the list.
		pick(list, 1);
		assertEquals(WiFiTubeDialogInstall.class.getName(), nextClass());
		assertTrue(list.isFinishing());

		list = start(WiFiTubeAppList.class);
		idle(1);
		// Row 2 is installed, so picking it opens nothing and stores its activity in the tmp_
		// keys.
		pick(list, 2);
		assertNull(next());
		assertEquals("org.example.alpha.Main", pref.getString("tmp_activity", ""));
		// Resuming makes the screen read the tmp_ pick again.
		controller.pause().resume();
		assertEquals("Alpha", text(settings, R.id.selectApp));
		settings.ok(null);
		assertEquals("Alpha", pref.getString("label", ""));
		assertEquals(WiFiTubeMain.class.getName(), nextClass());

		// The main screen now starts the app that was picked and saved.
		connect();
		start(WiFiTubeMain.class);
		idle(3);
		assertEquals("org.example.alpha.Main", nextClass());
	}

	@Test
	public void widgetShowsItsAppAndIsConfiguredInSettings() {
		seenHelp();
		install("org.example.video", "org.example.video.Main", "Video");
		shadowOf(app.getPackageManager()).setApplicationIcon("org.example.video",
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888)));
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager widgets = shadowOf(manager);
		int id = widgets.createWidget(WiFiTubeWidgetProvider.class, R.layout.widget);
		// Before any configuration, the widget shows this app's name.
		assertEquals("WiFiTube", ((TextView) widgets.getViewFor(id).findViewById(R.id.label)).getText().toString());

		// configuration: canceled until OK, which stores the pick under the widget's keys
		Intent configure = new Intent(app, WiFiTubePref.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WiFiTubePref settings = start(WiFiTubePref.class, configure);
		// The result stays canceled until ok, so a configuration that is left unfinished does not
		// keep the widget.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		pref.edit().putString("tmp_label", "Video").putString("tmp_package", "org.example.video")
				.putString("tmp_activity", "org.example.video.Main").commit();
		settings.ok(null);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals("org.example.video", pref.getString("package_" + id, ""));
		// The plain package key stays unset, and no main screen is asked for.
		assertFalse(pref.contains("package"));
		assertNull(next());
		View view = widgets.getViewFor(id);
		assertEquals("Video", ((TextView) view.findViewById(R.id.label)).getText().toString());

		widgets.getAppWidgetProviderFor(id).onUpdate(app, manager, new int[] { id });
		view = widgets.getViewFor(id);
		assertEquals("Video", ((TextView) view.findViewById(R.id.label)).getText().toString());
		// A bitmap icon is used as it is, and its width stays 7.
		assertEquals(7, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth());
		view.findViewById(R.id.icon).performClick();
		Intent open = next();
		assertEquals(WiFiTubeMain.class.getName(), open.getComponent().getClassName());
		// Clicking the icon opens the main screen, with the widget id as an extra.
		assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		connect();
		// Started with that intent, the main screen runs the widget's own app, not the default
		// app.
		start(WiFiTubeMain.class, open);
		idle(3);
		assertEquals("org.example.video.Main", nextClass());

		// Deleting the widget removes all three keys stored for its id.
		widgets.getAppWidgetProviderFor(id).onDeleted(app, new int[] { id });
		assertFalse(pref.contains("label_" + id));
		assertFalse(pref.contains("package_" + id));
		assertFalse(pref.contains("activity_" + id));
	}

	@Test
	public void widgetDrawsAnIconThatIsNoBitmap() {
		install("org.example.video", "org.example.video.Main", "Video");
		shadowOf(app.getPackageManager()).setApplicationIcon("org.example.video",
				new AdaptiveIconDrawable(new ColorDrawable(Color.RED), new ColorDrawable(Color.WHITE)));
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WiFiTubeWidgetProvider.class, R.layout.widget);
		// Both after configuration and after onUpdate, the drawn bitmap's width is the platform's
		// app icon size.
		int size = app.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);

		pref.edit().putString("tmp_package", "org.example.video").commit();
		start(WiFiTubePref.class, new Intent(app, WiFiTubePref.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).ok(null);
		ImageView icon = (ImageView) widgets.getViewFor(id).findViewById(R.id.icon);
		assertEquals(size, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id });
		icon = (ImageView) widgets.getViewFor(id).findViewById(R.id.icon);
		assertEquals(size, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}
}
