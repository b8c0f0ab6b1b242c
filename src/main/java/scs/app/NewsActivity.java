/*
 * Builds a news screen with a list fragment in front and a news-type sidebar in a sliding menu.
 * The list starts on the fragment created here. Choosing a sidebar type retitles the sidebar,
 * writes the type's key into the list fragment, reloads the list and closes the menu.
 */
package scs.app;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import scs.app.config.Config;
import scs.app.frag.NewsListFragment;
import scs.app.frag.NewsSidebarFragment;
import scs.app.vo.NewsTypeVO;

public class NewsActivity extends SlidingFragmentActivity {
	protected ListFragment mFrag;
	private NewsListFragment mContent;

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
		
		// RIGHT mode makes the menu slide in from the right edge.
		sm.setMode(SlidingMenu.RIGHT);
		
		// The sidebar later swaps the type key held by this fragment and reloads it in place.
		mContent  = new NewsListFragment(R.string.app_menu_xwxc, Config.INTF_XWXC_LIST_URL, Config.INTF_XWXC_LIST_METHOD);
		setContentView(R.layout.app_content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		
		// set the sidebar menu
		setBehindContentView(R.layout.app_menu_frame);
		final NewsSidebarFragment sidebar = new NewsSidebarFragment();
		sidebar.setOnItemClickListener(new NewsSidebarFragment.OnItemClickListener() {
			@Override
			public void onItemClick(View view, NewsTypeVO vo) {
				sidebar.setTitle(vo.getText());
				// The key must be written before loadData so that the reload requests the chosen
				// type.
				mContent.getTypeId().setText(vo.getKey());
				mContent.loadData();
				// toggle closes the menu, which is open while one of its items is being clicked.
				toggle();
			}
		});
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, sidebar).commit();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
}
