/*
 * Shows a grid of LSKvVO items, each with an image and text, under a title bar with an optional
 * type header, and supports pulling from the top or the bottom. The title id, url, method and type
 * flag given to a constructor are written to the saved state and read back in onCreate. This keeps
 * them when the fragment is rebuilt through the no-argument constructor. onCreateView inflates the
 * layout, binds the grid to an ImageAdapter over the shared list and registers the click handlers;
 * setData then swaps that list's contents. Tapping a cell opens SpecialSubjectListActivity with
 * the item's key and text.
 */
package scs.app.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

import scs.app.R;
import scs.app.SpecialSubjectListActivity;
import scs.app.ext.GridViewAdapter;
import scs.app.ext.ILoadingLayout;
import scs.app.ext.PullToRefreshBase;
import scs.app.ext.PullToRefreshGridView;
import scs.app.imageutils.ImageLoader;
import scs.app.thread.ThreadPool;
import scs.app.vo.LSKvVO;

public class SubjectGridFragment extends Fragment {
	private int titleId;
	private String url;
	private int method;
	/* 管理类型ID */
	private EditText typeId;
	/* 管理返回按钮 */
	private ImageView backToIndex;
	/* 管理标题文字 */
	private TextView menuTitle;
	/* 管理下拉显示 */
	private LinearLayout typeLayout;
	/* 文档适配器 */
	private GridViewAdapter adapter;
	/**
	 * Backs the grid and wraps the same list object as the field list, so edits to that list
	 * appear once notifyDataSetChanged is called.
	 */
	private ArrayAdapter<LSKvVO> mAdapter;
	/* 列表当前加载页 */
	private int currentPage = 1;
	/* 列表数据 */
	public ArrayList<LSKvVO> list;
	/* 列表每页显示条数 */
	private final int pageSize = 10;
	/* 列表最多条数 */
	private int maxAmount = 10;
	/** 刷新数据 */
	private static final int REFRESH = 0;
	/** 加载更多 */
	private static final int MORE = 1;
	/** 初始化数据 */
	private static final int INIT = 2;

	/**
	 * Stays true unless the four-argument constructor sets it; when false, onCreateView hides the
	 * type header.
	 */
	private boolean hasType = true;

	/* 图片加载 */
	ImageLoader imageLoader;

	private PullToRefreshGridView gridView;

	/**
	 * Non-default constructors are not used when the system recreates a fragment, so titleId, url
	 * and method are kept in the saved state and restored by onCreate.
	 */
	public SubjectGridFragment(int titleId, String url, int method) {
		// The list is made once here and never replaced, so the adapter and setData always work on
		// the same instance.
		list = new ArrayList<LSKvVO>();
		// getActivity() returns null here because the fragment is not yet attached, so the loader
		// gets a null context, which it does not need.
		this.imageLoader = new ImageLoader(getActivity());
		this.url = url;
		this.method = method;
		this.titleId = titleId;
	}

	/**
	 * Same as the three-argument constructor, but it also lets the caller hide the type header.
	 */
	public SubjectGridFragment(int titleId, String url, int method, boolean hasType) {
		list = new ArrayList<LSKvVO>();
		this.imageLoader = new ImageLoader(getActivity());
		this.url = url;
		this.method = method;
		this.hasType = hasType;
		this.titleId = titleId;
	}

	/**
	 * 系统重建界面时使用，参数在 onCreate 中从保存的状态恢复
	 */
	public SubjectGridFragment() {
		// The values stay 0, null and 0 unless onCreate finds saved state to restore.
		this(0, null, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no saved state, such as on first creation, the values from the constructor are
		// kept.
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
		View v = inflater.inflate(R.layout.app_activity_special_subject_grid,
				null);

		backToIndex = (ImageView) v.findViewById(R.id.backToIndex);
		typeId = (EditText) v.findViewById(R.id.typeId);
		typeLayout = (LinearLayout) v.findViewById(R.id.typeLayout);
		menuTitle = (TextView) v.findViewById(R.id.menuTitle);
		// The int overload of setText looks up a string resource, so titleId must be a valid
		// resource id at this point.
		menuTitle.setText(titleId);

		if (hasType == false) {
			typeLayout.setVisibility(View.GONE);
		}

		gridView = (PullToRefreshGridView) v.findViewById(R.id.gridView);

		// BOTH allows a pull from the top and from the bottom; each direction gets its own label
		// set below.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);

		// The proxy flags (true, false) select only the header's loading layout, and (false, true)
		// selects only the footer's.
		ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);// 下拉刷新时
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("松开刷新");

		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);// 上拉时
		endLabels.setPullLabel("更多");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("更多");

		mAdapter = new ImageAdapter(this.getActivity(), R.layout.grid_list_item,
				list);
		gridView.setAdapter(mAdapter);

		// Both callbacks only log and end the refresh indicator; neither one changes list.
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				gridView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				gridView.onRefreshComplete();
			}

		});

		_registerEvent();// 注册事件

		return v;
	}

	/**
	 * Must run after onCreateView, because mAdapter is only created there. It copies the items
	 * into the shared list rather than keeping the caller's list, and a null argument throws at
	 * addAll.
	 */
	public void setData(ArrayList<LSKvVO> list) {
		this.list.clear();
		this.list.addAll(list);
		this.mAdapter.notifyDataSetChanged();
	}

	public TextView getMenuTitle() {
		return menuTitle;
	}

	/**
	 * 数据加载完毕
	 * 
	 * @param requestCode
	 * */
	private void loadMoreComplete(int requestCode) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 事件注册
	 */
	private void _registerEvent() {
		/* 返回按钮 */
		backToIndex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// This closes the whole host activity, not just this fragment.
				SubjectGridFragment.this.getActivity().finish();
			}
		});
		/* 下拉按钮 */
		typeLayout.setOnClickListener(new View.OnClickListener() {

			// The cast needs the host to be a SlidingFragmentActivity; any other host throws
			// ClassCastException on a tap.
			@Override
			public void onClick(View v) {
				((SlidingFragmentActivity) getActivity()).toggle();
			}
		});

	}

	/**
	 * 加载数据
	 */
	public void loadData() {
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public EditText getTypeId() {
		return typeId;
	}

	/**
	 * 服务器连接错误
	 */
	private void _onConnErrorTip() {
		_showTip("连接服务器出错!");
	}

	private void _showTip(final String msg) {
		ThreadPool.post(new Runnable() {
			public void run() {
				// getActivity() is read when the runnable runs, not when _showTip is called.
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public class ImageAdapter extends ArrayAdapter<LSKvVO> {

		private int resource;

		public ImageAdapter(Context context, int resource,
				ArrayList<LSKvVO> list) {
			super(context, resource, list);
			this.resource = resource;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled convertView is reused as it is, and only a null one is inflated, from
			// grid_list_item.
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.grid_list_item, parent, false);
			}

			// Reads from the fragment's list, which is the same list the adapter was given.
			final LSKvVO vo = list.get(position);

			imageLoader
					.DisplayImage(vo.getImgURL(), (ImageView) v.findViewById(R.id.imageContent));

			TextView tv = (TextView) v.findViewById(R.id.textTV);
			tv.setText(vo.getText());

			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.gridMenu);

			// A new listener is set on each bind and replaces the old one on a recycled view. It
			// reads list.get(position) at click time, so it sees whatever item is at that position
			// when tapped.
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SpecialSubjectListActivity.class);
					intent.putExtra("id", list.get(position).getKey());
					intent.putExtra("title", list.get(position).getText());
					startActivity(intent);
				}
			});

			return v;
		}

	}
}
