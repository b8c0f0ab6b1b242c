/*
 * Service that listens to the GPS provider while it runs and broadcasts each fix as an Intent with
 * latitude and longitude as string extras. The static suspend flag, set by setSuspend, silences
 * broadcasts until the service is created again. Updates are requested in onCreate and removed in
 * onDestroy.
 */
package scs.app.receiver;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

/**
 * GPS定位服务：运行期间监听GPS，每次定位以广播 "scs.app.receiver.GpsService" 发出，
 * 附带 "lat"(纬度)、"lon"(经度)
 */
public class GpsService extends Service {

	private static final String ACTION = "scs.app.receiver.GpsService";

	// 地图锁定点后不再发送位置
	private static boolean suspend = false;

	private LocationManager locationManager;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (suspend) {
				return;
			}
			Intent intent = new Intent(ACTION);
			// Sent as strings, so receivers must parse them back into numbers.
			intent.putExtra("lat", String.valueOf(location.getLatitude()));
			intent.putExtra("lon", String.valueOf(location.getLongitude()));
			sendBroadcast(intent);
		}
	};

	/**
	 * 锁定当前点，停止发送后续位置
	 */
	public static void setSuspend() {
		// Static, so it affects the running instance and stays set until the next onCreate.
		suspend = true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 重新启动服务时解除锁定
		suspend = false;
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Asks for a fix every 1000 ms with no minimum distance, delivered on the main looper.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000, 0, locationListener, Looper.getMainLooper());
	}

	@Override
	public void onDestroy() {
		// Pairs with the request in onCreate so updates stop with the service.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, not bound; binding returns no interface.
		return null;
	}
}
