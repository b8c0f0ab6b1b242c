/*
 * Shows places returned by a server as markers on a map, together with the user's own position.
 * The user can filter them by a sidebar choice, by a typed name, or with a plain nearby search.
 * Each of the three query methods clears the map before sending, then on success draws one marker
 * per returned place and records it in the markers map. The marker click handler reads that map to
 * fill a single info window view, which is built once in onCreate. Position comes from the shared
 * application object: a callback bound to resume and pause keeps the map's position dot current,
 * and the locate button adds a one-shot callback.
 */
package scs.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.MyApplication.OnReceiveLocationCallback;
import scs.app.MyApplication.Position;
import scs.app.config.Config;
import scs.app.frag.SampleListSidebarForBMFragment;
import scs.app.frag.SampleListSidebarForBMFragment.SampleItemView;
import scs.app.net.HttpRequestUtils;
import scs.app.net.HttpRequestUtils.HttpRequest;
import scs.app.receiver.UtilTool;
import scs.app.thread.ThreadPool;
import scs.app.utils.StringUtils;
import scs.app.utils.VOUtils;
import scs.app.vo.PlaceVO;

/**
 * Activity with a right-side sliding menu whose state lives in fields set up in onCreate. The map,
 * the markers map and the info window views are shared by the request callbacks and by the click
 * listeners registered in _registerEvent.
 */
public class PlaceMapActivity extends SlidingFragmentActivity {
    
    /**
     * Indexed by level minus one in the marker click handler, so level 1 uses index 0 and every
     * level above 4 reuses index 3. Adding an entry here only gives more levels their own icon if
     * that handler's bound of 4 changes too.
     */
    private static final int[] LEVEL_ICON = {R.drawable.level_a, R.drawable.level_b, R.drawable.level_c, R.drawable.level_d};
    
    /**
     * Supplies the stored position sent with every query, the location client and the callback
     * registry. onDestroy sets it to null after removing the one-shot callback.
     */
    private MyApplication application;
    private ImageView requestLocButton;
    private ImageView backToIndexButton;
    private ImageView searchButton;
    private LinearLayout typeLayout;
    private EditText etplace;
    /**
     * Label holding the text of the last sidebar item picked. onCreate sets its first text, and
     * the sidebar listener overwrites it after starting the type query.
     */
    TextView cataTV ;
    private ImageView ivserach;
    /**
     * Map controller taken from mMapView. It holds every marker overlay and the info window, and
     * it is cleared at the start of each query.
     */
    BaiduMap mBaiduMap;
    /**
     * Needs onResume, onPause and onDestroy passed on from the matching activity callbacks, which
     * this class does.
     */
    MapView mMapView;
    
    /**
     * Root of the info window content. It is built once in onCreate and handed to each new
     * InfoWindow, so every marker's window reuses the same child views and only their text, icon
     * and click listeners change.
     */
    private LinearLayout infoWindowLayoutMain;
    private LinearLayout infoWindowLayout;
    private LinearLayout infoWindowLayoutImage;
    /**
     * Holds the last window shown. A new one is made on each marker click, after hideInfoWindow
     * has removed the previous one.
     */
    private InfoWindow mInfoWindow;
    private TextView infoWindowMc;
    private TextView infoWindowDz;
    private ImageView infoWindowLv;
    private ImageView infoWindowDetailIv;
    private ImageView infoWindowNaviIv;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private BitmapDescriptor mCurrentMarker;
    
    /**
     * Compared against Config.LOCATION_SCAN_SPAN when the locate button is tapped. For example, a
     * span of 1000 is not above 3000, so the button takes the branch that waits for a fresh fix.
     */
    private final int maxTimeout = 3000;
    
    /**
     * Sent as the count parameter of all three queries, so each request asks for a page of 10
     * starting at the given start offset.
     */
    private final int MAX_RESULT = 10;
    
    /**
     * Lets the position callback centre the map on the first fix only; later fixes just move the
     * position dot. Nothing sets it back to true, so coming back through onResume does not centre
     * the map again.
     */
    boolean isFirstLoc = true;
    
