/*
 * Shows the regulation list for one category chosen elsewhere, inside the same right-hand
 * sliding-menu layout as the category screen. The category id and title come from the launching
 * Intent, and the id is appended to the list URL. A sidebar click sets the list's type id from the
 * clicked item and reloads the list.
 */
package scs.app;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import scs.app.config.Config;
import scs.app.frag.Attr5ListFragment;
import scs.app.frag.SampleListSidebarFragment;

public class LawsListActivity extends SlidingFragmentActivity {
	private Attr5ListFragment mContent;

	protected ListFragment mFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.app_activity_special_subject_container);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMode(SlidingMenu.RIGHT);

		// Both extras must be present, because getString returns null for a missing key and the
		// toString call then throws.
		String id = getIntent().getExtras().getString("id").toString();
		String title = getIntent().getExtras().getString("title").toString();
		// For example, id 12 gives a request address of INTF_FLFG_LIST_URL followed directly by
		// 12, with no separator added.
		mContent = new Attr5ListFragment(title, R.string.app_menu_fgcx,
				Config.INTF_FLFG_LIST_URL + id, Config.INTF_FLFG_LIST_METHOD);
		setContentView(R.layout.app_content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		setBehindContentView(R.layout.app_menu_frame);
		final SampleListSidebarFragment sidebar = new SampleListSidebarFragment();
		sidebar.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleListSidebarFragment.SampleItemView view = (SampleListSidebarFragment.SampleItemView) v;
				sidebar.setTitle(view.tv.getText());
				mContent.getTypeId().setText(view.et.getText().toString());
				mContent.loadData();
				toggle();
			}
		});
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, sidebar).commit();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

}
