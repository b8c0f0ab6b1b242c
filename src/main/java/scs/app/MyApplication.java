/*
 * Owns one Baidu LocationClient for the whole app and keeps the latest fix in a shared Position
 * object. onCreate initialises the map SDK, creates the client and registers the listener, and
 * starts the client at once when Config says so. Each fix updates Position and is forwarded to
 * every registered OnReceiveLocationCallback. Activities add and remove these callbacks
 * themselves.
 */
package scs.app;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

import java.util.concurrent.CopyOnWriteArraySet;

import scs.app.config.Config;

public class MyApplication extends Application {
	/**
	 * 本类是对LocationClient的封装类 提供给其他组件一系统的接口
	 */
	private LocationClient locationClient;

	private Position position = new Position();

	/**
	 * A copy-on-write set ignores a callback added twice. It also lets a callback remove itself
	 * while the listener is iterating, since the loop walks a snapshot.
	 */
	private CopyOnWriteArraySet<OnReceiveLocationCallback> callbacks = new CopyOnWriteArraySet<OnReceiveLocationCallback>();

	/**
	 * Valid only after onCreate has created the client; before that, locationClient is null.
	 */
	public boolean isLCStarted() {
		return locationClient.isStarted();
	}

	public LocationClient getLocationClient() {
		return locationClient;
	}

	public void startLC() {
		// Options are read from Config only when the client is not running, so a change to Config
		// takes effect on the next start after stopLC.
		if (!locationClient.isStarted()) {
			_initLocationOption();
			locationClient.start();
		}
	}

	public void stopLC() {
		if (locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	public void addOnReceiveLocationCallback(OnReceiveLocationCallback callback) {
		callbacks.add(callback);
	}

	public void removeOnReceiveLocationCallback(OnReceiveLocationCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Returns the live object the listener writes into, so readers see later updates.
	 */
	public Position getMyPosition() {
		return position;
	}

	@Override
	public void onCreate() {
		SDKInitializer.initialize(getApplicationContext());// 初始化百度地图的SDK
		/***
		 * 初始化定位sdk
		 */
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new MyLocationListenner());
		if (Config.LOCATION_IS_AUTO_START) {
			startLC();
		}
	}

	public static class Position {
		private float accuracy;
		private float direction;
		private double latitude;
		private double longitude;
		public String cityCode;
		private String city;

		public String getCityCode() {
			return cityCode;
		}

		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public float getAccuracy() {
			return accuracy;
		}

		public float getDirection() {
			return direction;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}

	private void _initLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(Config.LOCATION_IS_OPEN_GPS);
		option.setLocationMode(Config.LOCATION_MODE);
		option.setCoorType(Config.LOCATION_COOR_TYPE);
		option.setScanSpan(Config.LOCATION_SCAN_SPAN);
		option.setIsNeedAddress(Config.LOCATION_IS_NEED_ADDRESS);
		option.setNeedDeviceDirect(Config.LOCATION_IS_NEED_DEVICE_DIRECT);
		locationClient.setLocOption(option);
	}

	/**
	 * 监听函数，收到新位置时更新当前位置并通知所有回调
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			MyApplication.this.position.accuracy = location.getRadius();
			MyApplication.this.position.direction = location.getDirection();
			MyApplication.this.position.latitude = location.getLatitude();
			MyApplication.this.position.longitude = location.getLongitude();
			// A fix without a city keeps the previous city, while cityCode is overwritten on every
			// fix, even with null.
			if (location.getCity() != null) {
				MyApplication.this.position.city = location.getCity();
			}
			MyApplication.this.position.cityCode = location.getCityCode();
			for (OnReceiveLocationCallback lis : callbacks) {
				lis.onReceiveLocation(location);
			}
		}
	}

	public static interface OnReceiveLocationCallback {
		/**
		 * 接收到的位置信息
		 * 
		 * @param location
		 */
		public void onReceiveLocation(BDLocation location);
	}
}