    /**
     * Links each drawn marker to the place it came from, so the marker click handler can fill the
     * info window. Keys are the Marker objects returned by addOverlay. Each beforeSend clears this
     * map together with the map overlays, so the two stay in step.
     */
    Map<Marker, PlaceVO> markers = new HashMap<Marker, PlaceVO>();
    
    int count = 0;
    
    /**
     * The locate button's one-shot listener, kept so that onDestroy can remove it.
     */
    private OnReceiveLocationCallback locateCallback;
    
    /**
     * Order matters. The content view must be set before findViewById, and the behind view before
     * the sidebar fragment is placed in menu_frame. Every view used by _registerEvent, including
     * the info window children, is created before that call at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu slides in from the right. Offset and shadow come from dimension resources, and
        // a fade degree of 0.35 dims the content while the menu opens.
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setMode(SlidingMenu.RIGHT);
        
        setContentView(R.layout.app_activity_place_search_map);
        cataTV  =  (TextView)findViewById(R.id.cataTV);
        cataTV.setText("所有分类");

        // Supplies the menu_frame container that the sidebar fragment replaces below.
        setBehindContentView(R.layout.app_menu_frame);

        // Final so the click listener can ask it to turn the tapped item's text back into a type
        // id.
        final SampleListSidebarForBMFragment sidebar = new SampleListSidebarForBMFragment();
        sidebar.setOnItemClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sidebar passes its SampleItemView as the clicked view, so the cast and the
				// tv field read the item's label. The type query then starts at offset 0, the same
				// text goes into cataTV, and toggle closes the menu.
				SampleItemView view = (SampleItemView) v;
				int type = sidebar.getTypeByText((String)view.tv.getText());
				_queryBytype(type,0);
				cataTV.setText(view.tv.getText());
				toggle();

			}
		});
        // Places the sidebar as the menu content; commit schedules the transaction instead of
        // running it at once.
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.menu_frame, sidebar)
        .commit();
		
        
        // The cast is needed to reach the location client, the stored position and the callback
        // registry kept on the application.
        application = (MyApplication) getApplication();
        
        requestLocButton = (ImageView) findViewById(R.id.bStartLocation);
        backToIndexButton = (ImageView) findViewById(R.id.backToIndex);
        searchButton = (ImageView) findViewById(R.id.bSearch);
        typeLayout =  (LinearLayout)findViewById(R.id.typeLayout);
        // Tapping the type bar opens or closes the sliding menu that holds the sidebar.
        typeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle();

			}
		});
        
        etplace=(EditText)findViewById(R.id.etplace);
        ivserach = (ImageView)findViewById(R.id.ivserach);
        // Hides the soft keyboard on Enter in the search field. It returns false so the key event
        // still goes on to the view's other handlers.
        etplace.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 if (keyCode == KeyEvent.KEYCODE_ENTER) { 
					InputMethodManager imm=(InputMethodManager)v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
		    		}
				}
				return false;
			}
		});
        // If the field is empty, the prompt is shown as its hint and nothing is searched.
        ivserach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(etplace.getText().toString().equals("")){
					etplace.setHint("请输入机构名称");
					return;
				};
				_queryPlace(etplace.getText().toString(),0);
			}
		});

        

        
        mCurrentMode = LocationMode.NORMAL;

        mMapView = (MapView) findViewById(R.id.mvMapView);
        mBaiduMap = mMapView.getMap();
        // The configuration takes the mode, a true flag and mCurrentMarker. This class never
        // assigns mCurrentMarker, so null is passed; location display is turned on right after.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
        mBaiduMap.setMyLocationEnabled(true);
        
        
        // Starts at zoom level 15. The later newLatLng updates move only the centre, so this zoom
        // stays until the user changes it.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));

        // Screen width in pixels drives the info window sizes below. On a 1080-pixel-wide screen
        // the outer window is 1020 pixels, the text column and button row are 920, and the first
        // button cell is 510.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Outer vertical column of the info window. It holds the text row, a 1-pixel divider and
        // the button row, added in that order further down.
        infoWindowLayoutMain = new LinearLayout(getApplicationContext());
        ViewGroup.LayoutParams lpMain = new ViewGroup.LayoutParams(dm.widthPixels - 60, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoWindowLayoutMain.setLayoutParams(lpMain);
        infoWindowLayoutMain.setOrientation(LinearLayout.VERTICAL);
        infoWindowLayoutMain.setBackgroundResource(R.drawable.daohang);

        // Shared by the text column and both text views, so they are 100 pixels narrower than the
        // outer window, which leaves room beside them for the level icon.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dm.widthPixels - 160, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoWindowLayout = new LinearLayout(getApplicationContext());
        infoWindowLayout.setLayoutParams(lp);
        infoWindowLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Horizontal row that reuses lpMain: text column on the left, level icon column on the
        // right.
        LinearLayout textLayout = new LinearLayout(getApplicationContext());
        textLayout.setLayoutParams(lpMain);
        textLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // Shows the place's getMc() text; it is filled on each marker click.
        infoWindowMc = new TextView(getApplicationContext());
        infoWindowMc.setPadding(10, 5, 10, 5);
        infoWindowMc.setLayoutParams(lp);
        infoWindowMc.setTextSize(15);
        infoWindowLayout.addView(infoWindowMc);
        
        // Shows getDz() after an address prefix; it is also filled on each marker click.
        infoWindowDz = new TextView(getApplicationContext());
        infoWindowDz.setPadding(10, 5, 10, 5);
        infoWindowDz.setLayoutParams(lp);
        infoWindowDz.setTextSize(15);
        infoWindowLayout.addView(infoWindowDz);
        
        textLayout.addView(infoWindowLayout);

        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoWindowLv = new ImageView(getApplicationContext());

        // Wrap-content column that centres the level icon beside the text column.
        infoWindowLayoutImage = new LinearLayout(getApplicationContext());
        infoWindowLayoutImage.setLayoutParams(lp1);
        infoWindowLayoutImage.setOrientation(LinearLayout.VERTICAL);
        infoWindowLayoutImage.setGravity(Gravity.CENTER);
        infoWindowLayoutImage.addView(infoWindowLv);
        
        textLayout.addView(infoWindowLayoutImage);
        
        // Button row, 150 pixels tall and as wide as the text column.
        ViewGroup.LayoutParams btnLP = new ViewGroup.LayoutParams(dm.widthPixels - 160,
                150);
        LinearLayout imageLayout = new LinearLayout(getApplicationContext());
        imageLayout.setLayoutParams(btnLP);
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // The first cell takes half the outer window width. The second cell, with MATCH_PARENT,
        // fills whatever width the row has left.
        ViewGroup.LayoutParams btn1 = new ViewGroup.LayoutParams((dm.widthPixels - 60)/2,
                150);
        LinearLayout btn1C = new LinearLayout(getApplicationContext());
        btn1C.setLayoutParams(btn1);
        btn1C.setGravity(Gravity.CENTER);

        // Detail button. Its click listener is replaced on every marker click, so it always opens
        // the place tapped last.
        infoWindowDetailIv = new ImageView(getApplicationContext());
        infoWindowDetailIv.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
        infoWindowDetailIv.setImageResource(R.drawable.xiangqing);
        infoWindowDetailIv.setPadding(10, 10, 10, 10);
        btn1C.addView(infoWindowDetailIv);
        
        ViewGroup.LayoutParams btn2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                150);
        LinearLayout btn2C = new LinearLayout(getApplicationContext());
        btn2C.setLayoutParams(btn2);
        btn2C.setGravity(Gravity.CENTER);
        
        // Navigation button. Like the detail button, it gets its listener on each marker click.
        infoWindowNaviIv = new ImageView(getApplicationContext());
        infoWindowNaviIv.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
        infoWindowNaviIv.setImageResource(R.drawable.nav);
        infoWindowNaviIv.setPadding(10, 10, 10, 10);
        btn2C.addView(infoWindowNaviIv);
        
        imageLayout.addView(btn1C);
        imageLayout.addView(btn2C);
        
        infoWindowLayoutMain.addView(textLayout);
        
        // One-pixel grey divider between the text row and the buttons.
        ViewGroup.LayoutParams lpSplit = new ViewGroup.LayoutParams(dm.widthPixels - 60, 1);
        View viewSplit2 = new View(getApplicationContext());
        viewSplit2.setLayoutParams(lpSplit);
        viewSplit2.setBackgroundColor(Color.parseColor("#989898"));
        infoWindowLayoutMain.addView(viewSplit2);
        infoWindowLayoutMain.addView(imageLayout);
        
        // Must run last, because the listeners it sets use the buttons, mBaiduMap and the info
        // window views assigned above.
        _registerEvent();
    }

    /**
     * Pausing the map view and removing the position-dot callback here pairs with onResume. The
     * dot is updated only while the activity is in front, and adds and removes stay balanced
     * across pause and resume.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        application.removeOnReceiveLocationCallback(onReceiveLocationCallback);
        super.onPause();
    }
    
    /**
     * Adds the position-dot callback each time the activity comes to the front, matching the
     * removal in onPause.
     */
    @Override
    protected void onResume() {
        mMapView.onResume();
        application.addOnReceiveLocationCallback(onReceiveLocationCallback);
        super.onResume();
    }
    
