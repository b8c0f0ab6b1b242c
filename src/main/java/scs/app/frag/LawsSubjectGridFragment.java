/*
 * Shows a pull-to-refresh grid of LSKvVO entries. The creator supplies a title resource id, a url,
 * a method and whether the type selector is shown; these four values go into the saved-state
 * bundle and are read back in onCreate. onCreateView binds ImageAdapter to the public list field,
 * and setData replaces that list's contents. Each cell loads its image through ImageLoader and,
 * when tapped, opens LawsListActivity with the item's key and text. The back button finishes the
 * host activity, and the type area casts the host to SlidingFragmentActivity to toggle its menu.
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

import scs.app.LawsListActivity;
import scs.app.R;
import scs.app.ext.ILoadingLayout;
import scs.app.ext.PullToRefreshBase;
import scs.app.ext.PullToRefreshGridView;
import scs.app.imageutils.ImageLoader;
import scs.app.thread.ThreadPool;
import scs.app.vo.LSKvVO;

public class LawsSubjectGridFragment extends Fragment {
	
	/**
	 * A string resource id that onCreateView passes to menuTitle.setText.
	 */
	private int titleId;

	private ImageView backToIndex;
	/**
	 * 标题说明
	 */
	private TextView menuTitle;
	private PullToRefreshGridView gridView;
	
	
	private String url;
	private int method;
	private int currentPage = 1;
	private int maxAmount = 10;
	/**
	 * 每页数量
	 */
	private final int pageSize = 10;
	private boolean hasType = true;
	/**
	 *加载新数据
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
	
	/** 子菜单按钮 */
	private LinearLayout typeLayout;
	
	
	public LawsSubjectGridFragment(int titleId,String url, int method) {
		// getActivity() returns null while a fragment is being constructed, so the ImageLoader
		// receives a null context here, which it does not need.
		imageLoader = new ImageLoader(getActivity());
		this.url = url;
		this.method = method;
		this.titleId = titleId;
	}
	
	public LawsSubjectGridFragment(int titleId, String url, int method,
			boolean hasType) {
		imageLoader = new ImageLoader(getActivity());
		this.url = url;
		this.method = method;
		this.hasType = hasType;
		this.titleId = titleId;
	}

	/**
	 * 系统重建界面时使用，参数在 onCreate 中从保存的状态恢复
	 */
	public LawsSubjectGridFragment() {
		// Defaults are a null url, method 0 and hasType left true, until onCreate copies in saved
		// values.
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
		// These keys must match the ones onCreate reads back.
		outState.putInt("titleId", titleId);
		outState.putString("url", url);
		outState.putInt("method", method);
		outState.putBoolean("hasType", hasType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_activity_special_subject_grid, null);
		backToIndex = (ImageView) view.findViewById(R.id.backToIndex);
		typeId = (EditText)view.findViewById(R.id.typeId);
		typeLayout = (LinearLayout)view.findViewById(R.id.typeLayout);
		menuTitle = (TextView)view.findViewById(R.id.menuTitle);
		menuTitle.setText(titleId);
		// Hiding typeLayout also hides its click target, so the sliding menu can then only be
		// opened in other ways.
		if(!hasType){
			typeLayout.setVisibility(View.GONE);
		}
		gridView = (PullToRefreshGridView) view.findViewById(R.id.gridView);
		// 设置下拉可以刷新和加载更多
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		// 获取UItem 头布局
		ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);
		// 设置正在下拉的提示文字
		startLabels.setPullLabel("下拉刷新");
		// 设置正在刷新的提示文字
		startLabels.setRefreshingLabel("正在载入...");
		// 设置释放的提示文字
		startLabels.setReleaseLabel("松开刷新");
		// 获取UITem 尾布局
		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);
		// 设置正在上提的提示
		endLabels.setPullLabel("更多");
		// 设置正在载入的提示
		endLabels.setRefreshingLabel("正在载入...");
		// 设置释放的提示
		endLabels.setReleaseLabel("更多");
		
		// The adapter wraps the same list object as the field, so later changes to that list show
		// up once notifyDataSetChanged runs.
		mAdapter = new ImageAdapter(getActivity(), R.layout.laws_grid_list_item, list);
		gridView.setAdapter(mAdapter);
		
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// Pulling in either direction only ends the animation; neither direction loads
				// data.
				gridView.onRefreshComplete();// 关闭刷新动画
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				gridView.onRefreshComplete();// 关闭加载动画
			}
		});
		
		_registerEvent();
		return view;
	}
	
	/**
	 * Copies into the existing list instead of replacing the reference, because mAdapter keeps the
	 * original object. It needs onCreateView to have run first, since mAdapter is assigned there.
	 */
	public void setData(ArrayList<LSKvVO> list){
		this.list.clear();
		this.list.addAll(list);
		mAdapter.notifyDataSetChanged();
	}
	
	public TextView getMenuTitle() {
		return menuTitle;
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
				((SlidingFragmentActivity)LawsSubjectGridFragment.this.getActivity()).toggle();
			}
		});
	}
	
	/**
	 * gridview adapter数据
	 */
	public ArrayList<LSKvVO> list = new ArrayList<LSKvVO>();
	private ArrayAdapter<LSKvVO> mAdapter;
	ImageLoader imageLoader;
	public void loadData(){
		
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
	 * Posting through ThreadPool lets callers on any thread show the toast.
	 */
	private void _showTip(final String msg){
		ThreadPool.post(new Runnable() {
			
			@Override
			public void run() {
				 Toast.makeText(LawsSubjectGridFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * gridview adapter
	 */
	public class ImageAdapter extends ArrayAdapter<LSKvVO> {
		private int resource;
		public ImageAdapter(Context context, int textViewResourceId,
				ArrayList<LSKvVO> list) {
			super(context, textViewResourceId, list);
			resource = textViewResourceId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses the recycled cell when there is one, and inflates a new one only for the
			// first cells.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.laws_grid_list_item,
						parent, false);
			} else {
				view = convertView;
			}
			// Reads from the fragment's list field, which is the same object that backs this
			// adapter.
			LSKvVO vo = list.get(position);
			ImageView imageContent = (ImageView) view
					.findViewById(R.id.imageContent);
			imageLoader.DisplayImage(vo.getImgURL(), imageContent);
			
			TextView textTV = (TextView) view
					.findViewById(R.id.textTV);
			textTV.setText(vo.getText());
			
			RelativeLayout gridMenu = (RelativeLayout)view.findViewById(R.id.gridMenu);
			// The listener is set again on every bind so that a recycled cell opens the entry for
			// its current position, not the one it first showed.
			gridMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Passes the item's key as "id" and its text as "title" to LawsListActivity.
					intent.putExtra("id", list.get(position).getKey());
					intent.putExtra("title", list.get(position).getText());
					intent.setClass(LawsSubjectGridFragment.this.getActivity(), LawsListActivity.class);
					
					startActivity( intent);
				}
			});
			
			return view;
		}

	}
	
}
