/*
 * Shows a sidebar list of place types fetched from the server, each row with an icon chosen from
 * its title, and maps a title back to its numeric key. onActivityCreated seeds list with a 全部分类
 * row whose key is empty, then requests the types. On success the whole parse runs inside a task
 * handed to ThreadPool. That task appends each item to both list and the adapter and saves only
 * the parsed items through Store.setPlaceTypeArray. The seed row goes into list but not the
 * adapter, so list holds one more entry than the adapter. Row clicks go to one shared
 * View.OnClickListener set by the host.
 */
package scs.app.frag;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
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
import scs.app.utils.Store;
import scs.app.utils.StringUtils;
import scs.app.vo.LSKvVO;

public class SampleListSidebarForBMFragment extends ListFragment {

	private TextView titleView;

	private boolean hasIcon;
	/**
	 * Searched by getTypeByText; index 0 is the seed row, which the adapter never shows.
	 */
	public final ArrayList<LSKvVO> list = new ArrayList<LSKvVO>();

	/**
	 * One instance is attached to every row, so it must tell rows apart by the clicked view; while
	 * it is unset, rows get a null listener and clicks do nothing.
	 */
	View.OnClickListener onItemClickListener;

	public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public SampleAdapter adapter;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ext_simple_list_sidebar, null);
		titleView = (TextView) view.findViewById(R.id.sidebarTitle);
		return view;
	};

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitle(int titleRes) {
		titleView.setText(titleRes);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new SampleAdapter(getActivity());
		// Clearing first keeps a repeated call from leaving stale types and extra seed rows in
		// list; the adapter is new each time.
		list.clear();
		list.add(new LSKvVO("", "全部分类"));
		setTitle("全部分类");
		// 加载所有的场所类型
		HttpRequestUtils.HttpRequest req = new HttpRequestUtils.HttpRequest(
				Config.INTF_PLACE_TYPE_URL, Config.INTF_PLACE_TYPE_METHOD
				) {

			@Override
			public void onSuccess(final String resp, final int status) {
				// Parsing and every change to list, the adapter and Store run inside this posted
				// task rather than directly in onSuccess.
				ThreadPool.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONTokener jsonParser = new JSONTokener(resp);
							JSONObject result = (JSONObject) jsonParser
									.nextValue();
							// A false success ends here with no toast, nothing stored, and only
							// the seed row in list.
							boolean isSucc = result.getBoolean("success");
							if (isSucc) {
								JSONObject resultObj = result
										.getJSONObject("result");

								if (resultObj != null) {
									JSONArray array = resultObj
											.getJSONArray("items");
									LSKvVO[] arr;
									if (array != null) {
										int len = array.length();
										// The array is sized from the reply so Store receives
										// exactly the server items; five items give five slots and
										// no seed row.
										arr = new LSKvVO[len];
										for (int i = 0; i < len; i++) {
											JSONObject obj = array
													.getJSONObject(i);
											String id = obj.getString("id");
											String title = obj
													.getString("title");
											// getString throws when imgId is missing, so every
											// item needs id, title and imgId. Otherwise the load
											// drops into the catch, with earlier items already
											// added to list and the adapter.
											String imgId = obj
													.getString("imgId");
											LSKvVO vo = new LSKvVO();
											vo.setKey(id);
											vo.setText(title);
											vo.setImgId(imgId);
											arr[i] = vo;
											list.add(vo);
											adapter.add(vo);
											// The adapter is reattached after each item; once the
											// loop ends it holds every parsed item in server
											// order.
											setListAdapter(adapter);
										}
									} else {
										arr = new LSKvVO[0];
									}
									Store.setPlaceTypeArray(arr);
								}
							}
						} catch (JSONException e) {
							Log.e(Config.LOG_TAG, "json exception", e);
							// The error toast is posted as a further task.
							ThreadPool.post(new Runnable() {
								@Override
								public void run() {
									onLoadError("连接服务器出错!");
								}
							});
						}
					}
				});
			}

			@Override
			public void onFail(final String resp, final int status) {
				// Logs only; no toast is shown, no adapter is attached and Store is not updated.
				Log.e(Config.LOG_TAG, "加载专题专栏类型失败," + status + "-\n" + resp);
			}

			@Override
			public void onError(final Throwable ex, final String resp,
					final int status) {
				super.onError(ex, resp, status);
				Log.e(Config.LOG_TAG, "加载专题专栏类型出错", ex);
			}

		};
		HttpRequestUtils.request(req);
	}

	/**
	 * Returns the key of the last entry whose text equals text, parsed as an int, or 0 when
	 * nothing matches. The seed row's empty key (全部分类) matches nothing.
	 */
	public int getTypeByText(String text) {
		int type = 0;
		for (LSKvVO temp : list) {
			if (text.equals(temp.getText()) && StringUtils.isNotBlank(temp.getKey())) {
				type = Integer.parseInt(temp.getKey());
			}
		}
		return type;
	}

	private void onLoadError(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public class SampleAdapter extends ArrayAdapter<LSKvVO> {

		public SampleAdapter(Context context) {
			// No layout id is given because getView builds every row itself.
			super(context, -1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SampleItemView view = new SampleItemView(getContext());
			final LSKvVO vo = getItem(position);
			// A new row is built on each call, ignoring convertView, and its icon is picked by
			// title. Most names must match exactly, while 商场, 游艺厅, 游泳场, 录像厅 and 候车 match anywhere
			// in the title. The first check that hits wins, so 大型商场 gets sd, and a title that
			// matches nothing gets icon_gcoding. A null title throws at the first contains check.
			if ("旅店".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.ld);
			} else if ("美容店".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.lfd);
			} else if ("理发店".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.lfd);
			} else if ("饭馆".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.fd);
			} else if ("公共浴室".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.lywqp);
			} else if ("音乐厅".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.yyt);
			} else if (vo.getText().contains("商场")) {
				view.iv.setImageResource(R.drawable.sd);
			} else if ("影剧院".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.yjy);
			} else if ("宾馆".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.zhusuwqp);
			} else if (vo.getText().contains("游艺厅")) {
				view.iv.setImageResource(R.drawable.yyt);
			} else if ("咖啡馆".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.kft);
			} else if ("展览馆".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.zlg);
			} else if ("博物馆".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.zlg);
			} else if ("美术馆".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.zlg);
			} else if ("图书馆".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.zlg);
			} else if ("茶座".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.cz);
			} else if ("酒吧".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.jb);
			} else if ("招待所".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.zhusuwqp);
			} else if (vo.getText().contains("游泳场")) {
				view.iv.setImageResource(R.drawable.youyongwqp);
			} else if ("舞厅".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.zhusuwqp);
			} else if ("候诊室".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.ywswqp);
			} else if ("书店".equals(vo.getText())) {
				view.iv.setImageResource(R.drawable.sd);
			} else if (vo.getText().contains("录像厅")) {
				view.iv.setImageResource(R.drawable.lxt);
			} else if (vo.getText().contains("候车")) {
				view.iv.setImageResource(R.drawable.hzs);
			} else {
				view.iv.setImageResource(R.drawable.icon_gcoding);
			}
			view.tv.setText(vo.getText());
			// A null key renders as empty text.
			view.et.setText(vo.getKey() == null ? "" : "" + vo.getKey());
			view.setOnClickListener(onItemClickListener);
			return view;
		}

	}

	/**
	 * 包裹一条数据项
	 */
	public static class SampleItemView extends LinearLayout {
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
		 * Inflates ext_simple_list_sidebar_row with this layout as parent and binds the icon,
		 * title and key views by id.
		 */
		public SampleItemView(Context context) {
			super(context);
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.ext_simple_list_sidebar_row, this);
			iv = (ImageView) v.findViewById(R.id.row_icon);
			tv = (TextView) v.findViewById(R.id.row_title);
			et = (EditText) v.findViewById(R.id.row_id);
		}
	}
}
