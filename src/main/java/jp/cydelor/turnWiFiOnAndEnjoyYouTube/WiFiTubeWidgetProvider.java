/*
 * Builds each home-screen widget from per-widget settings in the default shared preferences,
 * stored under keys ending in the widget id. On update, each widget gets a label, an app icon and
 * a click that opens WiFiTubeMain with that widget id. On deletion, the same keyed entries are
 * removed so stale settings do not outlive their widget.
 */
package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class WiFiTubeWidgetProvider extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		Log.d("WiFiTube", "onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d("WiFiTube", "onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		PackageManager packageManager = context.getPackageManager();
		for(int i=0; i<appWidgetIds.length; i++) {
			Log.d("WiFiTube", "appWidgetIds[" + i + "]=" + appWidgetIds[i]);
			Intent intent = new Intent(context, WiFiTubeMain.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// The widget id is used as the request code so each widget keeps a distinct
			// PendingIntent; otherwise FLAG_UPDATE_CURRENT would overwrite one shared intent's
			// extra with the last id.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetIds[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
			remoteViews.setOnClickPendingIntent(R.id.icon, pendingIntent);
			remoteViews.setTextViewText(R.id.label, pref.getString("label_" + appWidgetIds[i], context.getString(R.string.app_name)));
			// An empty default makes getApplicationIcon throw NameNotFoundException, which is
			// caught, so the icon stays as laid out in R.layout.widget.
			String packageName = pref.getString("package_" + appWidgetIds[i], "");
			try {
				remoteViews.setImageViewBitmap(R.id.icon, iconBitmap(context, packageManager.getApplicationIcon(packageName)));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();			
			}
			// Runs even when the icon lookup failed, so the label and click are still applied.
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d("WiFiTube", "onDeleted");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		for(int i=0; i<appWidgetIds.length; i++) {
			Log.d("WiFiTube", "appWidgetIds[" + i + "]=" + appWidgetIds[i]);
			edit.remove("label_" + appWidgetIds[i]);
			edit.remove("package_" + appWidgetIds[i]);
			edit.remove("activity_" + appWidgetIds[i]);
		}
		// commit writes synchronously, so the keys are gone before the base class handles the
		// deletion.
		edit.commit();
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		Log.d("WiFiTube", "onDisabled");
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("WiFiTube", "onReceive");
		super.onReceive(context, intent);
	}

	public void onClick(View v) {
		Log.d("WiFiTube", "onClick");
	}

	/**
	 * The icon as a bitmap for the widget. An icon that is no bitmap (adaptive or vector) is
	 * drawn at the launcher's icon size.
	 */
	static Bitmap iconBitmap(Context context, Drawable icon) {
		if (icon instanceof BitmapDrawable) {
			// Returned at its own size, without scaling.
			return ((BitmapDrawable)icon).getBitmap();
		}
		int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// Bounds must be set first, since draw paints only within them; drawables with empty
		// bounds would leave the bitmap blank.
		icon.setBounds(0, 0, size, size);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

}
