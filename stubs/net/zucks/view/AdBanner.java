// Stand-in for the Zucks ad SDK's banner, which is not rebuilt here: a plain placeholder that
// shows where the banner goes and fetches nothing.
package net.zucks.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView {

	public AdBanner(Context context, String frameId) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void load() {
		setText("Zucks banner (stand-in)");
	}
}
