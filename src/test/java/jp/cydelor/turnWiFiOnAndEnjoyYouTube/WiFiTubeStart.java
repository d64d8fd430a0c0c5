package jp.cydelor.turnWiFiOnAndEnjoyYouTube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android's launcher does, with Robolectric as the device: the MAIN/LAUNCHER
 * activity of the manifest first, then each of the app's own activities that the app asks for.
 * Prints each screen's activity and visible texts, and writes a PNG of the last screen to
 * target/screen.png. Not a test: run it with mvn -q test -Dtest=WiFiTubeStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WiFiTubeStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ArrayDeque<Intent> intents = new ArrayDeque<Intent>();
		intents.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ActivityController<? extends Activity> controller = null;
		while (!intents.isEmpty()) {
			// the activity manager's part: the screen in front is paused and stopped when another
			// comes in front of it
			if (controller != null && !controller.get().isFinishing()) {
				controller.pause().stop();
			}
			Intent intent = intents.poll();
			controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).create();
			Activity activity = controller.get();
			if (!activity.isFinishing()) {
				controller.start().postCreate(null).resume().visible();
			}
			// the app's timers run until it finishes or asks for another screen (30 s at most)
			for (int i = 0; i < 30 && !activity.isFinishing()
					&& shadowOf(app).peekNextStartedActivity() == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			System.out.println("== " + activity.getClass().getSimpleName()
					+ (activity.isFinishing() ? " (finished)" : ""));
			printTexts(activity.getWindow().getDecorView());
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
					intents.add(next);
				} else {
					System.out.println("   asks for " + next);
				}
			}
		}
		View root = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last screen: " + file.getAbsolutePath());
	}

	private void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText().toString().replace("\n", "\n   "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
