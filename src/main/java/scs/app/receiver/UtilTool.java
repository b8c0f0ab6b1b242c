/*
 * Two static helpers: one reports whether the GPS provider is enabled; the other checks whether a
 * package is installed by asking the package manager and treating NameNotFoundException as not
 * installed.
 */
package scs.app.receiver;

import android.content.pm.PackageManager;
import android.location.LocationManager;

public class UtilTool {

	/**
	 * GPS是否开启
	 */
	public static boolean isGpsEnabled(LocationManager locationManager) {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 应用是否已安装(向包管理器查询)
	 */
	public static boolean isInstalled(PackageManager packageManager, String packageName) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
