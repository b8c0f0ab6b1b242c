/*
 * Displays a single place on a Baidu map. The coordinates and name arrive as Intent extras, a
 * marker is placed there, and the map is centred on it at zoom 15. The locate button starts the
 * application's shared location client if needed. It then moves the map to the device position,
 * either from the stored fix or by waiting for the next fix through a one-shot callback registered
 * with MyApplication. The map view receives the pause, resume and destroy lifecycle calls, and any
 * pending callback is removed on destroy.
 */
package scs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import scs.app.config.Config;
import scs.app.thread.ThreadPool;

public class LocationMapActivity extends Activity {

	private ImageView backToIndexButton;

	// 地图相关
	MapView mMapView;
	BaiduMap mBaiduMap;

	// 定位相关
	private BitmapDescriptor mCurrentMarker;
	// UI相关
	private ImageView requestLocButton;
	private MyLocationConfiguration.LocationMode mCurrentMode;

	// 监听相关
	private final int maxTimeout = 3000;
	private MyApplication application;
	private MyApplication.OnReceiveLocationCallback locateCallback; // 定位按钮的一次性回调

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_location_map);

		Intent it = getIntent();
		// locationX is later passed as the latitude and locationY as the longitude, since LatLng
		// takes latitude first.
		double x = it.getExtras().getDouble("locationX");
		double y = it.getExtras().getDouble("locationY");
		String title = it.getExtras().getString("name");
		((TextView) findViewById(R.id.title)).setText(title);

		application = (MyApplication) this.getApplication();

		// 初始化定位相关
		requestLocButton = (ImageView) findViewById(R.id.bStartLocation);
		backToIndexButton = (ImageView) findViewById(R.id.backToIndex);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.mvMapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 设置地图缩放等级
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15.0f).build()));

		// 定义Maker坐标点
		LatLng ll = new LatLng(x, y);
		// 构建Marker图标
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(9).draggable(true);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(oo);

		// A bounds built from one point has that point as its centre, so this recentres the map on
		// the marker without changing the zoom set above.
		LatLngBounds bounds = new LatLngBounds.Builder().include(ll).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
		mBaiduMap.setMapStatus(u);
		_registerEvent();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * locateCallback is still null if the button never took the waiting branch; removing null from
	 * the set then finds nothing.
	 */
	@Override
	protected void onDestroy() {
		// 移除离开时仍在等待定位的回调
		application.removeOnReceiveLocationCallback(locateCallback);
		mMapView.onDestroy();
		super.onDestroy();
	}

	private void _registerEvent() {

		backToIndexButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		requestLocButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果没有启动定位，就启动
				if (!application.isLCStarted()) {
					application.startLC();
				}
				// 判断扫描时间，判断是否需要在事件发生时修改按钮状态
				if (Config.LOCATION_SCAN_SPAN > maxTimeout) {
					// This branch runs when Config.LOCATION_SCAN_SPAN exceeds maxTimeout. With
					// 5000 against 3000, the map jumps to the stored position at once. With 1000,
					// the else branch runs instead and disables the button until the next fix
					// arrives.
					LatLng ll = new LatLng(application.getMyPosition().getLatitude(), application.getMyPosition()
							.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				} else {
					// 收到定位结果前禁用定位按钮
					ThreadPool.post(new Runnable() {
						@Override
						public void run() {
							requestLocButton.setEnabled(false);
						}
					});
					
					application.addOnReceiveLocationCallback(locateCallback = new MyApplication.OnReceiveLocationCallback() {
						@Override
						public void onReceiveLocation(BDLocation loc) {
							LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
							mBaiduMap.animateMapStatus(u);
							// The callback removes itself after its first fix, so each press moves
							// the map once. The copy-on-write set allows this removal inside the
							// listener's loop.
							application.removeOnReceiveLocationCallback(this);
							ThreadPool.post(new Runnable() {
								@Override
								public void run() {
									requestLocButton.setEnabled(true);
								}
							});
						}
					});
				}
			}
		});

	}

}
