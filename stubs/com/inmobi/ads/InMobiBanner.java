// Stand-in for the InMobi ad SDK's banner, which is not rebuilt here: a plain placeholder that
// shows where the banner goes and fetches nothing.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class InMobiBanner extends TextView {

	public InMobiBanner(Context context, long placementId) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void load() {
		setText("InMobi banner (stand-in)");
	}
}
