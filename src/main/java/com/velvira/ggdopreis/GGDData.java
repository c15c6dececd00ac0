package com.velvira.ggdopreis;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvira.ggdopreis.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * The app's settings, read from the asset settings.properties, and the warnings already given,
 * remembered in the app's SharedPreferences.
 */
public class GGDData {

	private static final String SETTINGS_FILE = "settings.properties";
	private static final String PREFERENCES = "ggd";

	Context mContext;
	// read from the asset on the first getConfigValue
	Properties mSettings = null;

	public GGDData(Context context) {
		mContext = context;
	}

	/**
	 * Loads the asset at most once. If it can't be read, the empty Properties is kept, so every
	 * key then gives null and the asset is not tried again.
	 */
	public String getConfigValue(String key) {
		if (mSettings == null) {
			mSettings = new Properties();
			try {
				InputStream is = mContext.getAssets().open(SETTINGS_FILE);
				mSettings.load(is);
				is.close();
			} catch (IOException e) {
				Log.v("ggd", "cannot read " + SETTINGS_FILE + ": " + e);
			}
		}
		return mSettings.getProperty(key);
	}

	/**
	 * The address of an image on the image server, e.g. "news1.png" gives
	 * "<imageServerURL>news1.png".
	 */
	public URL urlForImage(String filename) throws MalformedURLException {
		// No separator is added, so imageServerURL must end in "/". Without that key the text
		// becomes "nullnews1.png", which has no protocol and throws MalformedURLException.
		return new URL(getConfigValue("imageServerURL") + filename);
	}

	/**
	 * True only the first time it is asked for a name, e.g. "Country".
	 */
	public boolean shouldGiveWarning(String which) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String key = "warning" + which;
		if (prefs.getBoolean(key, false)) {
			return false;
		}
		// commit writes before returning, so any later call gives false for this name, also from
		// another GGDData.
		prefs.edit().putBoolean(key, true).commit();
		return true;
	}
}
