/*
 * Provides one place search form with type and level drop-down lists, filled from Store arrays,
 * and a seek bar for distance. Picking a list item copies its key into an edit field and its text
 * into a label, then closes the list. search() sends the host's name text, both keys and the seek
 * bar value as string extras to PlaceListActivity, which parses them into filters. The constructor
 * inflates the layout and wires the listeners, then fills the lists and sets the default range.
 */
package scs.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import scs.app.config.Config;
import scs.app.ext.DropDownListItem;
import scs.app.utils.Store;
import scs.app.vo.LSKvVO;

public class PlaceSearchTab1 extends RelativeLayout {
	private PlaceSearchActivity activity;
	
	private RelativeLayout selLx, selDj;
	/**
	 * Holds both drop-down lists so that one click can close them all before opening the chosen
	 * one.
	 */
	private ScrollView[] dropLists = new ScrollView[2];// 下拉列表
	private ScrollView svLx; private LinearLayout llLx;
	private ScrollView svDj; private LinearLayout llDj;
	private TextView tvLx; private EditText etLx;
	private TextView tvDj; private EditText etDj;
	/**
	 * Progress is the distance in metres; PlaceListActivity sends it divided by 1000.
	 */
	private SeekBar skSr;
	private TextView tvSr;
	
	public PlaceSearchTab1(PlaceSearchActivity act, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = act;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.app_layout_place_search_tab_1, this);
		selLx = (RelativeLayout)view.findViewById(R.id.selLx);
		selDj = (RelativeLayout)view.findViewById(R.id.selDj);
		svLx = (ScrollView) view.findViewById(R.id.svLx); 
		llLx = (LinearLayout) view.findViewById(R.id.llLx);
		svDj = (ScrollView) view.findViewById(R.id.svDj);
		llDj = (LinearLayout) view.findViewById(R.id.llDj);
		tvLx = (TextView) view.findViewById(R.id.tvLx);
		etLx = (EditText) view.findViewById(R.id.etLx);
		tvDj = (TextView) view.findViewById(R.id.tvDj);
		etDj = (EditText) view.findViewById(R.id.etDj);
		skSr = (SeekBar) view.findViewById(R.id.skSr);
		tvSr = (TextView) view.findViewById(R.id.tvSr);
		// The maximum is set before _initSeekBar, so the default range is not clipped to a smaller
		// maximum.
		skSr.setMax(Config.MAX_RANGE);
		this.dropLists[0] = this.svDj;
		this.dropLists[1] = this.svLx;
		view.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PlaceSearchTab1.this.search();
			}
		});
		
		// The seek bar listener is registered before the default progress is set, so setting the
		// default can update the label through the listener.
		_registerEvent();
		_initSelItems();
		_initSeekBar();
	}
	
	public void search() {
		Intent intent = new Intent(this.getContext(), PlaceListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mc", activity.getQueryMc());
		// The keys are sent as they stand in etLx and etDj; PlaceListActivity parses them as
		// integers and skips blank ones.
		bundle.putString("lx", etLx.getText().toString());
		bundle.putString("dj", etDj.getText().toString());
		// The range is always sent as a number string, 0 included.
		bundle.putString("range", String.valueOf(skSr.getProgress()));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 被点击的下拉框设置为显示，其它框设置为隐藏。
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		// Clicks on this layout itself also land here, so they close both lists without opening
		// one.
		public void onClick(View v) {
			int len = dropLists.length;
			for(int i = 0; i < len; i++) {
				dropLists[i].setVisibility(View.GONE);
			}
			if(v == selLx) {
				svLx.getLayoutParams().width = selLx.getWidth();//设置下拉框和点击的框想跟一样宽
				svLx.setVisibility(View.VISIBLE);
			} else if(v == selDj) {
				svDj.getLayoutParams().width = selDj.getWidth();
				svDj.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private View.OnClickListener onLxItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every item added in _initSelItems is a DropDownListItem, so this cast holds for
			// them.
			DropDownListItem iv = (DropDownListItem)v;
			String etText = iv.getEt().getText().toString();
			String tvText = iv.getTv().getText().toString();
			etLx.setText(etText);
			tvLx.setText(tvText);
			svLx.setVisibility(View.GONE);
		}
	};
	
	private View.OnClickListener onDjItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DropDownListItem iv = (DropDownListItem)v;
			String etText = iv.getEt().getText().toString();
			String tvText = iv.getTv().getText().toString();
			etDj.setText(etText);
			tvDj.setText(tvText);
			svDj.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 初始化下拉框内容
	 */
	private void _initSelItems() {
		// The first item repeats the current label with a down arrow and gets no key here. The
		// loops then add one item per Store entry, with its key in the edit field.
		DropDownListItem lxItem = new DropDownListItem(this.getContext(), null);
		lxItem.getTv().setText(tvLx.getText());
		lxItem.getIv().setImageResource(R.drawable.button_down);
		lxItem.setOnClickListener(onLxItemClickListener);
		llLx.addView(lxItem);
		LSKvVO[] lxArray = Store.placeTypeArray;
		for(LSKvVO vo : lxArray) {
			DropDownListItem it = new DropDownListItem(this.getContext(), null);
			it.getTv().setText(vo.getText());
			it.getEt().setText(vo.getKey().toString());
			it.setOnClickListener(onLxItemClickListener);
			llLx.addView(it);
		}
		DropDownListItem djItem = new DropDownListItem(this.getContext(), null);
		djItem.getTv().setText(tvDj.getText());
		djItem.getIv().setImageResource(R.drawable.button_down);
		djItem.setOnClickListener(onDjItemClickListener);
		llDj.addView(djItem);
		LSKvVO[] djArray = Store.placeLevelArray;
		for(LSKvVO vo : djArray) {
			DropDownListItem it = new DropDownListItem(this.getContext(), null);
			it.getTv().setText(vo.getText());
			it.getEt().setText(vo.getKey().toString());
			it.setOnClickListener(onDjItemClickListener);
			llDj.addView(it);
		}
	}
	
	private void _initSeekBar() {
		skSr.setProgress(Config.DEFAULT_RANGE);
	}
	
	private void _registerEvent() {
		this.setOnClickListener(onClickListener);
		selLx.setOnClickListener(onClickListener);
		selDj.setOnClickListener(onClickListener);
		skSr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows the progress in kilometres with two decimals; for example, 2500 becomes
				// 2.50.
				tvSr.setText(String.format("%.2f", progress / 1000f));
			}
		});
	}
}
