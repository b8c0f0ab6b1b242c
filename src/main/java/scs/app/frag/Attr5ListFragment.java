/*
 * Shows a paged list fetched as JSON from a given address, in a screen with a title, a back button
 * and an optional type bar. onCreateView builds the list and adapter, connects pull-down and
 * load-more to refreshList, and starts the first load. refreshList sends start and count taken
 * from the adapter size, parses the reply in a Runnable posted through ThreadPool, appends items
 * to the adapter and then calls loadMoreComplete. loadMoreComplete notifies the adapter and closes
 * the matching indicator. currentPage is shared by the refresh listener, the failure path and the
 * short-page test in loadMoreComplete.
 */
package scs.app.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.R;
import scs.app.ext.PullDownListView;
import scs.app.ext.SimpleAttr5ListAdapter;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.vo.Attr5VO;

public class Attr5ListFragment extends Fragment {

    private String url;
    private String title;
    /**
     * Request method code, passed unchanged to HttpRequestUtils.HttpRequest.
     */
    private int method;
    /**
     * String resource shown as the title unless the title string is set.
     */
    private int titleId;
    private static final int REFRESH = 0;
    private static final int MORE = 1;
    private static final int INIT = 2;
    private PullDownListView listView;
    private SimpleAttr5ListAdapter adapter;
    /**
     * 1-based page number: a refresh resets it to 1, each load-more raises it before the request,
     * and a failed load-more lowers it again; loadMoreComplete compares the item count against it.
     */
    private int currentPage = 1;
    /**
     * The numRows value read in onSuccess goes into a local of the same name, which shadows this
     * field rather than setting it.
     */
    private int maxAmount = 10;
    /**
     * Sent as the count parameter of every request and used in the short-page test in
     * loadMoreComplete.
     */
    private final int pageSize = 10;
    private ImageView backToIndex;
    private EditText typeId;
    private LinearLayout typeLayout;
    private TextView menuTitle;
    /**
     * When false, onCreateView hides the type bar; the constructors without a hastype argument
     * leave it true.
     */
    private boolean hasType = true;

    public Attr5ListFragment(int titleId, String url, int method) {
        this.url = url;
        this.method = method;
        this.titleId = titleId;
    }

    public Attr5ListFragment(int titleId, String url, int method, boolean hastype) {
        this.url = url;
        this.method = method;
        this.hasType = hastype;
        this.titleId = titleId;
    }

    /**
     * Like the first constructor, plus a title string that replaces the resource text in
     * onCreateView.
     */
    public Attr5ListFragment(String title, int titleId, String url, int method) {
        this.url = url;
        this.title = title;
        this.method = method;
        this.titleId = titleId;
    }

    /**
     * Used when the system recreates the screen; onCreate restores the arguments from the saved
     * state.
     */
    public Attr5ListFragment() {
        this(0, null, 0);
    }

