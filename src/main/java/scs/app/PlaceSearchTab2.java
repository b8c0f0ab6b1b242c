/*
 * Shows a search form with two drop-down pickers and a search button, inflated from
 * app_layout_place_search_tab_2 into this RelativeLayout. Each picker is a selector view and a
 * ScrollView whose LinearLayout holds DropDownListItem rows. Choosing a row copies its key text
 * into etLx or etDj and its label into tvLx or tvDj. search() sends the two EditText values, not
 * the labels.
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
import android.widget.TextView;

import scs.app.ext.DropDownListItem;
import scs.app.utils.Store;
import scs.app.vo.LSKvVO;

public class PlaceSearchTab2 extends RelativeLayout {

	private PlaceSearchActivity activity;
	
	private RelativeLayout selLx;
	private RelativeLayout selDj;

	private ScrollView svLx;
	private LinearLayout llLx;
	private ScrollView svDj;
	private LinearLayout llDj;
	
	private TextView tvLx;
	private EditText etLx;
	private TextView tvDj;
	private EditText etDj;
	
	/**
	 * Holds both lists so onClickListener can hide every list before it shows one; index 0 is svDj
	 * and index 1 is svLx.
	 */
	private ScrollView[] dropLists = new ScrollView[2];
	
	public PlaceSearchTab2(PlaceSearchActivity act, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = act;
		//inflate 布局文件
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View _view = inflater.inflate(R.layout.app_layout_place_search_tab_2,this);
        
        /** 初始化UI view **/
        selLx = (RelativeLayout) _view.findViewById(R.id.selLx);  
        selDj = (RelativeLayout) _view.findViewById(R.id.selDj);
        
        svLx = (ScrollView) _view.findViewById(R.id.svLx);
        llLx = (LinearLayout) _view.findViewById(R.id.llLx);
        svDj = (ScrollView) _view.findViewById(R.id.svDj);
        llDj = (LinearLayout) _view.findViewById(R.id.llDj);
        
        tvLx = (TextView) _view.findViewById(R.id.tvLx);
        etLx = (EditText) _view.findViewById(R.id.etLx); 
        tvDj = (TextView) _view.findViewById(R.id.tvDj);
        etDj = (EditText) _view.findViewById(R.id.etDj); 
        
        dropLists[0] = svDj;
        dropLists[1] = svLx;
        
        //查询事件监听
        _view.findViewById(R.id.button1).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				PlaceSearchTab2.this.search();
			}});
        
        // _initSelItems must run after the lookups above, because it reads the current labels of
        // tvLx and tvDj and fills llLx and llDj.
        _registerEvent();
        _initSelItems();
	}

	/**
	 * The tab itself and both selectors share this listener. A tap on the tab background matches
	 * neither branch, so it only closes any open list. A tap on a selector closes both lists, then
	 * opens its own list with the selector's width so the two line up.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int len = dropLists.length;
			int i = 0;
			
			for(;i<len;i++) {
				dropLists[i].setVisibility(View.GONE);
			}
			
			if(v == selLx) {
				svLx.getLayoutParams().width = selLx.getWidth();
				svLx.setVisibility(View.VISIBLE);
			}else if(v == selDj) {
				svDj.getLayoutParams().width = selDj.getWidth();
				svDj.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * lx and dj carry the key text of the chosen rows, so they hold whatever is in the EditTexts
	 * when no row has been picked.
	 */
	public void search() {
		Intent _it = new Intent(this.getContext(),PlaceListActivity.class);
		Bundle _extra = new Bundle();
		_extra.putString("mc", activity.getQueryMc());
		_extra.putString("lx", etLx.getText().toString());
		_extra.putString("dj", etDj.getText().toString());
		_it.putExtras(_extra);
		activity.startActivity(_it);
	}
	
	/**
	 * Each row keeps its key in getEt() and its visible label in getTv().
	 */
	private OnClickListener onLxItemClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DropDownListItem iv = (DropDownListItem)v;
				String evTxt = iv.getEt().getText().toString();
				String tvTxt = iv.getTv().getText().toString();
				
				etLx.setText(evTxt);
				tvLx.setText(tvTxt);
				svLx.setVisibility(View.GONE);
			}
		};
	private OnClickListener onDjItemClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DropDownListItem iv = (DropDownListItem)v;
				String evTxt = iv.getEt().getText().toString();
				String tvTxt = iv.getTv().getText().toString();
				
				etDj.setText(evTxt);
				tvDj.setText(tvTxt);
				svDj.setVisibility(View.GONE);
			}
		};
	
		
	/**
	 * Each list starts with a row that repeats the selector's current label with the button_down
	 * icon and gets no key text here. After it comes one row per Store entry, with its text and
	 * key.toString(). Picking that first row restores the label and puts the row's default key
	 * text into the EditText.
	 */
	private void _initSelItems() {
		DropDownListItem it = new DropDownListItem(getContext(),null);
		it.getTv().setText(tvLx.getText());
		it.getIv().setImageResource(R.drawable.button_down);
		it.setOnClickListener(onLxItemClickListener);
		llLx.addView(it);
		
		for(LSKvVO vo:Store.placeTypeArray) {
			it = new DropDownListItem(getContext(),null);
			it.getTv().setText(vo.getText());
			it.getEt().setText(vo.getKey().toString());
			it.setOnClickListener(onLxItemClickListener);
			llLx.addView(it);
		}
		
		it = new DropDownListItem(getContext(),null);
		it.getTv().setText(tvDj.getText());
		it.getIv().setImageResource(R.drawable.button_down);
		it.setOnClickListener(onDjItemClickListener);
		llDj.addView(it);
		
		for(LSKvVO vo:Store.placeLevelArray) {
			it = new DropDownListItem(getContext(),null);
			it.getTv().setText(vo.getText());
			it.getEt().setText(vo.getKey().toString());
			it.setOnClickListener(onDjItemClickListener);
			llDj.addView(it);
		}
		
	}
	
	private void _registerEvent() {
		setOnClickListener(onClickListener);
		selLx.setOnClickListener(onClickListener);
		selDj.setOnClickListener(onClickListener);
	}
}
