/*
 * Shows a paged news list. onCreateView loads the first page, a pull-down clears the list and
 * reloads it, and a pull-up appends the next page. refreshList requests an offset equal to the
 * adapter's current item count and up to pageSize items. On the main thread it turns result.items
 * into Attr5VO rows, and loadMoreComplete then stops the indicator that matches the load type. The
 * request URL depends on the typeId text, through _typeUrl. Title, url, method and hasType go into
 * the saved-state bundle and are read back in onCreate.
 */
package scs.app.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.R;
import scs.app.ext.PullDownListView;
import scs.app.ext.SimpleNewsListAdapter;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.utils.StringUtils;
import scs.app.vo.Attr5VO;

/**
 * 专题简易版
 */
public class NewsListFragment extends Fragment {

	/**
	 * A string resource id given to menuTitle.setText in onCreateView.
	 */
	private int titleId;

	/**
	 * l列表
	 */
	private PullDownListView listView;
	/**
	 * 加载数据url
	 */
	private String url;
	/**
	 * Passed unchanged to HttpRequestUtils.HttpRequest as its method argument.
	 */
	private int method;

	/**
	 * 当前请求的页数
	 */
	private int currentPage = 1;

	/**
	 * 总共数量
	 */
	private int maxAmount = 1000;

	/**
	 * 每页数量
	 */
	private final int pageSize = 7;
	/**
	 * 加载新数据
	 */
	private final static int REFRESH = 0;
	/**
	 * 加载更多
	 */
	private final static int MORE = 1;
	/**
	 * 初始化加载
	 */
	private final static int INIT = 2;
	/**
	 * 专题ID
	 */
	private EditText typeId;
	/** 返回index按钮 */
	private ImageView backToIndex;
	/**
	 * 标题说明
	 */
	private TextView menuTitle;
	/** 子菜单按钮 */
	private LinearLayout typeLayout;

	/**
	 * 是否按类型查询
	 */
	private boolean hasType = true;

	/**
	 * The only constructor that can turn hasType off.
	 */
	public NewsListFragment(int titleId, String url, int method,boolean hasType) {
		this.url = url;
		this.method = method;
		this.hasType = hasType;
		this.titleId = titleId;
	}
	
	/**
	 * Leaves hasType at its default of true.
	 */
	public NewsListFragment(int titleId,String url, int method) {
		this.url = url;
		this.method = method;
		this.titleId = titleId;
	}

	/**
	 * 系统重建界面时使用，参数在 onCreate 中从保存的状态恢复
	 */
	public NewsListFragment() {
		// Defaults to a null url and method 0 until onCreate copies in saved values.
		this(0, null, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh instance has no bundle and keeps whatever its constructor set.
		if (savedInstanceState != null) {
			titleId = savedInstanceState.getInt("titleId");
			url = savedInstanceState.getString("url");
			method = savedInstanceState.getInt("method");
			hasType = savedInstanceState.getBoolean("hasType");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("titleId", titleId);
		outState.putString("url", url);
		outState.putInt("method", method);
		outState.putBoolean("hasType", hasType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.app_activity_special_subject,
				null);

		backToIndex = (ImageView) view.findViewById(R.id.backToIndex);
		typeId = (EditText)view.findViewById(R.id.typeId);
		typeLayout = (LinearLayout)view.findViewById(R.id.typeLayout);
		menuTitle = (TextView)view.findViewById(R.id.menuTitle);
		menuTitle.setText(titleId);
		if(!hasType){
			typeLayout.setVisibility(View.GONE);
		}
		
		listView = (PullDownListView) view.findViewById(R.id.lvList);
		// Turns on the pull-up load-more action of PullDownListView.
		listView.setMore(true);

		adapter = new SimpleNewsListAdapter(getActivity());
		
		listView.mListView.setAdapter(adapter);
		listView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				// Reset so that a later load-more increments from 1.
				currentPage = 1;
				refreshList(currentPage, REFRESH);
			}

			@Override
			public void onLoadMore() {
				// currentPage is advanced, but the request's offset comes from adapter.getCount(),
				// not from this page number.
				refreshList(++currentPage, MORE);
			}
		});

		// INIT neither clears the adapter nor stops an indicator; loadMoreComplete only notifies
		// the adapter for it.
		refreshList(1, INIT);
		
