/*
 * GridView version of PullToRefreshBase: it builds the inner GridView and tells the base when the
 * grid is scrolled to its first or last row. Both edge checks treat an empty grid as ready, so an
 * empty grid can be pulled in either direction the mode allows.
 */
package scs.app.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可下拉刷新、上拉加载的 GridView. The inner GridView is built from the layout's attributes
 * (numColumns and the like) but not its id, which stays with this view.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing attrs applies the layout's GridView attributes, such as column count, to the
        // inner grid.
        GridView gv = new GridView(context, attrs);
        // 布局中的 android:id 属于外层视图
        gv.setId(View.NO_ID);
        // Clearing the id means a lookup by the layout id finds the outer view, not the grid.
        return gv;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView gv = mRefreshableView;
        if (gv.getChildCount() == 0) {
            return true;
        }
        // At the top when item 0 is showing and its top is not above the top padding.
        return gv.getFirstVisiblePosition() == 0
                && gv.getChildAt(0).getTop() >= gv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView gv = mRefreshableView;
        int count = gv.getChildCount();
        if (count == 0) {
            return true;
        }
        // At the bottom when the last adapter item is visible and its cell ends within the bottom
        // padding. For example, a height of 800, padding 0 and a last child bottom of 790
        // qualifies.
        return gv.getLastVisiblePosition() == gv.getCount() - 1
                && gv.getChildAt(count - 1).getBottom() <= gv.getHeight() - gv.getPaddingBottom();
    }
}
