/*
 * Lets the user fix the position of the place named by the "id" intent extra. onCreate starts
 * GpsService and registers GpsReceiver for its broadcasts of raw GPS latitude and longitude. Each
 * fix is converted to Baidu coordinates through an HTTP GET, and a draggable marker is dropped at
 * the result; on confirmation the activity POSTs both coordinate pairs with the place id. While
 * the activity is resumed, separate application location callbacks feed the map's my-location
 * layer and center the map on the first fix. The service, receiver and map are set up in onCreate
 * and torn down in onDestroy.
 */
package scs.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.net.HttpRequestUtils;
import scs.app.receiver.GpsService;
import scs.app.receiver.UtilTool;
import scs.app.thread.ThreadPool;

public class RelocationActivity extends Activity {

	// 定位相关
	private ImageView requestLocButton; // 定位图标
	private MyApplication application; // 程序调度
	
	// 地图相关
	MapView mMapView; // 地图
	BaiduMap mBaiduMap; // 地图
	
	private BitmapDescriptor mCurrentMarker; // 图标
	private MyLocationConfiguration.LocationMode mCurrentMode; // 定位模式
	/**
	 * Compared with Config.LOCATION_SCAN_SPAN in the locate button handler. A scan span above
	 * this, such as 5000 ms, makes the button reuse the cached position instead of waiting for a
	 * fresh fix.
	 */
	private final int maxTimeout = 3000; // 定位与地图加载的最大时差
	boolean isFirstLoc = true; // 首次定位标志
	
	//个人位置相关
	private Button wdwzButton;
	private Button dtsddButton;
	/**
	 * Holds the latitude despite the x name. It stays empty until a broadcast with both values
	 * non-empty arrives, a broadcast without them resets it to empty, and it is sent as the "x"
	 * parameter.
	 */
	private String gps_x = "";
	/**
	 * Longitude counterpart of gps_x, sent as "y".
	 */
	private String gps_y = "";
	private GpsReceiver gpsReceiver = null;
	private MyApplication.OnReceiveLocationCallback locateCallback; // 定位按钮的一次性回调
	private LatLng latlng; // 坐标点相关
	/**
	 * Parsed in onCreate from the "id" string extra, which must hold a decimal long or
	 * Long.valueOf throws NumberFormatException.
	 */
	private Long placeId;
	private ImageView backToIndexButton; // 返回主页图标

