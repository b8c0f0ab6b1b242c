package scs.app.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scroll view whose children are moved into one inner LinearLayout on layout; addView calls are
 * forwarded to that container.
 */
public class DropDownList extends ScrollView {

    View target;

    public DropDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private View[] childViews;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Once the container is in place, later passes only lay it out.
        if (container != null && container.getParent() == this) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int len;
        // On the first layout pass the current children are taken out and re-parented into the
        // container, which already holds any item added before that pass.
        if ((len = this.getChildCount()) > 0) {
            childViews = new View[(len)];
            for (int i = 0; i < len; i++) {
                childViews[i] = this.getChildAt(i);
            }
            this.removeAllViews();
        }

        // The layout params get FILL_PARENT width, the current view width as height and a weight
        // of 1.
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, this.getWidth(), 1);

        _container().setLayoutParams(ll);
        // addView is overridden to forward into the container, so the container itself goes through
        // super's two-argument form; the one-argument form calls back into addView(View, int)
        super.addView(container, -1);
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                container.addView(childViews[i]);
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    public void onClickItem(DropDownListItem item) {
        // 留给子类实现
    }

    public View getTarget() {
        return this.target;
    }

    public void setTarget(View v) {
        this.target = v;
    }

    /**
     * Sets the width of both this view and its container; only valid after the first layout has
     * created the container.
     */
    public void setWidth(int w) {
        getLayoutParams().width = w;
        container.getLayoutParams().width = w;
    }

    public void setHeight(int h) {
        getLayoutParams().height = h;
        container.getLayoutParams().height = h;
    }
    private LinearLayout container;

    @Override
    public void addView(View c) {
        _container().addView(c);
    }

    @Override
    public void addView(View c, int p) {
        _container().addView(c, p);
    }

    /**
     * The container, made by the first layout pass or by an item added before it.
     */
    private LinearLayout _container() {
        if (container == null) {
            container = new LinearLayout(this.getContext());
        }
        return container;
    }
}
