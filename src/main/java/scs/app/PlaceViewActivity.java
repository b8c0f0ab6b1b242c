/*
 * Shows the details of one place, chosen by the "id" extra of the launching intent. onCreate
 * starts two HTTP loads. _loadData fills the place fields, the level icon and a navigation tap,
 * and starts a WebService thread whose reply reaches resultView through mHandler. _loadPJ fills
 * the praise and bad-review counts. The login state picks which tool group is visible. The buttons
 * open other screens with the same id. The two screens started for a result trigger both loads
 * again when they return.
 */
package scs.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URISyntaxException;

import javolution.util.FastMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.net.HttpRequestUtils;
import scs.app.receiver.UtilTool;
import scs.app.thread.ThreadPool;
import scs.app.utils.StringUtils;
import scs.app.utils.VOUtils;
import scs.app.vo.CommentNumVO;
import scs.app.vo.PlaceVO;

import webservice.WebService;

public class PlaceViewActivity extends Activity {

	private ImageView backToIndexButton;
	private TextView resultView;
	private Button btnDw, btnJc, btnTs;
	private ImageView iv_qjqk;
	private TextView vi_qjqknone;
	/**
	 * Set once in onCreate; every button and both reloads reuse it.
	 */
	private String id;

	/**
	 * LEVEL and LEVEL_ICON are read with the same index, so both must keep three entries in the
	 * same order.
	 */
	private static final String[] LEVEL = { "A级", "B级", "C级" };
	private static final int[] LEVEL_ICON = { R.drawable.level_a,
			R.drawable.level_b, R.drawable.level_c };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_place_view);
		backToIndexButton = (ImageView) findViewById(R.id.backToIndex);

		// The launching intent must carry extras with an "id" string; with no extras, getExtras()
		// returns null and this line throws.
		id = getIntent().getExtras().getString("id");
		_loadData(id);
		_loadPJ(id);
		// When logged in, admin_tools is shown and user_tools is hidden; otherwise the reverse.
		if (Config.isLogined()) {
			findViewById(R.id.user_tools).setVisibility(View.GONE);
			findViewById(R.id.admin_tools).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.user_tools).setVisibility(View.VISIBLE);
			findViewById(R.id.admin_tools).setVisibility(View.GONE);
		}

		resultView = (TextView) findViewById(R.id.tvPlaceViewJd);

		btnDw = (Button) findViewById(R.id.btn_cdw);
		btnJc = (Button) findViewById(R.id.btn_jc);
		btnTs = (Button) findViewById(R.id.btn_ts);

		backToIndexButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnDw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent it = new Intent(getApplicationContext(),
						RelocationActivity.class);
				Bundle _extra = new Bundle();
				_extra.putString("id", id);
				it.putExtras(_extra);
				// Request codes 0 and 1 are not checked in onActivityResult; any return from
				// either screen reloads the page.
				startActivityForResult(it, 0);

			}

		});

		btnJc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent it = new Intent(getApplicationContext(),
						SuperviseActivity.class);
				Bundle _extra = new Bundle();
				_extra.putString("id", id);
				it.putExtras(_extra);
				startActivityForResult(it, 1);

			}

		});

		btnTs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent it = new Intent(getApplicationContext(),
						ComplaintActivity.class);
				Bundle _extra = new Bundle();
				_extra.putString("id", id);
				it.putExtras(_extra);
				// Started without a result, so coming back from ComplaintActivity does not reload
				// the data.
				startActivity(it);

			}

		});

		iv_qjqk = (ImageView) findViewById(R.id.iv_qjqk);
		iv_qjqk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getApplicationContext(),
						CommentActivity.class);
				Bundle _extra = new Bundle();
				_extra.putString("id", id);
				it.putExtras(_extra);
				startActivity(it);
			}

		});

		vi_qjqknone = (TextView) findViewById(R.id.vi_qjqknone);

	}

	/**
	 * The request URL is INTF_PLACE_ITEM_URL with the id appended. A reply whose success flag is
	 * false changes nothing on screen.
	 */
	private void _loadData(String id) {
		HttpRequestUtils.HttpRequest _request = new HttpRequestUtils.HttpRequest(
				Config.INTF_PLACE_ITEM_URL + id,
				Config.INTF_PLACE_ITEM_METHOD) {
			@Override
			public void onSuccess(String resp, int status) {

				JSONTokener jsonParser = new JSONTokener(resp);
				try {
					JSONObject result = (JSONObject) jsonParser.nextValue();
					// 代表是一个object
					boolean isSucc = result.getBoolean("success");
					if (isSucc) {
						final JSONObject obj = result.getJSONObject("result");

						System.out.println("请求数据:" + obj.toString());

						final PlaceVO place = VOUtils.jsonToPlace(obj);

						// 获取监督结果
						WebService web = new WebService();
						FastMap<String, String> map = new FastMap<String, String>();
						map.put("compNo", place.getBh());
						System.out.println("compNo=" + place.getBh());
						web.setMap(map);
						web.setMyHandler(mHandler);
						final Thread tt = new Thread(web);

						// All view updates for the loaded place run in one Runnable handed to
						// ThreadPool.post.
						ThreadPool.post(new Runnable() {
							@Override
							public void run() {

								_setValue((TextView) findViewById(R.id.title),
										place.getMc());
								_setValue((TextView) findViewById(R.id.tvPlaceViewMc),
										place.getMc());
								_setValue((TextView) findViewById(R.id.tvPlaceViewDz),
										place.getDz());
								_setValue((TextView) findViewById(R.id.tvPlaceViewLx),
										place.getLx());
								_setValue((TextView) findViewById(R.id.tvPlaceViewDh),
										place.getLxfs());

								// Level values 1 to 3 map to indexes 0 to 2 of LEVEL and
								// LEVEL_ICON. For example, "2" gives B. Any other number, or a
								// value that is not a number, hides the icon.
								if (StringUtils.isNotNullVal(place.getDj())) {

									int djInd = StringUtils.toInt(place.getDj(), 0) - 1;
									if (djInd >= 0 && djInd < 3) {
										_setValue(
												(TextView) findViewById(R.id.tvPlaceViewDj),
												LEVEL[djInd]);
										((ImageView) findViewById(R.id.iv_dj))
												.setImageResource(LEVEL_ICON[djInd]);
									} else {
										findViewById(R.id.iv_dj).setVisibility(
												View.GONE);
									}

								} else {
									findViewById(R.id.iv_dj).setVisibility(
											View.GONE);
								}

								_setValue(
										(TextView) findViewById(R.id.tvPlaceViewzrdw),
										place.getZrjdjg());
								_setValue(
										(TextView) findViewById(R.id.tvPlaceViewXkzSj),
										place.getXkzh());
								_setValue(
										(TextView) findViewById(R.id.tvPlaceViewXkzXm),
										place.getXkzyxq());
								// The placeholder is set before tt.start(), so the WebService
								// reply delivered through mHandler always lands after it and
								// replaces it.
								_setValue(resultView, "正在获取...");
								tt.start();
								_setValue(
										(TextView) findViewById(R.id.tvPlaceViewJc),
										"  第三方提供");
								_setValue(
										(TextView) findViewById(R.id.tvPlaceViewJdy),
										place.getJdy());
								_setValue(
										(TextView) findViewById(R.id.tvPlaceViewTj),
										place.getTjsl());
								_setValue(
										(TextView) findViewById(R.id.tvPlaceViewPx),
										place.getPxsl());

								// The coordinates are boxed Doubles; if either one is null, the
								// navigation icon iv_dz is hidden and gets no listener.
								Double x = place.getBx();
								Double y = place.getBy();
								System.out.println("X:" + x + "---Y:" + y);
								if (x == null || y == null) {
									findViewById(R.id.iv_dz)
											.setVisibility(View.GONE);
								} else {
								findViewById(R.id.iv_dz)
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												Intent intent;
												try {

													// Intent.getIntent parses an intent URI. The origin
													// is the current position from MyApplication, read
													// at tap time. The destination is the place address,
													// URI-encoded so spaces and separators in it cannot
													// break the query.
													intent = Intent
															.getIntent("intent://map/direction?origin=latlng:"
																	+ ((MyApplication) getApplication())
																			.getMyPosition()
																			.getLatitude()
																	+ ","
																	+ ((MyApplication) getApplication())
																			.getMyPosition()
																			.getLongitude()
																	+ "|name:当前位置&destination="
																	+ Uri.encode(place.getDz())
																	+ "&mode=driving&src=pincheng|scs-app#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
													// This asks the package manager whether the map
													// app is installed.
													if (UtilTool.isInstalled(getPackageManager(), "com.baidu.BaiduMap")) {
														startActivity(intent);
													} else {
														Toast.makeText(
																PlaceViewActivity.this,
																"请安装百度导航",
																Toast.LENGTH_SHORT)
																.show();
													}

												} catch (URISyntaxException e) {
													// A URI that fails to parse only prints the trace;
													// nothing is started and no toast is shown.
													e.printStackTrace();
												}

											}
										});
								}

							}
						});
					}
				} catch (JSONException e) {
					// A reply that is not a JSON object, or lacks success or result, leaves every
					// view as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, String resp, int status) {
				// Transport errors are only logged; the user sees no message and the fields keep
				// their layout defaults.
				Log.e(Config.LOG_TAG, "" + status, ex);
			}
		};

		HttpRequestUtils.request(_request);
	}

	/**
	 * Created with the activity, so it belongs to the thread that builds the activity. It turns
	 * the WebService message's obj into text for resultView, using an empty string for values that
	 * fail isNotNullVal.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			try {
				System.out.println("结果数据=" + str);
				resultView.setText(StringUtils.isNotNullVal(str) ? str : "");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Fetches the praise and bad-review counts from INTF_PB_LIST_URL with the id appended. It
	 * toasts when success is false and only prints the trace on a parse error.
	 */
	private void _loadPJ(String id) {
		HttpRequestUtils.HttpRequest _request = new HttpRequestUtils.HttpRequest(
				Config.INTF_PB_LIST_URL
						+ id, Config.INTF_PB_METHOD) {
			@Override
			public void onSuccess(String resp, int status) {

				JSONTokener jsonParser = new JSONTokener(resp);

				try {
					JSONObject result = (JSONObject) jsonParser.nextValue();
					// 代表是一个object
					boolean isSucc = result.getBoolean("success");
					if (isSucc) {
						final JSONObject obj = result.getJSONObject("result");
						System.out.println("请求数据:" + obj.toString());
						final CommentNumVO vo = VOUtils.jsonToCommentNumVO(obj);
						// The HTTP callback runs on a pool thread, so the view is set on the UI thread.
						ThreadPool.post(new Runnable() {
							@Override
							public void run() {
								vi_qjqknone.setText("卫生质量:好评" + vo.getPraiseNum()
										+ "个;差评" + vo.getBadNum() + "个");
							}
						});
					} else {

						ThreadPool.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PlaceViewActivity.this, "评价数量读取失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, String resp, int status) {
				Log.e(Config.LOG_TAG, "" + status, ex);
			}
		};

		HttpRequestUtils.request(_request);
	}

	/**
	 * Both loads run again however the child screen finished, whatever requestCode and resultCode
	 * it returned.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		_loadData(id);
		_loadPJ(id);

	}

	/**
	 * Values that fail StringUtils.isNotNullVal are shown as empty text instead.
	 */
	private void _setValue(TextView v, String s) {
		v.setText(!StringUtils.isNotNullVal(s) ? "" : s);
	}
}
