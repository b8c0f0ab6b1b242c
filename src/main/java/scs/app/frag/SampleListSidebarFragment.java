/*
 * Shows a sidebar list of key and text rows; tapping a row opens SpecialSubjectListActivity with
 * that row's id and title as extras. It fetches nothing: onActivityCreated only creates an empty
 * adapter, clears list and sets the title. Nothing in this class adds items to list or the
 * adapter.
 */
package scs.app.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import scs.app.R;
import scs.app.SpecialSubjectListActivity;
import scs.app.vo.LSKvVO;

public class SampleListSidebarFragment extends ListFragment {

	private TextView titleView;

	/**
	 * Decides in getView whether a row shows its image resource or hides the icon view.
	 */
	private boolean hasIcon;
	/**
	 * The click handler reads extras from this list by adapter position, so it must hold the same
	 * items in the same order as the adapter.
	 */
	public final ArrayList<LSKvVO> list = new ArrayList<LSKvVO>();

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
		// Clearing here drops any earlier rows, so list has to be filled after onActivityCreated.
		list.clear();
		setTitle("全部分类");
	}

	public class SampleAdapter extends ArrayAdapter<LSKvVO> {

		public SampleAdapter(Context context) {
			super(context, -1);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SampleItemView view = new SampleItemView(getContext());
			LSKvVO vo = getItem(position);
			if (hasIcon) {
				// When icons are on, getImgRes must return a valid drawable id.
				view.iv.setImageResource(vo.getImgRes());
			} else {
				view.iv.setVisibility(View.GONE);
			}
			view.tv.setText(vo.getText());
			view.et.setText(vo.getKey() == null ? "" : "" + vo.getKey());
			// position is final so the click can use it later; the id and title come from list at
			// that position, not from vo.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							SpecialSubjectListActivity.class);
					// The key goes in as a String extra named id, and the text as an extra named
					// title.
					intent.putExtra("id", list.get(position).getKey());
					intent.putExtra("title", list.get(position).getText());
					startActivity(intent);
				}
			});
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
