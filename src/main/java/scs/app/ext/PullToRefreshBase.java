/*
 * Generic pull-to-refresh container. The subclass supplies the inner view T and reports when it is
 * at its top or bottom edge; this class places that view between a header and a footer
 * LoadingLayout. dispatchTouchEvent tracks each touch: a downward drag at the top edge drives the
 * header and an upward drag at the bottom edge drives the footer, each allowed only by the current
 * Mode. A release past threshold calls refresh, which shows the refreshing label and calls
 * onPullDownToRefresh or onPullUpToRefresh. refreshing then stays true, and all pulls are ignored,
 * until the caller invokes onRefreshComplete.
 */
package scs.app.ext;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器: a vertical layout of a header, the refreshable view T made by the
 * subclass, and a footer. Pulling past the top edge (down) or the bottom edge (up) and releasing
 * shows the refreshing label and calls the matching OnRefreshListener2 method.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 可拉动的方向
     */
    public static enum Mode {
        /** 只能下拉(默认) */
        PULL_FROM_START,
        /** 只能上拉 */
        PULL_FROM_END,
        /** 下拉和上拉都可以 */
        BOTH
    }

    /**
     * Called once for each release past the threshold: onPullDownToRefresh for a header pull,
     * onPullUpToRefresh for a footer pull.
     */
    public static interface OnRefreshListener2<V extends View> {

        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private LoadingLayout header;
    private LoadingLayout footer;
    /**
     * Created by the subclass during this class's constructor and added between the header and the
     * footer.
     */
    protected T mRefreshableView;

    /**
     * Read by updatePull on every move, so a change takes effect on the next move.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;

    /** 拉动超过此距离(px)后松开即刷新 */
    private final int threshold;
    /**
     * Finger y that the pull distance is measured from. It is reset on touch down and whenever
     * neither edge applies.
     */
    private float startY;
    /** 正在拉动的头部或尾部, 没有拉动时为 null */
    private LoadingLayout pulling;
    /**
     * Set by refresh and cleared only by onRefreshComplete.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60 dp in pixels. For example, density 1.5 gives 90 px.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        header = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footer = new LoadingLayout(context, "上拉加载更多", "松开加载", "正在加载...");
        // Runs inside the superclass constructor, before the subclass's own field initializers, so
        // an override must not rely on the subclass's instance fields.
        mRefreshableView = createRefreshableView(context, attrs);

        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the refreshable view fill the space between the header and
        // the footer.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 由子类创建可刷新的视图
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新视图是否已到顶部
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 可刷新视图是否已到底部
     */
    protected abstract boolean isReadyForPullEnd();

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /**
     * Labels set through the returned proxy go to the header (includeStart) and/or the footer
     * (includeEnd).
     */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        // Each call returns a new proxy that forwards to the chosen layouts; with both flags false
        // its setters do nothing.
        return new ILoadingLayout() {

            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) {
                    header.setPullLabel(pullLabel);
                }
                if (includeEnd) {
                    footer.setPullLabel(pullLabel);
                }
            }

            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) {
                    header.setRefreshingLabel(refreshingLabel);
                }
                if (includeEnd) {
                    footer.setRefreshingLabel(refreshingLabel);
                }
            }

            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) {
                    header.setReleaseLabel(releaseLabel);
                }
                if (includeEnd) {
                    footer.setReleaseLabel(releaseLabel);
                }
            }

            public void setTextTypeface(Typeface tf) {
                if (includeStart) {
                    header.setTextTypeface(tf);
                }
                if (includeEnd) {
                    footer.setTextTypeface(tf);
                }
            }

            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) {
                    header.setLastUpdatedLabel(label);
                }
                if (includeEnd) {
                    footer.setLastUpdatedLabel(label);
                }
            }

            public void setLoadingDrawable(Drawable drawable) {
                if (includeStart) {
                    header.setLoadingDrawable(drawable);
                }
                if (includeEnd) {
                    footer.setLoadingDrawable(drawable);
                }
            }
        };
    }

    /**
     * 结束刷新: 头部和尾部回到下拉(上拉)提示并收起.
     */
    public void onRefreshComplete() {
        // Resets both layouts even though only one was refreshing, and clears pulling so the next
        // touch starts clean.
        refreshing = false;
        pulling = null;
        header.show(LoadingLayout.PULL);
        header.setVisibility(View.GONE);
        footer.show(LoadingLayout.PULL);
        footer.setVisibility(View.GONE);
    }

    /**
     * Watches every touch sequence on its way to the refreshable view; the pull distance counts
     * from where the finger was when the view was last seen at the edge. The events still reach
     * the refreshable view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Each new touch starts a fresh pull measured from here.
            startY = y;
            pulling = null;
            break;
        case MotionEvent.ACTION_MOVE:
            updatePull(y);
            break;
        case MotionEvent.ACTION_UP:
            // updatePull returns true only after assigning pulling, so refresh always has a layout
            // to show.
            if (updatePull(y)) {
                refresh();
            } else {
                endPull();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            endPull();
            break;
        default:
            break;
        }
        // Always passes the event on, so the inner view keeps scrolling during a pull.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 更新拉动状态和提示, 返回是否已超过刷新距离.
     */
    private boolean updatePull(float y) {
        // No new pull is tracked while a refresh is running.
        if (refreshing) {
            return false;
        }
        float dy = y - startY;
        LoadingLayout target = null;
        // The header needs a downward drag, a mode other than PULL_FROM_END and the view at its
        // top; the footer mirrors this with an upward drag. When both edges are ready, the sign of
        // dy decides.
        if (dy > 0 && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
            target = header;
        } else if (dy < 0 && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
            target = footer;
        }
        if (target == null) {
            // 还没到边缘: 从这里重新计算拉动距离
            startY = y;
            endPull();
            return false;
        }
        // If the direction flips within one touch while both edges are ready, the old layout is
        // hidden before the new one is shown.
        if (pulling != null && pulling != target) {
            endPull();
        }
        pulling = target;
        // abs lets the footer's negative dy count too. For example, dy -130 against a 120 px
        // threshold shows the release label.
        boolean release = Math.abs(dy) >= threshold;
        target.show(release ? LoadingLayout.RELEASE : LoadingLayout.PULL);
        target.setVisibility(View.VISIBLE);
        return release;
    }

    private void endPull() {
        // Leaves the layout visible when a refresh is using it.
        if (pulling != null && !refreshing) {
            pulling.show(LoadingLayout.PULL);
            pulling.setVisibility(View.GONE);
        }
        pulling = null;
    }

    private void refresh() {
        // pulling stays set here, and endPull will not hide this layout while refreshing is true.
        LoadingLayout target = pulling;
        refreshing = true;
        target.show(LoadingLayout.REFRESHING);
        // With no listener, the label still switches to refreshing and stays that way until
        // onRefreshComplete.
        if (listener == null) {
            return;
        }
        // Compared by identity: any target that is not the header is the footer.
        if (target == header) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }

    /**
     * 头部/尾部: 一个显示当前状态文字的 TextView, 最后更新时间在第二行.
     */
    static class LoadingLayout extends TextView implements ILoadingLayout {

        /**
         * show uses the state directly as an index into labels, so only these three values are
         * valid.
         */
        static final int PULL = 0;
        static final int RELEASE = 1;
        static final int REFRESHING = 2;

        /**
         * Ordered pull, release, refreshing to match the state constants.
         */
        private CharSequence[] labels;
        /**
         * When null, the text is a single line with only the state label.
         */
        private CharSequence lastUpdated;
        private int state = PULL;

        /**
         * Starts hidden and showing the pull label.
         */
        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            labels = new CharSequence[] { pull, release, refreshing };
            setGravity(Gravity.CENTER);
            // 15 dp of top and bottom padding; for example, 30 px at density 2.0.
            int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            setVisibility(View.GONE);
            show(PULL);
        }

        void show(int state) {
            this.state = state;
            if (lastUpdated == null) {
                setText(labels[state]);
            } else {
                // For example, the refreshing label and an updated-time label become two lines.
                setText(labels[state] + "\n" + lastUpdated);
            }
        }

        public void setPullLabel(CharSequence pullLabel) {
            labels[PULL] = pullLabel;
            // Re-shows the current state so the new label appears at once if it is the one on
            // screen.
            show(state);
        }

        public void setRefreshingLabel(CharSequence refreshingLabel) {
            labels[REFRESHING] = refreshingLabel;
            show(state);
        }

        public void setReleaseLabel(CharSequence releaseLabel) {
            labels[RELEASE] = releaseLabel;
            show(state);
        }

        public void setTextTypeface(Typeface tf) {
            setTypeface(tf);
        }

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdated = label;
            show(state);
        }

        public void setLoadingDrawable(Drawable drawable) {
            // Draws the drawable to the left of the text at its intrinsic size.
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }
}
