package scs.app.receiver;

import android.location.LocationManager;

public class UtilTool {

	/**
	 * GPS是否开启
	 */
	public static boolean isGpsEnabled(LocationManager locationManager) {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
