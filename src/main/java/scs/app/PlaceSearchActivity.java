/*
 * Hosts a place search screen: a shared name field above tabbed search forms shown in a ViewPager.
 * _init pairs each form with its tab title and underline in the pages array. onCreate then feeds
 * forms from that array to the pager adapter and hooks up their tab titles. Tab clicks move the
 * pager, page changes move the underline, and the search icon calls search on the form at the
 * pager's current position. Each form reads the name field back through getQueryMc.
 */
package scs.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchActivity extends Activity {
	
	ViewPager viewPager;
	/**
	 * Indexed by tab position; each entry's index equals its slot and is used as the pager
	 * position.
	 */
	PageBtnMap pages[] = new PageBtnMap[3];
	MyPagerAdapter pagerAdapter = new MyPagerAdapter();
	private ImageView backToIndexButton;
	private EditText editText1;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_activity_place_search);
        backToIndexButton = (ImageView)this.findViewById(R.id.backToIndex);
		viewPager = ((ViewPager) this.findViewById(R.id.viewPager));
		editText1 = (EditText) this.findViewById(R.id.editText1);
        // _init must run first, because the loop below reads the entries it fills.
        _init();
        
        // len is pages.length - 1, so this loop covers only pages[0] and pages[1].
        int len = pages.length - 1;
        for (int i = 0; i < len; i++) {
        	PageBtnMap pbm = pages[i];
			pagerAdapter.addView(pbm.page);
			pbm.tabTitle.setOnClickListener(tabClickListener);
		}
        ImageView searchIV = (ImageView)findViewById(R.id.searchIV);
        searchIV.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View arg0) {
        		int currItem = viewPager.getCurrentItem();
        		// Position 0 maps to the first form, 1 to the second, and any other position to
        		// the third.
        		if(currItem == 0) {
        			PageBtnMap pbm = pages[0];
        			PlaceSearchTab1 pst1 = (PlaceSearchTab1)pbm.page;
        			pst1.search();
        		} else if(currItem == 1) {
        			PageBtnMap pbm = pages[1];
        			PlaceSearchTab2 pst2 = (PlaceSearchTab2)pbm.page;
        			pst2.search();
        		} else {
        			PageBtnMap pbm = pages[2];
        			PlaceSearchTab3 pst3 = (PlaceSearchTab3)pbm.page;
        			pst3.search();
        		}
        	}
		});
        editText1.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(manager.isActive())
						manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				// Enter only hides the keyboard; returning false leaves the key event for normal
				// handling.
				return false;
			}
		});
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
				_setPageBar(index);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
		});
        // The page listener reacts only to changes, so the first underline is set directly here.
        _setPageBar(0);
        _registerEvent();
    }
	
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			PageBtnMap pbm;
			int len = pages.length - 1;
			for(int i = 0; i < len; i++) {
				pbm = pages[i];
				// The clicked title gets its underline and the pager moves to its page; the other
				// underlines are hidden.
				if(v == pbm.tabTitle){
					pbm.tabLine.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(pbm.index);
				}else{
					pbm.tabLine.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	
	private void _init() {
		PageBtnMap pbm0 = new PageBtnMap();
		pbm0.index = 0;
		pbm0.tabTitle = (TextView)findViewById(R.id.tabTv1);
		pbm0.tabLine = findViewById(R.id.tabLine1);
		// Each tab gets this activity so its search can read the shared name field through
		// getQueryMc.
		pbm0.page = new PlaceSearchTab1(this, getApplicationContext(), null);
		pages[0] = pbm0;
		
		PageBtnMap pbm1 = new PageBtnMap();
		pbm1.index = 1;
		pbm1.tabTitle = (TextView)findViewById(R.id.tabTv2);
		pbm1.tabLine = findViewById(R.id.tabLine2);
		pbm1.page = new PlaceSearchTab2(this, getApplicationContext(), null);
		pages[1] = pbm1;
		
		PageBtnMap pbm2 = new PageBtnMap();
		pbm2.index = 2;
		pbm2.tabTitle = (TextView)findViewById(R.id.tabTv3);
		pbm2.tabLine = findViewById(R.id.tabLine3);
		pbm2.page = new PlaceSearchTab3(this, getApplicationContext(), null);
		pages[2] = pbm2;
	}
	
	/**
	 * Links one pager position to its form view, underline and tab title.
	 */
	class PageBtnMap {
		int index;
		View page;
		View tabLine;
		TextView tabTitle;
		
	}
	
	/**
	 * Returns the raw text, which may be empty; PlaceSearchTab1 passes it on unchanged as the mc
	 * extra.
	 */
	public String getQueryMc(){
		return editText1.getText().toString();
	}
	
	private void _setPageBar(int index) {
		int len = pages.length - 1;
		for(int i = 0; i < len; i++) {
			PageBtnMap pbm = pages[i];
			if((index == i)) {
				pbm.tabLine.setVisibility(View.VISIBLE);
			} else {
				pbm.tabLine.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void _registerEvent() {
		backToIndexButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaceSearchActivity.this.finish();
			}
		});
	}
	
	class MyPagerAdapter extends PagerAdapter {

		public List<View> mListViews = new ArrayList<View>();

		void addView(View v) {
			mListViews.add(v);
		}
		
		/**
		 * Removes the view at the given position; the view stays in mListViews so instantiateItem
		 * can add it again.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));

		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return mListViews.size();
		}

		/**
		 * The view itself is the page key, which isViewFromObject checks by identity.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved, so restoreState has nothing to read.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}

	}
}
