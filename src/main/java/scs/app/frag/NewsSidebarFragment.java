/*
 * Shows a sidebar list of news categories: a fixed first row with an empty key and the label 全部分类,
 * then the categories fetched from the server. A category with children gets its children drawn as
 * indented, clickable lines under its row. onActivityCreated seeds the shared list and sends the
 * request. On a successful reply each entry is parsed into list, and a task handed to ThreadPool
 * adds the whole list to the adapter and attaches it. Row and child clicks go to the listener
 * given to setOnItemClickListener, which receives the clicked view and its NewsTypeVO.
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

public class NewsSidebarFragment extends ListFragment {

	/**
	 * Set in onCreateView, so the setTitle methods only work once the view exists;
	 * onActivityCreated relies on that order.
	 */
	private TextView titleView;
	ParentNewTypeAdapter adapter;
	/**
	 * Filled while the reply is parsed and copied into the adapter in one addAll once parsing
	 * finishes.
	 */
	final ArrayList<NewsTypeVO> list = new ArrayList<NewsTypeVO>();

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ext_simple_list_sidebar, null);
		titleView = (TextView) view.findViewById(R.id.sidebarTitle);
		return view;
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ParentNewTypeAdapter(getActivity());
		// Clearing before seeding keeps a repeated call from stacking extra seed rows ahead of the
		// new fetch.
		list.clear();
		list.add(new NewsTypeVO("", "全部分类"));
		setTitle("全部分类");
		// 加载所有的新闻类型
		HttpRequestUtils.HttpRequest req = new HttpRequestUtils.HttpRequest(
				Config.INTF_XWXC_TYPE_URL, Config.INTF_XWXC_TYPE_METHOD) {

			@Override
			public void onSuccess(final String resp, final int status) {
				try {
					JSONTokener jsonParser = new JSONTokener(resp);
					JSONObject result = (JSONObject) jsonParser.nextValue();
					// getBoolean throws JSONException when success is missing or not a boolean,
					// which lands in the catch below and shows the error toast.
					boolean isSucc = result.getBoolean("success");
					if (isSucc) {
						JSONArray array = result.getJSONArray("result");
						if (array != null) {
							int len = array.length();
							// An entry lacking id or nodeName throws inside the loop; entries
							// parsed before it stay in list, but the adapter is not attached.
							for (int i = 0; i < len; i++) {
								JSONObject obj = array.getJSONObject(i);
								String id = obj.getString("id");
								String title = obj.getString("nodeName");
								NewsTypeVO vo = new NewsTypeVO();
								vo.setKey(id);
								vo.setText(title);
								list.add(vo);
							}
						}
						ThreadPool.post(new Runnable() {
							@Override
							public void run() {
								// Adds the seed row first, then each category in server order, so
								// three categories give four rows.
								adapter.addAll(list);
								setListAdapter(adapter);
							}
						});
					} else {
						Log.d(Config.LOG_TAG, "load place fail ," + status + "-\n"
								+ resp);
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
			public void onFail(final String resp, final int status) {
				// Logs only: no toast is shown and no adapter is attached.
				Log.e(Config.LOG_TAG, "加载新闻类型失败," + status + "-\n" + resp);
			}

			@Override
			public void onError(final Throwable ex, final String resp,
					final int status) {
				super.onError(ex, resp, status);
				Log.e(Config.LOG_TAG, "加载新闻类型出错", ex);
			}

		};
		HttpRequestUtils.request(req);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitle(int titleRes) {
		titleView.setText(titleRes);
	}

	private void onLoadError(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Must be set before any row is clicked, because both click handlers in getView call it with
	 * no null check.
	 */
	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public static interface OnItemClickListener {
		void onItemClick(View view, NewsTypeVO vo);
	}

	public class ParentNewTypeAdapter extends ArrayAdapter<NewsTypeVO> {

		public ParentNewTypeAdapter(Context context) {
			// No layout id is passed because getView below builds every row itself.
			super(context, -1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final NewsTypeVO vo = getItem(position);

			// A fresh row is built on each call and convertView is ignored, so the child lines
			// added below never pile up on a recycled row.
			NewsTypeItemView view = new NewsTypeItemView(getContext());
			view.tv.setText(vo.getText());
			// A null key shows as empty text rather than the word null.
			view.et.setText(vo.getKey() == null ? "" : "" + vo.getKey());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickListener.onItemClick(v, vo);
				}
			});
			// Each child becomes a single-line TextView 50 pixels high, indented 70 pixels and cut
			// with an ellipsis at the end, added to the row's ll container. Clicking it reports
			// the child, not the parent.
			if (vo.getChildren() != null && vo.getChildren().size() > 0) {
				for (final NewsTypeVO cv : vo.getChildren()) {
					TextView tv = new TextView(getContext());
					tv.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 50));
					tv.setSingleLine(true);
					tv.setEllipsize(TextUtils.TruncateAt.END);
					tv.setTextSize(20);
					tv.setPadding(70, 0, 0, 0);
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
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
	 * 包裹一条数据项
	 */
	public static class NewsTypeItemView extends LinearLayout {
		/**
		 * 图标
		 */
		public ImageView iv;
		/**
		 * 标题
		 */
		public TextView tv;
		/**
		 * 键值
		 */
		public EditText et;
		/**
		 * 子分类
		 */
		public LinearLayout ll;

		/**
		 * Inflates ext_new_type_list_row with this layout as parent, then looks up tv, et and ll
		 * by id; iv is not assigned here.
		 */
		public NewsTypeItemView(Context context) {
			super(context);
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.ext_new_type_list_row, this);
			tv = (TextView) v.findViewById(R.id.tv);
			et = (EditText) v.findViewById(R.id.et);
			ll = (LinearLayout) v.findViewById(R.id.ll);
		}
	}
}
