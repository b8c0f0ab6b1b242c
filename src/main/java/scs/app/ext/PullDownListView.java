/*
 * A vertical layout that puts a ListView between a header label and a footer label to provide
 * pull-to-refresh and load-more. dispatchTouchEvent measures a downward drag only while the list
 * sits at its top; releasing past threshold calls refresh, which shows the header and calls
 * onRefresh. loadMore runs on a footer tap or on a downward scroll that reaches the last row, and
 * only while more is set, noMore, loading and refreshing are clear, and a listener exists. The
 * caller must end each cycle with onRefreshComplete or onLoadMoreComplete, because the refreshing
 * and loading flags stay set until then.
 */
package scs.app.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表: a vertical layout of a header, the list mListView and a footer.
 * A pull down from the top of the list and release calls onRefresh; a tap on the footer, or a
 * scroll that brings the last row into view, calls onLoadMore.
 */
public class PullDownListView extends LinearLayout {

    /**
     * Public so callers set the adapter and other list settings directly on the inner list.
     */
    public ListView mListView;

    /** 头部提示 */
    private TextView header;
    /** 尾部提示 */
    private TextView footer;

    /**
     * May be null; then loadMore returns early and refresh only updates the header.
     */
    private OnRefreshListioner refreshListioner;

    /** setMore(true) 后才可加载更多 */
    private boolean more;
    /** setFoot() 后没有更多数据 */
    private boolean noMore;
    /**
     * Set by refresh and cleared only by onRefreshComplete. While it is set, pulls are ignored and
     * loadMore is blocked.
     */
    private boolean refreshing;
    /**
     * Set by loadMore and cleared only by onLoadMoreComplete, so at most one load-more request is
     * outstanding at a time.
     */
    private boolean loading;

    /** 下拉超过此距离(px)后松开即刷新 */
    private final int threshold;
    /**
     * Finger y that the pull distance is measured from. It is reset on every touch down and
     * whenever the list is not at its top.
     */
    private float startY;
    /**
     * True while the header is showing an in-progress pull; endPull hides the header only when
     * this is set.
     */
    private boolean pulling;
    /** 上次滚动时第一个可见行, 只有向下滚动才触发加载更多 */
    private int lastFirstVisible;

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60 dp in pixels. For example, density 2.0 gives 120 px, and the header and footer get a
        // quarter of that (30 px) as top and bottom padding.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, threshold / 4, 0, threshold / 4);
        header.setText("下拉刷新");
        header.setVisibility(View.GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        // Height 0 with weight 1 gives the list all the space left over after the header and
        // footer.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, threshold / 4, 0, threshold / 4);
        footer.setText("点击加载更多");
        footer.setVisibility(View.GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // 只在向下滚动时触发; 数据刷新引起的重新布局不改变第一个可见行, 不会反复触发
                boolean down = firstVisibleItem > lastFirstVisible;
                lastFirstVisible = firstVisibleItem;
                // True when the last visible row is the last item. For example, first 10 plus 8
                // visible reaches a total of 18.
                if (down && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    public interface OnRefreshListioner {
        void onRefresh();

        void onLoadMore();
    }

    public void setRefreshListioner(OnRefreshListioner listioner) {
        this.refreshListioner = listioner;
    }

    /**
     * 打开(或关闭)加载更多, 打开时显示尾部.
     */
    public void setMore(boolean more) {
        this.more = more;
        // Turning load-more on or off also clears any earlier end-of-data state.
        this.noMore = false;
        footer.setText("点击加载更多");
        footer.setVisibility(more ? View.VISIBLE : View.GONE);
    }

    /**
     * 没有更多数据: 尾部提示, 不再加载更多, 直到下一次下拉刷新.
     */
    public void setFoot() {
        // The footer stays visible with the end text, and loadMore now returns early until setMore
        // or refresh clears noMore.
        noMore = true;
        footer.setText("没有更多数据了");
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
        header.setVisibility(View.GONE);
    }

    public void onLoadMoreComplete() {
        loading = false;
        // Keeps the end-of-data text if setFoot was called while this load was running.
        if (!noMore) {
            footer.setText("点击加载更多");
        }
    }

    private void loadMore() {
        // Any one of these blocks the request, so a refresh and a load-more never run at the same
        // time.
        if (!more || noMore || loading || refreshing || refreshListioner == null) {
            return;
        }
        loading = true;
        footer.setText("正在加载...");
        refreshListioner.onLoadMore();
    }

    private void refresh() {
        refreshing = true;
        header.setText("正在刷新...");
        header.setVisibility(View.VISIBLE);
        // 刷新从第一页重新开始, 可以再加载更多
        if (noMore) {
            noMore = false;
            footer.setText("点击加载更多");
        }
        if (refreshListioner != null) {
            refreshListioner.onRefresh();
        }
    }

    /**
     * 列表是否在顶部(空列表也算)
     */
    private boolean isListAtTop() {
        // An empty list has no child views, so it counts as at its top and can be pulled.
        if (mListView.getChildCount() == 0) {
            return true;
        }
        // At the top means row 0 is showing and has not scrolled up past the top padding.
        return mListView.getFirstVisiblePosition() == 0
                && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
    }

    /**
     * Watches every touch sequence on its way to the list: the pull distance counts from where the
     * finger was when the list was last seen at its top. The events still reach the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Each new touch starts a fresh pull, measured from the point where the finger went
            // down.
            startY = y;
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            updatePull(y);
            break;
        case MotionEvent.ACTION_UP:
            // A release past threshold starts a refresh; otherwise the header is hidden again.
            if (updatePull(y)) {
                // The pull is over; from here the header shows the refreshing text until
                // onRefreshComplete.
                pulling = false;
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
        // Always passes the event on, so the list keeps scrolling and handling clicks during a
        // pull.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 更新下拉状态和头部文字, 返回是否已超过刷新距离.
     */
    private boolean updatePull(float y) {
        // No new pull is tracked while a refresh is running.
        if (refreshing) {
            return false;
        }
        float dy = y - startY;
        // An upward move, or a list scrolled away from its top, cancels the pull.
        if (dy <= 0 || !isListAtTop()) {
            // 列表还没到顶部: 从这里重新计算下拉距离
            startY = y;
            endPull();
            return false;
        }
        pulling = true;
        // With a 120 px threshold, a 90 px drag shows the pull text and a 130 px drag shows the
        // release text.
        boolean release = dy >= threshold;
        header.setText(release ? "松开刷新" : "下拉刷新");
        header.setVisibility(View.VISIBLE);
        return release;
    }

    private void endPull() {
        // Hides the header only if this pull showed it and no refresh is now using it.
        if (pulling && !refreshing) {
            header.setText("下拉刷新");
            header.setVisibility(View.GONE);
        }
        pulling = false;
    }
}
