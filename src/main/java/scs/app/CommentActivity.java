/*
 * Lets the user rate a place, whose id comes from the intent extra "id", by ticking either
 * positive or negative comment options. _loadData fetches both option lists and the two counts,
 * builds each adapter only when its list is non-empty, and enables the submit button once parsing
 * succeeds. Tapping the two header layouts swaps which list is visible, and flag records which one
 * that is. Submitting joins the checked values of exactly one adapter into a comma list and sends
 * it with the device IMEI, a type value taken from the option data, and cookies enabled.
 */
package scs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.adapter.BadCommentAdapter;
import scs.app.adapter.GoodCommentAdapter;
import scs.app.entity.BadCommentEntity;
import scs.app.entity.GoodCommentEntity;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;

/**
 * 跳转评价界面
 */
public class CommentActivity extends Activity {

	private ListView listView, listViewbad;
	private GoodCommentAdapter adapter;
	private BadCommentAdapter adapterBad;
	private TextView tvGoods, tvbad;
	private ImageView btnBack;
	private Button btnSub;
	private String id;
	private LinearLayout layout2, layout3; // 上下布局
	private TextView tv_goodnum, tv_badnum;
	/**
	 * Index positions of the checked items in each list; only their sizes decide which branch the
	 * submit handler takes, while the numbers sent come from the matching value lists.
	 */
	List<Integer> listItemGoodID = new ArrayList<Integer>(); // 用集合存存储ID
	List<Integer> listItemBadID = new ArrayList<Integer>();
	/**
	 * Checked values copied from the adapters' GoodCheckedId and BadCheckedId; these are the
	 * numbers joined into the commentId parameter.
	 */
	List<Integer> listItemGoodValue = new ArrayList<Integer>(); // 用集合存存储Value
	List<Integer> listItemBadValue = new ArrayList<Integer>();
	/**
	 * s collects the joined values with a trailing comma, and s1 holds them with that comma
	 * removed; both are reset on each submit.
	 */
	String s = "";
	String s1 = "";
	/**
	 * False while the positive list is shown, true while the negative one is; the header listeners
	 * only swap views when this state actually changes.
	 */
	private Boolean flag = false;
	/**
	 * goodsValue and badValue receive the "type" string of options parsed in each list; value is
	 * set to the one matching the checked list and is sent as typeId.
	 */
	private String goodsValue = "", badValue = "", value = "";
	String imei = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_comment);
		// ==========评价选项内容==========
		tvGoods = (TextView) findViewById(R.id.tvGoods);
		tvbad = (TextView) findViewById(R.id.tvbad);
		tvbad.setVisibility(View.GONE);
		// ==========评价选项内容==========
		// ==========获取页面控件==========
		layout2 = (LinearLayout) findViewById(R.id.l2);
		layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == true) {
					flag = false;
					listView.setVisibility(View.VISIBLE);
					tvGoods.setVisibility(View.VISIBLE);
					listViewbad.setVisibility(View.GONE);
					tvbad.setVisibility(View.GONE);
				}
			}
		});
		layout3 = (LinearLayout) findViewById(R.id.l3);
		layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("+++++++++++++++++++++++++1111");
				if (flag == false) {
					flag = true;
					listView.setVisibility(View.GONE);
					tvGoods.setVisibility(View.GONE);
					listViewbad.setVisibility(View.VISIBLE);
					tvbad.setVisibility(View.VISIBLE);
				}
			}
		});
		tv_goodnum = (TextView) findViewById(R.id.tv_goodnum);
		tv_badnum = (TextView) findViewById(R.id.tv_badnum);
		listView = (ListView) findViewById(R.id.listGoods);
		listViewbad = (ListView) findViewById(R.id.listBad);
		// The negative list starts hidden together with tvbad, matching the initial false value of
		// flag.
		listViewbad.setVisibility(View.GONE);
		// ==========获取页面控件==========
		Intent intent = getIntent();
		// The id must be a numeric string, because both the load URL and the submit URL pass it
		// through Integer.valueOf.
		id = intent.getExtras().getString("id");
		btnSub = ((Button) findViewById(R.id.btnSub));
		// Submit stays disabled until _loadData parses a successful response, so the handler
		// cannot run before the adapters and type values are set.
		btnSub.setEnabled(false);

		btnBack = (ImageView) findViewById(R.id.backToIndex);
		// 返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 提交选中的评价项
		btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the lists and strings first keeps values from an earlier tap, such as a
				// rejected submit, out of this one.
				listItemGoodID.clear();
				listItemBadID.clear();
				listItemGoodValue.clear();
				listItemBadValue.clear();
				s = "";
				s1 = "";

				// 存储列表项ID，放到集合中，
				System.out.print("++++++++++++++++++s:" + s.length());
				// The null checks are needed because an adapter is only created when its option
				// array is non-empty. For each checked entry, the index and the checked value are
				// stored, and value is pointed at that list's type.
				for (int i = 0; adapter != null && i < adapter.GoodCheckedId.size(); i++) {
					listItemGoodID.add(i);
					listItemGoodValue.add(adapter.GoodCheckedId.get(i));
					value = goodsValue;
				}

				for (int i = 0; adapterBad != null && i < adapterBad.BadCheckedId.size(); i++) {
					listItemBadID.add(i);
					listItemBadValue.add(adapterBad.BadCheckedId.get(i));
					value = badValue;
				}

				// Exactly one list must have checked items. None shows a prompt, both shows a
				// prompt to choose one kind only, and only the remaining case sends a request.
				if (listItemGoodID.size() == 0 && listItemBadID.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有选中任何评价记录!",
							Toast.LENGTH_SHORT).show();
				} else if (listItemGoodID.size() > 0
						&& listItemBadID.size() > 0) {
					Toast.makeText(getApplicationContext(), "那么好评要么差评!",
							Toast.LENGTH_SHORT).show();
				} else {
					if (listItemGoodID.size() >= 0
							&& listItemBadID.size() == 0) {
						// Example: checked values 3 and 7 give s = "3,7,", and cutting the
						// trailing comma below gives s1 = "3,7".
						for (int i = 0; i < listItemGoodID.size(); i++) {
							s += listItemGoodValue.get(i) + ",";
						}
					} else if (listItemGoodID.size() == 0
							&& listItemBadID.size() > 0) {
						for (int i = 0; i < listItemBadID.size(); i++) {
							s += listItemBadValue.get(i) + ",";
						}
					}
					if (s.length() > 0) {
						s1 = s.substring(0, s.length() - 1);
						System.out.print("++++++++++++++++++主键:" + s1);
					}

					// 访问地址增加IMEI
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// 得到设备ID
					String imei = tm.getDeviceId();
					System.out
							.println("访问地址:" + Config.INTF_TJSU_URL + "placeId="
									+ Integer.valueOf(id)
									+ "&imei="
									+ imei
									+ "&commentId="
									+ s1
									+ "&typeId="
									+ Integer.valueOf(value));
					// Parameters are appended straight onto INTF_TJSU_URL. Integer.valueOf on id
					// and value throws NumberFormatException if either is not numeric, before any
					// request is sent.
					HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
							Config.INTF_TJSU_URL + "placeId="
									+ Integer.valueOf(id) + "&commentId=" + s1
									+ "&typeId=" + Integer.valueOf(value)
									+ "&imei=" + imei, Config.INTF_TJSU_METHOD) {
						@Override
						public void onSuccess(final String resp, int status) {
							// The reply is parsed inside a ThreadPool.post runnable, which also
							// shows the toasts and finishes the activity.
							ThreadPool.post(new Runnable() {
								public void run() {
									JSONTokener jsonParser = new JSONTokener(
											resp);
									try {
										JSONObject result = (JSONObject) jsonParser
												.nextValue();
										boolean isSucc = result
												.getBoolean("success");
										if (isSucc) {
											Toast.makeText(
													CommentActivity.this,
													"提交成功!", Toast.LENGTH_SHORT)
													.show();
											// 只有一种评价选项时另一个适配器没有创建
											if (adapter != null)
												adapter.GoodCheckedId.clear();
											if (adapterBad != null)
												adapterBad.BadCheckedId
														.clear();
											finish();
										} else {
											// The failure msg is compared to two exact server
											// strings and echoed back; any other message becomes a
											// generic server-error toast.
											if (result.getString("msg")
													.equals("您已经评价,不能再操作!")) {
												Toast.makeText(
														CommentActivity.this,
														"您已经评价,不能再操作!",
														Toast.LENGTH_SHORT)
														.show();
											} else if (result.getString("msg")
													.equals("没有登陆不能进行操作!!")) {
												Toast.makeText(
														CommentActivity.this,
														"没有登陆不能进行操作!!",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(
														CommentActivity.this,
														"服务器出错!",
														Toast.LENGTH_SHORT)
														.show();
											}
										}

									} catch (JSONException e) {
										// A missing success or msg key raises JSONException and
										// ends in the generic server-error toast.
										Toast.makeText(CommentActivity.this,
												"服务器出错!", Toast.LENGTH_SHORT)
												.show();
										e.printStackTrace();
									}
								}
							});
						}

						@Override
						public void onError(Throwable ex, String resp,
								int status) {
							// Submit errors are only logged under Config.LOG_TAG with the status,
							// and no toast is shown.
							Log.e(Config.LOG_TAG, status + "", ex);
						}

					};
					// Cookies go with the submit, and the reply handling above includes a
					// not-logged-in message.
					request.setUseCookie(true);
					HttpRequestUtils.request(request);
				}
			}
		});
		// The option lists load only after all listeners are set; until this succeeds, the submit
		// button stays disabled.
		_loadData(id);
	}

	/**
	 * Fetches the options for placeId from INTF_CQ_LIST_URL with the numeric id appended, then
	 * fills both lists and the two count labels.
	 */
	private void _loadData(String placeId) {
		HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
				Config.INTF_CQ_LIST_URL + Integer.valueOf(placeId), Config.INTF_CQ_LIST_METHOD) {

			@Override
			public void onSuccess(final String resp, int status) {
				ThreadPool.post(new Runnable() {
					@Override
					public void run() {
						JSONTokener jsonParser = new JSONTokener(resp);
						try {
							JSONObject result = (JSONObject) jsonParser
									.nextValue();
							boolean isSucc = result.getBoolean("success");
							if (isSucc) {
								int praiseNum;
								JSONArray array;
								JSONObject obj;
								String id, type, sort, content, optionNum;
								int len;
								// 取出返回前N条数据
								praiseNum = result.getJSONObject("result")
										.getInt("praiseNum"); // 好评数量
								array = result.getJSONObject("result")
										.getJSONArray("attrPraise"); // 拿到返回的JSON数组
								// An empty attrPraise array leaves adapter null, which the submit
								// and success handlers check for.
								if (array != null && array.length() > 0) { // 如果有数据
									adapter = new GoodCommentAdapter(
											getApplicationContext());
									len = array.length();
									for (int i = 0; i < len; i++) {
										obj = array.getJSONObject(i);
										id = obj.getString("id");
										type = obj.getString("type");
										sort = obj.getString("sort");
										content = obj.getString("content");
										optionNum = obj.getString("optionNum");
										// Each option overwrites goodsValue, so it ends up holding
										// the type of the last option in the array.
										goodsValue = type;
										// 存储好评选项
										adapter.putData(new GoodCommentEntity(
												id, type, sort, content,
												optionNum));
									}
									listView.setAdapter(adapter);
									// 取出返回后N条数据
								}
								int badNum = result.getJSONObject("result")
										.getInt("badNum");
								JSONArray arrayBad = result
										.getJSONObject("result")
										.getJSONArray("attrBad");
								// Mirrors the positive list: an empty attrBad leaves adapterBad
								// null, and badValue ends up holding the last option's type.
								if (arrayBad != null && arrayBad.length() > 0) {
									adapterBad = new BadCommentAdapter(
											getApplicationContext());
									len = arrayBad.length();
									for (int i = 0; i < len; i++) {
										obj = arrayBad.getJSONObject(i);
										id = obj.getString("id");
										type = obj.getString("type");
										sort = obj.getString("sort");
										content = obj.getString("content");
										optionNum = obj.getString("optionNum");
										badValue = type;
										// 存储差评选项
										adapterBad
												.putData(new BadCommentEntity(
														id, type, sort, content,
														optionNum));
									}
									listViewbad.setAdapter(adapterBad);
								}
								// Counts are shown with a leading plus sign; for example, a
								// praiseNum of 12 displays as "+12".
								tv_goodnum.setText("+" + praiseNum);
								tv_badnum.setText("+" + badNum);
								btnSub.setEnabled(true);

							} else {
								// A false success shows a no-data toast and keeps submit disabled.
								Toast.makeText(CommentActivity.this, "没有数据!",
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							Toast.makeText(CommentActivity.this, "服务器错误!",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					}
				});

			}

			@Override
			public void onError(Throwable ex, String resp, int status) {
				// Load errors are only logged, with the status as the message.
				Log.e(Config.LOG_TAG, status + "", ex);
			}

		};
		HttpRequestUtils.request(request);
	}
}
