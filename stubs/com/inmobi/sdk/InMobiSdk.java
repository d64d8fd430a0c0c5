// Stand-in for the InMobi ad SDK's set-up calls, which are not rebuilt here: they accept the
// account and log level and do nothing else.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

	public enum LogLevel {
		DEBUG
	}

	public static void init(Context context, String accountId) {
	}

	public static void setLogLevel(LogLevel level) {
	}
}