    /**
     * Reads the same keys that onSaveInstanceState writes, so the two must keep matching names; on
     * first creation the bundle is null and the constructor values stand.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            titleId = savedInstanceState.getInt("titleId");
            url = savedInstanceState.getString("url");
            method = savedInstanceState.getInt("method");
            hasType = savedInstanceState.getBoolean("hasType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putInt("titleId", titleId);
        outState.putString("url", url);
        outState.putInt("method", method);
        outState.putBoolean("hasType", hasType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the view returned from onCreateView is attached by the
        // fragment framework.
        View v = inflater.inflate(R.layout.app_activity_special_subject, null);

        backToIndex = (ImageView) v.findViewById(R.id.backToIndex);
        typeId = (EditText) v.findViewById(R.id.typeId);
        typeLayout = (LinearLayout) v.findViewById(R.id.typeLayout);
        menuTitle = (TextView) v.findViewById(R.id.menuTitle);
        // The resource title is set first so that a non-null title string can replace it just
        // below.
        menuTitle.setText(titleId);
        if (null != title) {
            menuTitle.setText(title);
        }


        if (!hasType) {
            typeLayout.setVisibility(View.GONE);
        }

        listView = (PullDownListView) v.findViewById(R.id.lvList);
        listView.setMore(true);
        adapter = new SimpleAttr5ListAdapter(getActivity());
        // The adapter is installed on the inner mListView field, not on the PullDownListView
        // itself.
        listView.mListView.setAdapter(adapter);

        // A pull-down maps to REFRESH from page 1; a load-more raises currentPage first, so the
        // page being fetched is already counted when loadMoreComplete runs.
        listView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
            @Override
            public void onRefresh() {

                currentPage = 1;
                refreshList(currentPage, REFRESH);
            }

            @Override
            public void onLoadMore() {

                currentPage++;
                refreshList(currentPage, MORE);
            }
        });

        // The first load uses INIT, which neither clears the adapter nor closes a refresh or
        // load-more indicator.
        refreshList(1, INIT);
        _registerEvent();
        return v;
    }

    public TextView getMenuTitle() {
        return menuTitle;
    }

    /**
     * The offset sent to the server comes from the adapter size; flag decides whether the adapter
     * is cleared first and which indicator is closed afterwards.
     */
    private void refreshList(int page, final int flag) {
        // Clearing before the request is built makes the start parameter 0 for a refresh.
        if (flag == REFRESH) {
            adapter.clearData();
        }
        HttpRequestUtils.HttpRequest req = new HttpRequestUtils.HttpRequest(url,
                method) {
            @Override
            public void onSuccess(final String resp, final int status) {
                // Parsing and adapter changes happen inside this posted Runnable, and
                // loadMoreComplete sits in its finally block, so an early return for an empty
                // result still notifies the adapter and closes the indicator.
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is shown once the fragment has left its screen.
                        if (getActivity() == null) {
                            // This return comes before the try, so loadMoreComplete does not run
                            // on this path.
                            return;
                        }
                        try {
                            JSONTokener jsonParser = new JSONTokener(resp);
                            // The reply must be a JSON object at its top level; any other value
                            // makes this cast throw, and the catch below turns that into the error
                            // tip.
                            JSONObject result = (JSONObject) jsonParser
                                    .nextValue();

                            // Expected shape: a boolean success, then result.numRows and
                            // result.items, where each item has id, title, lastEditDate and
                            // content; a missing key throws JSONException and ends in the catch.
                            boolean isSucc = result.getBoolean("success");
                            JSONObject jsonObj = null;
                            JSONArray array = null;
                            String id = null;
                            String title = null;
                            String time = null;
                            Attr5VO vo = null;

                            if (isSucc) {
                                jsonObj = result.getJSONObject("result");
                                if (null == jsonObj) {
                                    Toast.makeText(getActivity(), "没有更多的数据!",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // A numRows of 0 gets its own tip, different from the tip for an
                                // empty items page.
                                int maxAmount = jsonObj.getInt("numRows");

                                if (maxAmount == 0) {
                                    Toast.makeText(getActivity(), "没有数据!",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                array = jsonObj.getJSONArray("items");
                                if (null == array || array.length() <= 0) {
                                    Toast.makeText(getActivity(), "没有更多的数据!",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                JSONObject obj = null;
                                int len = array.length();
                                // Items are appended one at a time; if a later item lacks a key,
                                // the ones already added stay in the adapter and the finally block
                                // shows them.
                                for (int i = 0; i < len; i++) {
                                    obj = array.getJSONObject(i);
                                    id = obj.getString("id");
                                    title = obj.getString("title");
                                    time = obj.getString("lastEditDate");
                                    vo = new Attr5VO(id, title, time);
                                    // The content text is stored through setAttr6 after the
                                    // three-argument construction.
                                    vo.setAttr6(obj.getString("content"));
                                    adapter.addData(vo);
                                }


                            } else {
                                // A reply with success false is logged with its status and raw
                                // text, then shows the same tip as a parse failure.
                                Log.d(Config.LOG_TAG, "load place fail ,"
                                        + status + "-\n" + resp);

                                Toast.makeText(getActivity(), "服务器返回结果错误!",
                                        Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            Log.e(Config.LOG_TAG, "json exception", e);
                            Toast.makeText(getActivity(), "服务器返回结果错误!",
                                    Toast.LENGTH_SHORT).show();

                        } finally {
                            loadMoreComplete(flag);
                        }
                    }
                });
            }

            // Failure and error paths show a tip and also reset the refresh or load-more
            // indicator.
            @Override
            public void onFail(String resp, int status) {
                Log.e(Config.LOG_TAG, "fail , " + status + "-\n" + resp);
                _onConnErrorTip();
                _onLoadFail(flag);
            }

            @Override
            public void onError(Throwable ex, String resp, int status) {
                Log.e(Config.LOG_TAG, "error ", ex);

                _onConnErrorTip();
                _onLoadFail(flag);
            }
        };
        // Example: after a refresh the adapter is empty, so start=0 and count=10; a load-more with
        // 10 items already shown sends start=10 and count=10.
        req.addParameter("start", adapter.getCount());
        req.addParameter("count", pageSize);

        HttpRequestUtils.request(req);
    }

    /**
     * Reached through the posted Runnable after each success, parse failure and request failure.
     */
    private void loadMoreComplete(int flag) {
        adapter.notifyDataSetChanged();
        // Short-page test: on page 2 with 17 items, 17 < 2*10, so setFoot is called; with 20 items
        // it is not. The INIT load compares against page 1.
        if (adapter.getCount() < currentPage * pageSize) {
            listView.setFoot();
        }
        // INIT matches neither branch, so only a pull or load-more indicator is ever closed here.
        if (flag == REFRESH) {
            listView.onRefreshComplete();
        } else if (flag == MORE) {
            listView.onLoadMoreComplete();
        }
    }

    /**
     * The host activity must be a SlidingFragmentActivity, or the cast in the type bar's click
     * handler throws ClassCastException; the back image finishes the host activity.
     */
    private void _registerEvent() {
        backToIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingFragmentActivity) getActivity()).toggle();
            }
        });
    }

    /**
     * Does nothing here; this list reloads only through a pull, a load-more or a new view.
     */
    public void loadData() {
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public EditText getTypeId() {
        return typeId;
    }

    private void _onConnErrorTip() {
        _showTip("连接服务器出错!");
    }

    /**
     * Ends the indicator of a failed request; a failed load-more gives its page back, so that
     * the next load-more asks for it again.
     */
    private void _onLoadFail(final int flag) {
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                // Example: a load-more raised currentPage from 2 to 3 and then failed, so it goes
                // back to 2 and the short-page test uses page 2.
                if (flag == MORE) {
                    currentPage--;
                }
                loadMoreComplete(flag);
            }
        });
    }

    /**
     * Posted through ThreadPool because network callbacks may arrive off the UI thread;
     * no tip is shown if the fragment is already detached.
     */
    private void _showTip(final String msg) {
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