    /**
     * Tears down in this order: the markers map, the map's location layer, the map view, and then
     * the one-shot locate callback, which still needs application before that reference is
     * dropped.
     */
    @Override
    protected void onDestroy() {
        markers.clear();
        markers = null;

        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;

        application.removeOnReceiveLocationCallback(locateCallback);
        application = null;
        super.onDestroy();
    }
    

    /**
     * Registered in onResume and removed in onPause. Each fix updates the position dot from the
     * application's stored position, which carries accuracy and direction, and the first fix also
     * centres the map.
     */
    private OnReceiveLocationCallback onReceiveLocationCallback = new OnReceiveLocationCallback() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Position myPosition = application.getMyPosition();

            MyLocationData locData = new MyLocationData.Builder().accuracy(myPosition.getAccuracy()).direction(myPosition.getDirection())
                    .latitude(myPosition.getLatitude()).longitude(myPosition.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            application.getLocationClient().getLocOption().setLocationNotify(false);

            
            // The centre comes from the location argument, while the dot above uses the
            // application's stored position.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }
    };
    
    /**
     * Shows msg as a short toast on the application context.
     */
    void onLoadError(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    
    
    /**
     * Asks the server for places of one type, where id is the value the sidebar derives from the
     * item's label, and draws them as markers. The id is appended to the list URL as a path
     * segment: type 3 gives the URL plus "/3". Position and paging go as parameters.
     */
    private void _queryBytype(int id, int start) {
    	   	
    	HttpRequest req = new HttpRequest(Config.INTF_TYPE_PLACE_LIST_URL + "/" + id, Config.INTF_TYPE_PLACE_LIST_METHOD) {
    		
            // Clears the old markers from both the map and the markers map, so this query's
            // results replace the last ones instead of adding to them, and disables the search
            // button.
            @Override
            public void beforeSend() {
                super.beforeSend();
                
                mBaiduMap.clear();
                markers.clear();

                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        searchButton.setEnabled(false);
                    }
                });
            }

