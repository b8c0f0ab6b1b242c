/*
 * Builds the guide screen, with a guide list fragment in the main frame and a category sidebar in
 * a sliding menu on the right. When a sidebar item is clicked, the handler sets the sidebar title
 * to the item's text, writes the item's key into the list fragment's type field, reloads the list
 * and closes the menu. The click handler reaches the list through mContent, which is assigned
 * before the listener is registered.
 */
package scs.app;

import android.os.Bundle;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import scs.app.config.Config;
import scs.app.frag.GuideListFragment;
import scs.app.frag.GuideSidebarFragment;
import scs.app.vo.NewsTypeVO;

/**
 * 办事指南：指南列表和右侧的分类菜单
 */
public class GuideActivity extends SlidingFragmentActivity {
	private GuideListFragment mContent;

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
		// RIGHT mode opens the menu from the right edge, where the sidebar fragment is placed
		// below.
		sm.setMode(SlidingMenu.RIGHT);

		// Created before the sidebar listener because the click handler dereferences mContent.
		mContent = new GuideListFragment(R.string.app_menu_bszn, Config.INTF_BSZN_LIST_URL, Config.INTF_BSZN_LIST_METHOD);
		setContentView(R.layout.app_content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		setBehindContentView(R.layout.app_menu_frame);
		final GuideSidebarFragment sidebar = new GuideSidebarFragment();
		sidebar.setOnItemClickListener(new GuideSidebarFragment.OnItemClickListener() {
			@Override
			public void onItemClick(View view, NewsTypeVO vo) {
				sidebar.setTitle(vo.getText());
				// The category key is set on the fragment before loadData runs.
				mContent.getTypeId().setText(vo.getKey());
				mContent.loadData();
				// The menu is open when the click happens, so toggle closes it and shows the
				// reloaded list.
				toggle();
			}
		});
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, sidebar).commit();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
}
