package com.velvira.ggdopreis.utils;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Passes location updates from the enabled providers (GPS, network) to a listener.
 */
public class LocationUtils {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	// kept from startInformingObject, so stopInformingObject needs no context
	private static LocationManager locationManager = null;

	private static LocationManager getLocationManager(Context context) {
		// The application context keeps the static manager from holding on to an activity.
		return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static boolean isSomeLocationProviderEnabled(Context context) {
		LocationManager lm = getLocationManager(context);
		for (String provider : PROVIDERS) {
			if (lm.isProviderEnabled(provider)) {
				return true;
			}
		}
		return false;
	}

	public static void startInformingObject(Context context, LocationListener listener) {
		// Kept in a static field. A second start replaces it, and stop then only uses the latest
		// one.
		locationManager = getLocationManager(context);
		for (String provider : PROVIDERS) {
			// Disabled providers are skipped. With none enabled the listener gets no updates and
			// no error.
			if (locationManager.isProviderEnabled(provider)) {
				// 0 ms and 0 m ask for every fix, however close to the last.
				locationManager.requestLocationUpdates(provider, 0, 0, listener);
			}
		}
	}

	/**
	 * Harmless when the listener was never started.
	 */
	public static void stopInformingObject(LocationListener listener) {
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
	}
}
