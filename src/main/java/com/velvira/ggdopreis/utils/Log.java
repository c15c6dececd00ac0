package com.velvira.ggdopreis.utils;

import com.velvira.ggdopreis.BuildConfig;

/**
 * Verbose logging that is only passed on to android.util.Log in debug builds.
 */
public class Log {

	public static void v(String tag, String msg) {
		// Release builds log nothing, but callers still build the message text.
		if (BuildConfig.DEBUG) {
			android.util.Log.v(tag, msg);
		}
	}
}
