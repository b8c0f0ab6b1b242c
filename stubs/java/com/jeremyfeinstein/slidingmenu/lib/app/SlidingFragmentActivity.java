// Stand-in for the SlidingMenu library (not served by any registry here), for Robolectric runs:
// a small working replacement, not a copy.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window holds a SlidingMenu: setContentView fills its content and
 * setBehindContentView its menu, both in the activity's views at once.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Puts the layout as the content above the menu. */
    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(layoutResID);
    }

    /** Puts the layout as the menu, replacing an earlier one. */
    public void setBehindContentView(int layoutResID) {
        // Unlike the library, no error comes when setBehindContentView is never called.
        slidingMenu.setMenu(layoutResID);
    }

    /** Opens the menu when closed, closes it when open. */
    public void toggle() {
        slidingMenu.toggle();
    }
}
