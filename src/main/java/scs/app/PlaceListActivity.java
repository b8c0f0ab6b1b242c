/*
 * Shows a paged list of places fetched from the server, filtered by the name, level, type and
 * distance passed as intent extras. The first load, pull-down refresh and load-more all go through
 * refreshList, which sends the adapter's row count as the offset and asks for ten rows. The
 * response handler parses each JSON item into the adapter, and then loadMoreComplete ends the
 * matching indicator. currentPage is shared by the listeners, the failure path and
 * loadMoreComplete, where it decides when the end-of-list footer shows.
 */
package scs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.adapter.PlaceListAdapter;
import scs.app.ext.PullDownListView;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.utils.StringUtils;
import scs.app.utils.VOUtils;

public class PlaceListActivity extends Activity {
	private PlaceListAdapter adapter;
	private PullDownListView listView;
	/**
	 * One-based count of the pages requested. Together with MAX_RESULT it sets the row count below
	 * which the list is taken as complete.
	 */
	private int currentPage = 1;
	private final int MAX_RESULT = 10;
	/**
	 * REFRESH clears the rows first and ends the pull indicator. MORE ends the load-more
	 * indicator. INIT ends neither.
	 */
	private static final int REFRESH = 0;
	private static final int MORE = 1;
	private static final int INIT = 2;
	private String queryMc;
	private Integer queryDj;
	private Integer queryLx;
	private Integer queryRange;
	private MyApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		queryMc = intent.getStringExtra("mc");
		// A missing or blank extra leaves the filter null, so it is not sent. A non-numeric value
		// makes parseInt throw here.
		queryDj = StringUtils.isNotBlank(intent.getStringExtra("dj"))?Integer.parseInt(intent.getStringExtra("dj")):null;
		queryLx = StringUtils.isNotBlank(intent.getStringExtra("lx"))?Integer.parseInt(intent.getStringExtra("lx")):null;
		queryRange = StringUtils.isNotBlank(intent.getStringExtra("range"))?Integer.parseInt(intent.getStringExtra("range")):null;
		application = (MyApplication) getApplication();
		
		this.setContentView(R.layout.app_activity_place_search_list);
		this.findViewById(R.id.backToIndex).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullDownListView) findViewById(R.id.lvList);
		listView.setMore(true);
		adapter = new PlaceListAdapter(this);
		listView.mListView.setAdapter(adapter);
		listView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			public void onRefresh() {
				currentPage = 1;
				refreshList(currentPage, REFRESH);
			}
			public void onLoadMore() {
				// The page is advanced before the request, and a failed load rolls it back in
				// _onLoadFail.
				currentPage++;
				refreshList(currentPage, MORE);
			}
		});
		this.refreshList(1, INIT);
	}

	private void refreshList(int start, final int action) {
		// Clearing first makes the start offset below zero, so a refresh replaces the rows instead
		// of appending to them.
		if(action == REFRESH) {
			adapter.clearData();
		}
		HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(Config.INTF_PLACE_LIST_URL, Config.INTF_PLACE_LIST_METHOD) {
			
			public void onSuccess(final String resp, int status) {
				ThreadPool.post(new Runnable() {
					public void run() {
						try {
							JSONTokener jsonParser = new JSONTokener(resp);
							JSONObject result = (JSONObject) jsonParser.nextValue();
							
							boolean isSucc = result.getBoolean("success");
							if(isSucc) {
								JSONArray array = result.getJSONArray("result");
								// An empty page adds nothing and only shows a toast; the footer
								// check then finds too few rows.
								if(array != null && array.length() > 0){ 
									int len = array.length();
									for(int i = 0; i < len; i++) { 
										JSONObject obj = array.getJSONObject(i);
										adapter.addData(VOUtils.jsonToPlace(obj));
									}
								} else {
									Toast.makeText(getApplicationContext(), "没有更多的数据!", Toast.LENGTH_SHORT).show();
								}
							} else {
								// A false success flag is logged and shown. The return still runs
								// the finally block, so the indicator ends.
								Log.d(Config.LOG_TAG, "load place fail ," + status + "-\n" + resp);
								Toast.makeText(getApplicationContext(), "服务器返回结果错误!", Toast.LENGTH_SHORT).show();
								return ;
							}
							
						} catch (Exception e) {
							Log.e(Config.LOG_TAG, "json exception", e);
							Toast.makeText(getApplicationContext(), "服务器返回结果错误!", Toast.LENGTH_SHORT).show();
						} finally {
							loadMoreComplete(action);
						}
					}
				});
			}
			
			public void onFail(String resp, int status) {
				Log.e(Config.LOG_TAG, "fail , " + status + "-\n" + resp);
				_onConnErrorTip();
				_onLoadFail(action);
			}
			
			public void onError(Throwable ex, String resp, int status) {
				Log.e(Config.LOG_TAG, "error ", ex);
				_onConnErrorTip();
				_onLoadFail(action);
			}
		};
		if(StringUtils.isNotBlank(queryMc))
			request.addParameter("mc", queryMc);
		if(queryDj != null)
			request.addParameter("dj", queryDj);
		if(queryLx != null)
			request.addParameter("lx", queryLx);
		if(queryRange != null){
			// The seek bar sends metres; the range goes in kilometres with its fraction, so 1500
			// is sent as 1.5, as the bar's label shows it.
			request.addParameter("range", queryRange / 1000.0);//直线距离，/1000为将米转换为千米
			// The position is sent only when a range filter is present.
			request.addParameter("zbx", application.getMyPosition().getLatitude());// 你的当前位置的纬度经度
			request.addParameter("zby", application.getMyPosition().getLongitude());// 你的当前位置的纬度经度
		}
		// The offset is the number of rows already shown, not a page number: after two full pages
		// it is 20, and after a refresh clear it is 0.
		request.addParameter("start", adapter.getCount());
		request.addParameter("count", MAX_RESULT);
		HttpRequestUtils.request(request);
	}
	
	private void loadMoreComplete(int action) {
		adapter.notifyDataSetChanged();
		// 没有更多数据时显示底部
		if (adapter.getCount() < currentPage * MAX_RESULT) {
			listView.setFoot();
		}

		if (action == REFRESH) {
			// 下拉列表更新完成
			listView.onRefreshComplete();
		} else if (action == MORE) {
			// 载入更多完成
			listView.onLoadMoreComplete();
		}
	}
	
	/**
	 * A failed request still ends its indicator; a failed load-more leaves the page count where
	 * it was, so the next load-more asks for the same page.
	 */
	private void _onLoadFail(final int action) {
		ThreadPool.post(new Runnable() {public void run() {
			if (action == MORE) {
				currentPage--;
			}
			loadMoreComplete(action);
		}});
	}
	
	private void _onConnErrorTip() {
		_showTip("连接服务器出错!");
	}
	
	/**
	 * Both network failure callbacks route their connection toast through this Runnable.
	 */
	private void _showTip(final String msg) {
		ThreadPool.post(new Runnable() {public void run() {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}});
	}
}