            // Turns the search button back on, after calling super so the base class handling is
            // kept.
            @Override
            public void onComplete(String resp, int status) {
                super.onComplete(resp, status);

                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        searchButton.setEnabled(true);
                    }
                });
            }

            // Expects a JSON object with a boolean success and a result array. A missing success
            // or result key throws JSONException, which is caught and only logged. When success is
            // false, "fail" is logged and nothing is drawn.
            @Override
            public void onSuccess(String resp, int status) {
                try {
                    JSONTokener jsonParser = new JSONTokener(resp);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    boolean isSucc = result.getBoolean("success");
                    if (isSucc) {
                        JSONArray array = result.getJSONArray("result");
                        
                        if (array != null) {
                            int len = array.length();
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            LatLng pointCurr = null;
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = array.getJSONObject(i);                                
                                // VOUtils builds the PlaceVO. getBx() is used as latitude and
                                // getBy() as longitude, in the order LatLng takes them.
                                PlaceVO place = VOUtils.jsonToPlace(obj);
                                
                                LatLng ll = new LatLng(place.getBx(), place.getBy());

                                // The icon is picked by the first test that getLx() passes. Most
                                // tests need an exact match, while the contains tests match any
                                // value holding that text. A value that passes none gets the
                                // generic icon_gcoding pin. Order matters only when a value passes
                                // more than one test; then the earlier one wins.
                                BitmapDescriptor bd;
                                if("旅店".equals(place.getLx())){
                                	bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if("美容店".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.lfdqp);
                                }else if("理发店".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.lfdqp);
                                }else if("饭馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.fdqp);
                                }else if("公共浴室".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yuchi);
                                }else if("音乐厅".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yytqp);
                                }else if(place.getLx().contains("商场")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.sdqp);
                                }else if("影剧院".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yjyqp);
                                }else if("宾馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if(place.getLx().contains("游艺厅")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yytqp);
                                }else if("咖啡馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.kftqp);
                                }else if("茶座".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.czqp);
                                }else if("酒吧".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.jbqp);
                                }else if("招待所".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if(place.getLx().contains("游泳场")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.youyong);
                                }else if("舞厅".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if("展览馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("博物馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("美术馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("图书馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("候诊室".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yiwushi);
                                }else if("书店".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.sdqp);
                                }else if(place.getLx().contains("录像厅")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.lxtqp);
                                }else if(place.getLx().contains("候车")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.hzsqp);
                                }else{
                                	bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                                }
                                // Each place gets its own marker at zIndex 9, and the Marker
                                // returned by addOverlay becomes its key in markers.
                                OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(9).draggable(true);
                                
                                Marker marker = (Marker) mBaiduMap.addOverlay(oo);
                                markers.put(marker, place);
                                
                                builder.include(ll);
                                
                                // Remembers the first place so the map can be centred on it after
                                // the loop.
                                if (i == 0) {
                                    pointCurr = ll;
                                }
                            }
                            
                            // With an empty result array no marker is drawn and the map stays
                            // where it was.
                            if(len>0){
	                            builder.build();
	                            
	                            
	                            if (pointCurr != null) {
	                                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pointCurr);
	                                mBaiduMap.animateMapStatus(u);
	                            }
                            }
                        }
                    } else {
                        Log.e(Config.LOG_TAG, "fail");
                    }
                } catch (JSONException e) {
                    Log.e(Config.LOG_TAG, "json exception", e);
                }
            }

            // Request failures are only logged; the user sees no message.
            @Override
            public void onError(Throwable ex, String resp, int status) {
                Log.e(Config.LOG_TAG, "error", ex);
            }
        };
        
        // zbx carries the stored latitude and zby the longitude. Range 1 matches _query and is
        // narrower than the 10 used by _queryPlace.
        req.addParameter("zbx", application.getMyPosition().getLatitude());
        req.addParameter("zby", application.getMyPosition().getLongitude());
        req.addParameter("range", 1);
        req.addParameter("start", start);
        req.addParameter("count", MAX_RESULT);
        HttpRequestUtils.request(req);
        
    }
    
    /**
     * Searches places by the text typed in etplace. The text is appended to the name-search URL as
     * a path segment: "abc" gives the URL plus "/abc". The response is handled as in _queryBytype:
     * clear the map, draw one marker per result and centre on the first.
     */
    private void _queryPlace(String placeValue, int start) {
    	
    	
    	System.out.println("+++++++++++++++++:"+Config.ENTER_INTF_TYPE_PLACE_LIST_URL + "/" + placeValue);
    	HttpRequest req = new HttpRequest(Config.ENTER_INTF_TYPE_PLACE_LIST_URL + "/" + placeValue, Config.ENTER_INTF_TYPE_PLACE_LIST_METHOD) {
    		
            // Same clearing of map and markers and same disabling of the search button as in
            // _queryBytype.
            @Override
            public void beforeSend() {
                super.beforeSend();
                
                mBaiduMap.clear();
                markers.clear();

                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        searchButton.setEnabled(false);
                    }
                });
            }

            @Override
            public void onComplete(String resp, int status) {
                super.onComplete(resp, status);

                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        searchButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onSuccess(String resp, int status) {
                // Same response shape and error handling as _queryBytype: a success flag and a
                // result array.
                try {
                    JSONTokener jsonParser = new JSONTokener(resp);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    boolean isSucc = result.getBoolean("success");
                    if (isSucc) {
                        JSONArray array = result.getJSONArray("result");
                        
                        if (array != null) {
                            int len = array.length();
                            System.out.println("+++++++++++++++++++++++len:"+len);
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            LatLng pointCurr = null;
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = array.getJSONObject(i);                                
                                PlaceVO place = VOUtils.jsonToPlace(obj);
                                

                                LatLng ll = new LatLng(place.getBx(), place.getBy());

                                // The exact tests come in a different order than in _queryBytype,
                                // but the moved tests compare distinct strings that cannot also
                                // pass a contains test they moved past. Every value therefore gets
                                // the same icon in both methods.
                                BitmapDescriptor bd;
                                if("旅店".equals(place.getLx())){
                                	bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if("美容店".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.lfdqp);
                                }else if("理发店".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.lfdqp);
                                }else if("饭馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.fdqp);
                                }else if("公共浴室".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yuchi);
                                }else if("音乐厅".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yytqp);
                                }else if(place.getLx().contains("商场")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.sdqp);
                                }else if("影剧院".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yjyqp);
                                }else if("宾馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if(place.getLx().contains("游艺厅")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yytqp);
                                }else if("咖啡馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.kftqp);
                                }else if("茶座".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.czqp);
                                }else if("展览馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("博物馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("美术馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("图书馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("酒吧".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.jbqp);
                                }else if("招待所".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if(place.getLx().contains("游泳场")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.youyong);
                                }else if("舞厅".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if("候诊室".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yiwushi);
                                }else if("书店".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.sdqp);
                                }else if(place.getLx().contains("录像厅")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.lxtqp);
                                }else if(place.getLx().contains("候车")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.hzsqp);
                                }else{
                                	bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                                }
                                OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(9).draggable(true);
                                
                                Marker marker = (Marker) mBaiduMap.addOverlay(oo);
                                markers.put(marker, place);
                                
                                
                                
                                builder.include(ll);
                                
                                if (i == 0) {
                                    pointCurr = ll;
                                }
                            }
                            
                            if(len>0){
	                            builder.build();
	                            
	                            
	                            if (pointCurr != null) {
	                                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pointCurr);
	                                mBaiduMap.animateMapStatus(u);
	                            }
                            }
                        }
                    } else {
                        Log.e(Config.LOG_TAG, "fail");
                    }
                } catch (JSONException e) {
                    Log.e(Config.LOG_TAG, "json exception", e);
                }
            }

            @Override
            public void onError(Throwable ex, String resp, int status) {
                Log.e(Config.LOG_TAG, "error", ex);
            }
        };
        
        req.addParameter("zbx", application.getMyPosition().getLatitude());
        req.addParameter("zby", application.getMyPosition().getLongitude());
        // Name search sends range 10, wider than the 1 sent by the type and plain queries.
        req.addParameter("range", 10);
        req.addParameter("start", start);
        req.addParameter("count", MAX_RESULT);
        HttpRequestUtils.request(req);
        
    }
    
    /**
     * Plain nearby search started by the search button. There is no type or name in the URL, only
     * position, range 1 and paging. There is no separate empty-array check: with no results
     * pointCurr stays null, so the map does not move.
     */
    private void _query(int start) {
    	   	
    	HttpRequest req = new HttpRequest(Config.INTF_PLACE_LIST_URL, Config.INTF_PLACE_LIST_METHOD) {
    		
            @Override
            public void beforeSend() {
                super.beforeSend();
                
                mBaiduMap.clear();
                markers.clear();

                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        searchButton.setEnabled(false);
                    }
                });
            }

            @Override
            public void onComplete(String resp, int status) {
                super.onComplete(resp, status);

                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        searchButton.setEnabled(true);
                    }
                });
            }

            // Same success flag and result array handling as the other two queries.
            @Override
            public void onSuccess(String resp, int status) {
                try {
                    JSONTokener jsonParser = new JSONTokener(resp);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    boolean isSucc = result.getBoolean("success");
                    if (isSucc) {
                        JSONArray array = result.getJSONArray("result");
                        
                        if (array != null) {
                            int len = array.length();
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            LatLng pointCurr = null;
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = array.getJSONObject(i);                                
                                PlaceVO place = VOUtils.jsonToPlace(obj);
                                
                                LatLng ll = new LatLng(place.getBx(), place.getBy());

                                BitmapDescriptor bd;
                                // Same first-match icon rules as the other two queries, with the
                                // exact tests in yet another order that gives each value the same
                                // icon.
                                if("旅店".equals(place.getLx())){
                                	bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if("美容店".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.lfdqp);
                                }else if("理发店".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.lfdqp);
                                }else if("饭馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.fdqp);
                                }else if("公共浴室".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yuchi);
                                }else if("音乐厅".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yytqp);
                                }else if(place.getLx().contains("商场")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.sdqp);
                                }else if("影剧院".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yjyqp);
                                }else if("宾馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if(place.getLx().contains("游艺厅")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yytqp);
                                }else if("咖啡馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.kftqp);
                                }else if("展览馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("博物馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("美术馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("图书馆".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zlgqp);
                                }else if("茶座".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.czqp);
                                }else if("酒吧".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.jbqp);
                                }else if("招待所".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if(place.getLx().contains("游泳场")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.youyong);
                                }else if("舞厅".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zhusu);
                                }else if("候诊室".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yiwushi);
                                }else if("书店".equals(place.getLx())){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.sdqp);
                                }else if(place.getLx().contains("录像厅")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.lxtqp);
                                }else if(place.getLx().contains("候车")){
                                    bd = BitmapDescriptorFactory.fromResource(R.drawable.hzsqp);
                                }else{
                                	bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                                }
                                OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(9).draggable(true);
                                
                                Marker marker = (Marker) mBaiduMap.addOverlay(oo);
                                markers.put(marker, place);
                                
                                builder.include(ll);
                                
                                if (i == 0) {
                                    pointCurr = ll;
                                }
                            }
                            builder.build();
                            
                            
                            if (pointCurr != null) {
                                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pointCurr);
                                mBaiduMap.animateMapStatus(u);
                            }
                        }
                    } else {
                        Log.e(Config.LOG_TAG, "fail");
                    }
                } catch (JSONException e) {
                    Log.e(Config.LOG_TAG, "json exception", e);
                }
            }

            @Override
            public void onError(Throwable ex, String resp, int status) {
                Log.e(Config.LOG_TAG, "error", ex);
            }
        };
        
        // Same position and paging parameters as _queryBytype, with range 1.
        req.addParameter("zbx", application.getMyPosition().getLatitude());
        req.addParameter("zby", application.getMyPosition().getLongitude());
        req.addParameter("range", 1);
        req.addParameter("start", start);
        req.addParameter("count", MAX_RESULT);
        HttpRequestUtils.request(req);
        
    }
    /**
     * Wires all button, marker and map listeners. It is called once, at the end of onCreate.
     */
    private void _registerEvent() {
        // The back button just finishes the activity; cleanup happens in onDestroy.
        backToIndexButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Starts the plain nearby query at offset 0. beforeSend disables this button until
        // onComplete enables it again, so taps during a request do nothing.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                _query(0);
                
            }
        });
        
        // Starts the location client if it reports not started. It then either jumps to the stored
        // position or waits for the next fix, depending on the scan span.
        requestLocButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!application.isLCStarted()) {
                    application.startLC();
                }
                
                // With a long scan interval, jump to the last known position instead of waiting for a new fix
                if (Config.LOCATION_SCAN_SPAN > maxTimeout) {
                    LatLng ll = new LatLng(application.getMyPosition().getLatitude(), application.getMyPosition().getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                } else {
                    ThreadPool.post(new Runnable() {
                        @Override
                        public void run() {
                            requestLocButton.setEnabled(false);
                        }
                    });
                    
                    // One-shot listener. It centres on the next fix, removes itself, and enables
                    // the locate button again. While it waits, the button stays disabled, so
                    // repeated taps do not stack listeners; onDestroy removes one still waiting.
                    application.addOnReceiveLocationCallback(locateCallback = new OnReceiveLocationCallback() {
                        @Override
                        public void onReceiveLocation(BDLocation location) {
                            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                            mBaiduMap.animateMapStatus(u);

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
   
        // Shows the info window for a tapped marker that came from one of the queries.
        mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                
                // Any open window is hidden first, so only one is visible at a time.
                mBaiduMap.hideInfoWindow();
                
                // A marker with no entry in markers gets no window; the click is still reported as
                // handled below.
                final PlaceVO p = markers.get(marker);
                
                if (p != null) {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(p.getBx(), p.getBy()));
                    mBaiduMap.animateMapStatus(u);
                    
                    // These set the shared views that the InfoWindow below shows: the name in dark
                    // grey, and the address with its prefix.
                    infoWindowMc.setText(p.getMc());
                    infoWindowMc.setTextColor(Color.parseColor("#464646"));
                    infoWindowDz.setText("地址："+p.getDz());
                    // The level is parsed from a string. Levels 1 to 4 pick their own icon and
                    // higher levels share LEVEL_ICON[3]. A level below 1, or one that is not a
                    // number, shows no icon.
                    int dj = StringUtils.toInt(p.getDj(), 0);
                    if (dj < 1) {
                        infoWindowLv.setImageDrawable(null);
                    } else if (dj <= 4) {
                        infoWindowLv.setImageResource(LEVEL_ICON[dj - 1]);
                    } else {
                        infoWindowLv.setImageResource(LEVEL_ICON[3]);
                    }
                    // A new InfoWindow wraps the shared layout at the marker's position, with -47
                    // passed as its last argument.
                    mInfoWindow = new InfoWindow(infoWindowLayoutMain, marker.getPosition(), -47);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    
                    // Both listeners are replaced on each click, so the buttons act on p, the
                    // place of the marker clicked last.
                    infoWindowDetailIv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PlaceMapActivity.this, PlaceViewActivity.class);
                            Bundle bundle = new Bundle();  
                            // PlaceViewActivity receives the place id as a string under the key
                            // "id".
                            bundle.putString("id", p.getId().toString());                                                                           
                            intent.putExtras(bundle);  
                            PlaceMapActivity.this.startActivity(intent);
                        }
                    });
                    infoWindowNaviIv.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            try {
                                // Builds an intent: URI for the external map app. The origin is
                                // the stored position with a fixed label, and the destination is
                                // the place's address, URI-encoded so spaces and symbols survive.
                                // The mode is driving. Intent.getIntent parses the string and
                                // throws URISyntaxException if it is malformed.
                                Intent intent = Intent.getIntent("intent://map/direction?" + 
                                        "origin=latlng:" +
                                            application.getMyPosition().getLatitude() + "," + application.getMyPosition().getLongitude() + 
                                            "|name:当前位置" + 
                                        "&destination=" + Uri.encode(p.getDz()) +
                                        "&mode=driving" +
                                        "&src=examplevendor|scs-app" + 
                                        "#Intent;" + 
                                        "scheme=bdapp;" + 
                                        "package=com.baidu.BaiduMap;" + 
                                        "end");
                                
                                // Launches only if UtilTool reports the map app package as
                                // installed; otherwise a toast asks the user to install it.
                                if (UtilTool.isInstalled(getPackageManager(), "com.baidu.BaiduMap")) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(PlaceMapActivity.this, "请安装百度导航", Toast.LENGTH_SHORT).show();
                                }
                                
                            } catch (URISyntaxException e) {
                                // A parse failure only prints the stack trace, and nothing is
                                // launched.
                                e.printStackTrace();
                            }
                        }
                    });
                }
                
                // Returning true marks every marker click as handled, including those with no
                // place.
                return true;
            }
        });
        
        // A tap on empty map closes the info window. POI taps return false and do nothing here.
        mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
            
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }
            
            @Override
            public void onMapClick(LatLng arg0) {
                mBaiduMap.hideInfoWindow();
            }
        });
        
    }
    
}
