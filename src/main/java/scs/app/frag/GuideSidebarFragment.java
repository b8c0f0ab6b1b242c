/*
 * Shows a sidebar list of categories. onActivityCreated seeds the shared list with a blank-key
 * "全部分类" row, sets the title, and sends an HTTP request. The success handler appends one
 * NewsTypeVO per element of the response's "result" array. It then posts to the main thread, where
 * the list is copied into ParentNewTypeAdapter and installed as the list adapter. Each row, and
 * each child shown under a row, passes its click to the OnItemClickListener given to
 * setOnItemClickListener. A false "success" flag or a JSON parse error shows a short toast; onFail
 * only logs.
 */
package scs.app.frag;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.R;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.vo.NewsTypeVO;

/**
 * Sidebar listing guide categories; the first row is always the "all categories" entry, followed by
 * the nodes fetched from the server.
 */
public class GuideSidebarFragment extends ListFragment {

	/**
	 * Bound in onCreateView, so the setTitle overloads work only once the view has been created.
	 */
	private TextView titleView;
    private OnItemClickListener onItemClickListener;
	ParentNewTypeAdapter adapter;
	/**
	 * Shared by onActivityCreated and the network callback: the callback appends to it off the
	 * main thread, and the posted runnable then copies it into the adapter.
	 */
	final ArrayList<NewsTypeVO> list = new ArrayList<NewsTypeVO>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ext_simple_list_sidebar, null);
		titleView = (TextView) view.findViewById(R.id.sidebarTitle);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        adapter = new ParentNewTypeAdapter(getActivity());
		// Cleared before seeding so that running onActivityCreated again does not leave rows from
		// an earlier call.
		list.clear();
		// The blank key marks the entry for all categories; it always sits at index 0, ahead of
		// the server's nodes.
		list.add(new NewsTypeVO("", "全部分类"));
		
		setTitle("全部分类");
	
		// onSuccess runs off the main thread, so every UI change below is posted through
		// ThreadPool.
		HttpRequestUtils.HttpRequest req = new HttpRequestUtils.HttpRequest(Config.INTF_BSZN_TYPE_URL, Config.INTF_BSZN_TYPE_METHOD){
			@Override
			public void onSuccess(final String resp , int status) {
				
				try {
					JSONTokener jsonParser = new JSONTokener(resp);
					// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
					
					JSONObject result = (JSONObject) jsonParser.nextValue();
					// getBoolean throws JSONException when the key is missing or is not a boolean,
					// which sends control to the catch below.
					boolean isSucc = result.getBoolean("success");
					if(isSucc){

						// A missing or non-array "result" also throws here, so that case ends in
						// the same error toast.
						JSONArray array = result.getJSONArray("result");
						
						if(array != null){
							NewsTypeVO vo;
							int len = array.length();
							for(int i=0;i<len;i++){
								JSONObject obj = array.getJSONObject(i);
								// Each element must carry both "id" and "nodeName"; if either is
								// absent, the whole load goes to the catch after the earlier
								// elements have already been added to list.
								String id = obj.getString("id");
								String title = obj.getString("nodeName");
								vo = new NewsTypeVO();
								vo.setKey(id);
								vo.setText(title);
								
								list.add(vo);
							}
						}
						
						//保证在主线程更新数据
						ThreadPool.post(new Runnable() {
							
							@Override
							public void run() {
								// The adapter receives every list element in order, so row 0 is
								// the all-categories entry, followed by the nodes in server order.
								adapter.addAll(list);
								setListAdapter(adapter);
							}
						});
					}else{
						Log.d(Config.LOG_TAG, "load place fail ," + status+"-\n"+resp);
						ThreadPool.post(new Runnable() {
							
							@Override
							public void run() {
								onLoadError("连接服务器出错!");
							}
						});

					}
				} catch (JSONException e) {
					Log.e(Config.LOG_TAG, "json exception", e);
					ThreadPool.post(new Runnable() {
						
						@Override
						public void run() {
							onLoadError("连接服务器出错!");
						}
					});
				}
			}
			@Override
			public void onFail(final String resp , int status) {
				// Unlike a parse failure, a failed request only logs and gives the user no toast.
				Log.e(Config.LOG_TAG, "加载新闻类型失败,"+status+"-\n"+resp);
			}
			
			public void onError(Throwable ex ,final String resp , int status) {
				super.onError(ex, resp , status);
				Log.e(Config.LOG_TAG, "加载新闻类型出错",ex);
			}
		};
		HttpRequestUtils.request(req);
	}
	
	public void setTitle(String text){
		titleView.setText(text);
	}
	public void setTitle(CharSequence text){
		titleView.setText(text);
	}
	/**
	 * The int overload treats its argument as a string resource id, not as a number to display.
	 */
	public void setTitle(int text){
		titleView.setText(text);
	}
	
	/**
	 * Runs on the main thread, because every call to it is posted through ThreadPool.
	 */
	private void onLoadError(String msg){
		Toast.makeText(this.getActivity() , msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 新闻类型选项控件
	 */
	public static class NewsTypeItemView extends LinearLayout{
		public TextView tv;
		public EditText et;
		public ImageView iv;
		public LinearLayout ll;
		/**
		 * Inflates the row layout into this view: tv shows the name, et receives the key, and ll
		 * is the container for child rows.
		 */
		public NewsTypeItemView(Context context) {
			super(context);
			 LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 View v = inflater.inflate(R.layout.ext_new_type_list_row, this);
			 tv = (TextView)v.findViewById(R.id.tv);
			 et = (EditText)v.findViewById(R.id.et);
			 ll = (LinearLayout)v.findViewById(R.id.ll);
		}
		
		
	}
	/**
	 * 新闻列表适配器
	 */
	public class ParentNewTypeAdapter extends ArrayAdapter<NewsTypeVO>{

		public ParentNewTypeAdapter(Context context) {
			// The resource id passed to the superclass is not used, because getView builds every
			// row itself and never calls the superclass version.
			super(context, -1);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			final NewsTypeVO vo = this.getItem(position);
			// A fresh view is built on every call instead of reusing convertView, so child
			// TextViews added to ll never pile up on a recycled row.
			final NewsTypeItemView view = new NewsTypeItemView(this.getContext());
			view.tv.setText(vo.getText());
			// A null key shows as an empty string.
			view.et.setText(vo.getKey()==null?"":vo.getKey().toString());
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onItemClickListener.onItemClick(v, vo);
				}
			});
			
			// Each child becomes a single-line, end-ellipsized TextView, 50px tall and indented
			// 70px; tapping it reports the child's vo, not the parent's.
			if(vo.getChildren() != null && vo.getChildren().size()>0){
				for(final NewsTypeVO cv:vo.getChildren()){
					TextView tv = new TextView(this.getContext());
					tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
					tv.setSingleLine(true);
					tv.setEllipsize(TextUtils.TruncateAt.END);
					tv.setTextSize(20);
					tv.setPadding(70, 0, 0, 0);
					tv.setGravity(Gravity.LEFT | Gravity.CENTER);
					tv.setText(cv.getText());
					tv.setVisibility(View.VISIBLE);
					
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onItemClickListener.onItemClick(v, cv);
						}
					});
					
					view.ll.addView(tv);
				}
			}
			return view;
		}
	}
	/**
	 *选择条目
	 */
    public static interface OnItemClickListener{
    	/**
    	 * 新闻条目点击事件
    	 */
        public void onItemClick(View parent, NewsTypeVO vo);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
