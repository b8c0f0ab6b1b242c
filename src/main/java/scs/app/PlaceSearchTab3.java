/*
 * Loads a paged list of places from the server into a PullDownListView, ten rows at a time.
 * refreshList builds one HTTP request whose start is the number of rows already in the adapter. It
 * appends each parsed JSON place to the adapter, then calls loadMoreComplete to redraw the list
 * and end the pull or load-more indicator. The first page loads from the constructor. A pull to
 * refresh or a call to search() clears the adapter first, so the request starts at 0, while
 * load-more appends after the current rows.
 */
package scs.app;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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

public class PlaceSearchTab3 extends LinearLayout {
	
	private PlaceSearchActivity activity;
    private PullDownListView listView;
    private PlaceListAdapter adapter;
    
	/**
	 * Reset on pull and raised on load-more; the offset sent to the server comes from the
	 * adapter's row count.
	 */
	private int currentPage=1;
	private final int MAX_RESULT=10;		//单次分页大小
	private static final int REFRESH = 0;	//刷新
	private static final int MORE = 1;	//翻页
	/**
	 * INIT neither clears the adapter in refreshList nor ends an indicator in loadMoreComplete.
	 */
	private static final int INIT = 2;	//初始化
   
	public PlaceSearchTab3(PlaceSearchActivity act, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = act;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View _view = inflater.inflate(R.layout.app_layout_place_search_tab_3,this);
        
        listView = (PullDownListView) _view.findViewById(R.id.lvList);  
        listView.setMore(true);
        adapter = new PlaceListAdapter(act);
		listView.mListView.setAdapter(adapter);
		//从服务器分页获取列表数据
		listView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			public void onRefresh() {//刷新
				currentPage=1;
				refreshList(currentPage,REFRESH);
			}
			public void onLoadMore() {//滚动到底部加载更多
				refreshList(++currentPage,MORE);
			}
		});
		refreshList(1, INIT);
	}
	
	public void search() {
		refreshList(1, REFRESH);
	}
	
	private void refreshList(final int start,final int action) {
		
		// The adapter is cleared before start is read below, so start is 0. For example, after two
		// pages the adapter holds 20 rows: load-more sends start=20, while a refresh clears them
		// and sends start=0.
		if(action==REFRESH){
			adapter.clearData();
		}
		
		HttpRequestUtils.HttpRequest _request = new HttpRequestUtils.HttpRequest(
				Config.INTF_PLACE_LIST_URL,
				Config.INTF_PLACE_LIST_METHOD) {

					@Override
					public void onSuccess(final String resp, final int status) {
						
						// Parsing, adapter updates and toasts all run inside a Runnable handed to
						// ThreadPool.post.
						ThreadPool.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONTokener jsonParser = new JSONTokener(resp);
									JSONObject result = (JSONObject) jsonParser.nextValue();
									// 代表是一个object
									boolean isSucc = result.getBoolean("success");
									if (isSucc) {
										JSONArray _jsonList = result.getJSONArray("result");
										// getJSONArray throws when the key is missing, which lands
										// in the catch; an empty array only shows the no-more-data
										// toast.
										if(_jsonList==null || _jsonList.length()<=0){
											Toast.makeText(activity, "没有更多的数据!", Toast.LENGTH_SHORT).show();
										}
										else{
											int len = _jsonList.length();
											for (int i = 0; i < len; i++) {
												JSONObject obj = _jsonList.getJSONObject(i);
												adapter.addData(VOUtils.jsonToPlace(obj));
											}
										}
									} else {
										Log.d(Config.LOG_TAG, "load place fail ," + status + "-\n"+ resp);
										Toast.makeText(activity, "服务器返回结果错误!", Toast.LENGTH_SHORT).show();
									}
									
								} catch (Exception e) {
									Log.e(Config.LOG_TAG, "json exception", e);
									Toast.makeText(activity, "服务器返回结果错误!", Toast.LENGTH_SHORT).show();
								}finally{
									// Runs on success, on a server-side failure and on a parse
									// error; a transport failure stops the indicator in _onLoadFail.
									loadMoreComplete(action);						
								}
							}
						});
						
					}

					@Override
					public void onFail(String resp, int status) {
						Log.e(Config.LOG_TAG, "fail , " + status + "-\n" + resp);
						_onConnErrorTip();
						_onLoadFail(action);
					}

					@Override
					public void onError(Throwable ex, String resp, int status) {
						Log.e(Config.LOG_TAG, "error ", ex);
						_onConnErrorTip();
						_onLoadFail(action);
					}
				};
				
		// The mc filter is sent only for a query that is not blank; otherwise the server gets just
		// start and count.
		if(StringUtils.isNotBlank(activity.getQueryMc())) {
			_request.addParameter("mc",  activity.getQueryMc());
		}
		
		_request.addParameter("start", (adapter.getCount()));
		_request.addParameter("count", (MAX_RESULT));
		
		HttpRequestUtils.request(_request);
	}
	
	/**
	 * The adapter is redrawn for every action, but only REFRESH and MORE end their matching
	 * indicator.
	 */
	private void loadMoreComplete(final int action){
		adapter.notifyDataSetChanged();
		if(action==REFRESH){
			listView.onRefreshComplete();
		}
		else if(action==MORE){
			listView.onLoadMoreComplete();
		}
	}
	
	/**
	 * A failed request still ends its pull or load-more indicator, on the UI thread.
	 */
	private void _onLoadFail(final int action) {
		ThreadPool.post(new Runnable() {
			
			@Override
			public void run() {
				loadMoreComplete(action);
			}
		});
	}
	
	private void _onConnErrorTip() {
		_showTip("连接服务器出错!");
	}
	
	private void _showTip(final String msg) {
		ThreadPool.post(new Runnable(){
			
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