		_registerEvent();
		return view;
	}

	public TextView getMenuTitle() {
		return menuTitle;
	}

	private  SimpleNewsListAdapter adapter;

	/**
	 * 刷新列表/增加数据
	 * 
	 * @param req
	 *            页数
	 * @param type
	 *            加载类型 0 刷新，1 更多，2 初始化
	 */
	private void refreshList(final int req, final int type) {
		if (type == REFRESH) {
			// Clearing before building the request makes the "start" parameter below 0, so a
			// refresh asks for the first page.
			adapter.clearData();
		}
		HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(_typeUrl(), method) {

			@Override
			public void onSuccess(final String resp, int status) {
				// 刷新列表
				ThreadPool.post(new Runnable() {
					
					@Override
					public void run() {
						// 已离开界面(分离)时不再更新
						if (getActivity() == null) {
							return;
						}
						try {
							JSONTokener jsonParser = new JSONTokener(resp);
							// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。

							JSONObject result = (JSONObject) jsonParser.nextValue();

							boolean isSucc = result.getBoolean("success");
							if (isSucc) {
								JSONObject jsonObj = result
										.getJSONObject("result");
								if (jsonObj != null) {

									// The value is not kept, but getInt still throws if "numRows"
									// is missing or not a number, which sends the response to the
									// catch.
									jsonObj.getInt("numRows");

									JSONArray array = jsonObj
											.getJSONArray("items");

									// An empty "items" array means the server had nothing past the
									// current offset, so the user sees a "no more data" toast.
									if (array != null && array.length() > 0) {
										Attr5VO vo;
										int len = array.length();
										for (int i = 0; i < len; i++) {
											JSONObject obj = array
													.getJSONObject(i);
											String id = obj.getString("id");
											String title = obj
													.getString("title");
											String time = obj
													.getString("lastEditDate");
											// The server sends a relative "imageUrl", so a fixed
											// host is put in front of it.
											String imageURL = "http://www.news-portal.example"
													+ obj.getString("imageUrl");
											vo = new Attr5VO(id,time, title,
													imageURL);
											vo.setAttr6(obj.getString("content"));
											adapter.addData(vo);
										}
									} else {
										Toast.makeText(
												NewsListFragment.this.getActivity(),
												"没有更多的数据!",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(
											NewsListFragment.this.getActivity(),
											"没有更多的数据!",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Log.d(Config.LOG_TAG, "load place fail ,"
										+ status + "-\n" + resp);
								Toast.makeText(
										NewsListFragment.this.getActivity(),
										"服务器返回结果错误!", Toast.LENGTH_SHORT)
										.show();

							}
						} catch (Exception e) {
							// Catching Exception also covers a ClassCastException when the
							// top-level JSON value is not an object.
							Log.e(Config.LOG_TAG, "json exception", e);
							Toast.makeText(
									NewsListFragment.this.getActivity(),
									"服务器返回结果错误!", Toast.LENGTH_SHORT)
									.show();
						} finally {
							// Placed in finally so that the indicator stops after every outcome:
							// success, empty page, server error or parse failure.
							loadMoreComplete(type);
						}
					}
				});
			}

			// A failed or errored request also stops the refresh or load-more indicator.
			public void onFail(String resp, int status) {
				Log.e(Config.LOG_TAG, "fail , " + status + "-\n" + resp);
				_onConnErrorTip();
				// Stops the indicator on the main thread, just as the finally block does on
				// success.
				_onLoadFail(type);
			}

			public void onError(Throwable ex, String resp, int status) {
				Log.e(Config.LOG_TAG, "error ", ex);
				_onConnErrorTip();
				_onLoadFail(type);
			}
		};

		// Example: after two full pages the adapter holds 14 rows, so the next load-more sends
		// start=14 and count=7.
		request.addParameter("start", adapter.getCount());
		request.addParameter("count", pageSize);

		HttpRequestUtils.request(request);
	}

	private void loadMoreComplete(int type) {
		// Notifies on every type, INIT included, so rows added during the first load become
		// visible.
		adapter.notifyDataSetChanged();
		if (type == REFRESH) {
			listView.onRefreshComplete();
		} else if (type == MORE) {
			listView.onLoadMoreComplete();
		}
	}

	private void _registerEvent() {
		backToIndex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		typeLayout.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				((SlidingFragmentActivity)NewsListFragment.this.getActivity()).toggle();
			}
		});
	}
	
	/**
	 * Clears the list and reloads from the first page, using the typeId text as it stands now.
	 */
	public void loadData(){
		currentPage = 1;
		refreshList(currentPage, REFRESH);
	}

	/**
	 * 选中分类时请求该分类的内容，未选分类时请求本页的地址
	 */
	private String _typeUrl() {
		String key = typeId.getText().toString();
		// Example: with url ".../news/list" and key "5", the request goes to ".../news/5"; a blank
		// key keeps url as it is.
		return StringUtils.isBlank(key) ? url : url.substring(0, url.lastIndexOf('/') + 1) + key;
	}
	
	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public EditText getTypeId() {
		return typeId;
	}
	
	private void _onConnErrorTip(){
		_showTip("连接服务器出错!");
	}
	
	/**
	 * Posted so the adapter and listView are touched only on the main thread, since onFail and
	 * onError may run elsewhere.
	 */
	private void _onLoadFail(final int type){
		ThreadPool.post(new Runnable() {
			
			@Override
			public void run() {
				loadMoreComplete(type);
			}
		});
	}
	
	private void _showTip(final String msg){
		ThreadPool.post(new Runnable() {
			
			@Override
			public void run() {
				// 已离开界面(分离)时不再提示
				if (getActivity() != null) {
					Toast.makeText(NewsListFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
}