	/**
	 * Baidu-converted latitude (the y of the conversion result), sent as "bx". It stays empty
	 * until a conversion succeeds.
	 */
	private String baidu_x = "";
	/**
	 * Baidu-converted longitude (the result's x), sent as "by".
	 */
	private String baidu_y = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_activity_relocation);
		placeId = Long.valueOf(getIntent().getExtras().getString("id"));
		application = (MyApplication) this.getApplication();
		requestLocButton = (ImageView) this.findViewById(R.id.bStartLocation);
		backToIndexButton = (ImageView) this.findViewById(R.id.backToIndex);
		
		wdwzButton = (Button) this.findViewById(R.id.btn_wdwz);
		dtsddButton = (Button) this.findViewById(R.id.btn_dtsdd);
		
		// All three buttons stay disabled until GpsReceiver gets a broadcast with both coordinates
		// non-empty. The Baidu pair may still be empty at that point if the conversion request has
		// not returned.
		requestLocButton.setEnabled(false);
		wdwzButton.setEnabled(false);
		dtsddButton.setEnabled(false);
		
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL; //设置定位模式为普通模式
		
		// Stopped again in onDestroy; its broadcasts drive the button state and the marker.
		Intent it = new Intent(this.getApplicationContext(), GpsService.class);
		this.startService(it);
		
		gpsReceiver = new GpsReceiver();
		IntentFilter filter = new IntentFilter();
		// 通过Action广播
		filter.addAction("scs.app.receiver.GpsService");
		// 注册广播：只接收本应用(GpsService)发出的广播，Android 13 起由系统限定
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Registered on the application context, so onDestroy must unregister from that same
			// context; only intents carrying the action above reach GpsReceiver.
			this.getApplicationContext().registerReceiver(gpsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.getApplicationContext().registerReceiver(gpsReceiver, filter);
		}
		
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.mvMapView);
		mBaiduMap = mMapView.getMap();
		
		MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
		mBaiduMap.setMyLocationConfigeration(config);

		mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
		
		_registerEvent();
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		// Paired with onResume, so map location updates reach this screen only while it is in the
		// foreground.
		application.removeOnReceiveLocationCallback(onReceiveLocationCallback);
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		application.addOnReceiveLocationCallback(onReceiveLocationCallback);
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);

		mMapView.onDestroy();
		mMapView = null;
		
		// 移除离开时仍在等待定位的回调
		application.removeOnReceiveLocationCallback(locateCallback);
		application = null;
		
		System.out.println("+++++++++++++++++++++++++++++++删除广播");
		this.getApplicationContext().unregisterReceiver(gpsReceiver);

		Intent it = new Intent(this.getApplicationContext(), GpsService.class);
		this.stopService(it);

		super.onDestroy();
	}
	
	private void _registerEvent() {

		// 返回
		backToIndexButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RelocationActivity.this.finish();
			}
		});

		// 手动定位请求
		requestLocButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 开启定位
				if (!application.isLCStarted()) {
					application.startLC();
				}

				// Example: a scan span of 5000 ms against maxTimeout 3000 pans the map at once to
				// application.getMyPosition(). With 1000 ms the handler instead waits for the next
				// fix through a one-shot callback.
				if (Config.LOCATION_SCAN_SPAN > maxTimeout) {
					// 直接移动到已知的当前位置
					LatLng ll = new LatLng(application.getMyPosition().getLatitude(),
							application.getMyPosition().getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				} else {
					ThreadPool.post(new Runnable() {
						@Override
						public void run() {
							// 防止频繁点击按钮
							requestLocButton.setEnabled(false);
						}
					});
					
					// Kept in locateCallback so onDestroy can detach it if the screen closes
					// before a fix arrives. After the first location the callback removes itself
					// and re-enables the button.
					application.addOnReceiveLocationCallback(locateCallback = new MyApplication.OnReceiveLocationCallback() {
						@Override
						public void onReceiveLocation(BDLocation location) {
							// 设定到当前位置
							LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
							mBaiduMap.animateMapStatus(u);
							
							application.removeOnReceiveLocationCallback(this);
							
							ThreadPool.post(new Runnable() {
								@Override
								public void run() {
									// 自由点击按钮
									requestLocButton.setEnabled(true);
								}
							});
						}
					});

				}
			}
		});
		
		// 我的位置 
		wdwzButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RelocationActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage("是否保存位置!")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The four coordinate strings are read when "是" is tapped, so the Baidu
						// pair is sent empty if its conversion has not finished.
						HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
								Config.INTF_LOCATION_URL, HttpRequestUtils.HttpRequest.POST) {

							@Override
							public void onSuccess(String resp, int status) {
								try {
									System.out.println("resp:" + resp);
									System.out.println("status:" + status);
									JSONTokener jsonParser = new JSONTokener(resp);
									JSONObject result = (JSONObject) jsonParser.nextValue();
									System.out.println("result:" + result.toString());
									// On success the screen closes; otherwise the server's "msg"
									// text is shown as a toast.
									boolean success = result.getBoolean("success");

									if (success) {
										RelocationActivity.this.finish();
									} else {
										final String msg = result.getString("msg");
										ThreadPool.post(new Runnable() {	
											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
											}
										});
									}
								} catch (Exception e) {
									throw new RuntimeException();
								}
							}
							
							@Override
							public void onFail(String resp, int status) {
								super.onFail(resp, status);
								
								throw new RuntimeException();
							}
							
							@Override
							public void onError(Throwable ex, String resp, int status) {
								super.onError(ex, resp, status);
								
								ThreadPool.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "发生了错误!", Toast.LENGTH_SHORT).show();
									}
								});
							}
						};

						// 需要在 session 中保存登录信息
						request.setUseCookie(true);

						request.addParameter("x", gps_x);
						request.addParameter("y", gps_y);
						request.addParameter("bx", baidu_x);
						request.addParameter("by", baidu_y);
						request.addParameter("id", placeId);

						System.out.println("GPS纬度:" + gps_x + "GPS经度:" + gps_y + 
								"百度纬度:" + baidu_x + "百度经度:" + baidu_y);
						HttpRequestUtils.request(request);
					
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		dtsddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only effect here is the static GpsService.setSuspend call; buttons and
				// stored coordinates are left as they are.
				GpsService.setSuspend();				
			}
		});
		
	}
	
	/**
	 * Added in onResume and removed in onPause. If GPS is off it opens the location settings
	 * screen. Otherwise it feeds the my-location layer from the application's cached position
	 * rather than the callback argument, and centers the map only on the first fix, using the
	 * argument's coordinates.
	 */
	private MyApplication.OnReceiveLocationCallback onReceiveLocationCallback = new MyApplication.OnReceiveLocationCallback() {
        @Override
        public void onReceiveLocation(BDLocation location) {
    		
            LocationManager alm = (LocationManager) getSystemService(LOCATION_SERVICE);
        	
        	if (!UtilTool.isGpsEnabled(alm)) {
        		Toast.makeText(getApplicationContext(), "请开启GPS", Toast.LENGTH_SHORT).show();
        		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        		startActivityForResult(intent, 0);  // 此为设置完成后返回到获取界面
        	} else {
        		
        		MyApplication.Position position = application.getMyPosition();
        		
        		MyLocationData locData = new MyLocationData.Builder()
        			.accuracy(position.getAccuracy())
    	            .direction(position.getDirection())
    	            .latitude(position.getLatitude())
    	            .longitude(position.getLongitude()).build();
    		  
        		// 添加定位数据
        		mBaiduMap.setMyLocationData(locData);
        		
        		// 一次性定位
        		application.getLocationClient().getLocOption().setLocationNotify(false);
        		
        		if (isFirstLoc) {
        			isFirstLoc = false;
        			
        			// 设定中心点坐标
        			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        			
        			mBaiduMap.animateMapStatus(u);
        		}
        	}
        }
	};
	
    /**
     * Turns each GpsService broadcast into state. Non-empty "lat" and "lon" extras store the fix,
     * enable the buttons and start the Baidu conversion. Anything else clears all four coordinates
     * and disables only the save button, leaving the other two enabled.
     */
    private class GpsReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  

        	// 东经
        	String lon = intent.getStringExtra("lon");
        	// 北纬
        	String lat = intent.getStringExtra("lat");
        	
        	if (lon != null && !"".equals(lon) && lat != null && !"".equals(lat)) {
        		gps_x = (lat);
            	gps_y = (lon);
            	
            	requestLocButton.setEnabled(true);
            	wdwzButton.setEnabled(true);
            	dtsddButton.setEnabled(true);
            	
        		// The conversion URL puts longitude first: lat "30.5" and lon "114.3" give a
        		// coords segment of "114.3,30.5" between Config.coords and Config.from.
        		System.out.print("gps_x:" + gps_x + "/gps_y:" + gps_y);
        		
        		// gps坐标转百度坐标
        		HttpRequestUtils.request(new HttpRequestUtils.HttpRequest(Config.baidu_url + Config.coords + gps_y.toString() + "," + gps_x.toString() + Config.from + Config.to + Config.ak, HttpRequestUtils.HttpRequest.GET) {
        			
        			@Override
        			public void onSuccess(String resp, int status) {
        				JSONTokener jsonParser = new JSONTokener(resp);  
        				try {
        					JSONObject result = (JSONObject) jsonParser.nextValue();
        					// Only status "0" with a non-empty result array is used. The first
        					// element's y becomes baidu_x and its x becomes baidu_y, matching the
        					// latitude-first naming of gps_x.
        					if (result.getString("status").equals("0")) {
        						JSONArray array = result.getJSONArray("result");
        						if (array != null && array.length() > 0) {
        							JSONObject obj = array.getJSONObject(0);
        							
        							Double x = obj.getDouble("x");
        							Double y = obj.getDouble("y");
        							
        							// 百度纬度
        							baidu_x = y.toString();
        							// 百度经度
        							baidu_y = x.toString();
        							
        							System.out.println("baidu_x:" + y + "baidu_y:" + x);
        							
        							// Clearing before adding makes each fix replace the previous
        							// marker.
        							mBaiduMap.clear();
        							
        							latlng = new LatLng(y, x);

        			                Log.d(Config.LOG_TAG, new StringBuilder().append(latlng.latitude)
        			                		.append(",").append(latlng.longitude).toString());

        							BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        							OverlayOptions oo = new MarkerOptions().position(latlng).icon(bd).zIndex(9).draggable(true);
        							mBaiduMap.addOverlay(oo);
        						}
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        		});
        	}else{
        			gps_x = "";
        			gps_y = "";
        			
        			baidu_x = "";
        			baidu_y = "";
        			wdwzButton.setEnabled(false);
            		Toast.makeText(getApplicationContext(), "正在定位，请稍等...", Toast.LENGTH_SHORT).show();
            	}
        	}
        }  
}
