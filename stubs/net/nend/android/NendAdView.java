// Stand-in for the nend ad SDK's banner, which is not rebuilt here: a plain placeholder that
// shows where the banner goes and fetches nothing.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdView extends TextView {

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void loadAd() {
		setText("nend banner (stand-in)");
	}
}
