/*
 * Shows a paged guide list loaded as JSON, with a title, a back button and a type bar that toggles
 * a sliding menu. onCreateView builds the list, connects pull-down and load-more to refreshList
 * and starts the first load; loadData restarts from page 1. refreshList takes its address from
 * _typeUrl, which swaps the last path segment for the key typed into typeId. It sends start and
 * count taken from the adapter size, parses the reply into adapter items in a Runnable posted
 * through ThreadPool, and then calls loadMoreComplete to notify the adapter and close the matching
 * indicator.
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
import scs.app.ext.SimpleGiudeListAdapter;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.utils.StringUtils;
import scs.app.vo.Attr5VO;

public class GuideListFragment extends Fragment {

    private String url;
    /**
     * Request method code, passed unchanged to HttpRequestUtils.HttpRequest.
     */
    private int method;
    private int titleId;
    private static final int REFRESH = 0;
    private static final int MORE = 1;
    private static final int INIT = 2;
    private PullDownListView listView;
    private SimpleGiudeListAdapter adapter;
    /**
     * A refresh and loadData reset it and each load-more raises it; a failed load-more does not
     * lower it, and loadMoreComplete here does not read it.
     */
    private int currentPage = 1;
    /**
     * The numRows value read in onSuccess goes into a local of the same name, which shadows this
     * field rather than setting it.
     */
    private int maxAmount = 1000;
    /**
     * Sent as the count parameter; the position in the list is given by start, which comes from
     * the adapter size.
     */
    private final int pageSize = 10;
    private ImageView backToIndex;
    private EditText typeId;
    private LinearLayout typeLayout;
    private TextView menuTitle;
    /**
     * When false, onCreateView hides the type bar; the three-argument constructor leaves it true.
     */
    private boolean hasType = true;

    public GuideListFragment(int titleId, String url, int method) {
        this.url = url;
        this.method = method;
        this.titleId = titleId;
    }

    public GuideListFragment(int titleId, String url, int method,
            boolean hastype) {
        this.url = url;
        this.method = method;
        this.hasType = hastype;
        this.titleId = titleId;
    }

    /**
     * Used when the system recreates the screen; onCreate restores the arguments from the saved
     * state.
     */
    public GuideListFragment() {
        this(0, null, 0);
    }

    /**
     * Reads the same keys that onSaveInstanceState writes; there is no title string in this class,
     * so only the resource title is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            titleId = savedInstanceState.getInt("titleId");
            url = savedInstanceState.getString("url");
            method = savedInstanceState.getInt("method");
            hasType = savedInstanceState.getBoolean("hasType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("titleId", titleId);
        outState.putString("url", url);
        outState.putInt("method", method);
        outState.putBoolean("hasType", hasType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent; the view returned from onCreateView is attached by the
        // fragment framework.
        View v = inflater.inflate(R.layout.app_activity_guide, null);

        backToIndex = (ImageView) v.findViewById(R.id.backToIndex);
        typeId = (EditText) v.findViewById(R.id.typeId);
        typeLayout = (LinearLayout) v.findViewById(R.id.typeLayout);
        menuTitle = (TextView) v.findViewById(R.id.menuTitle);
        // Only the resource title is shown, because this class has no title-string override.
        menuTitle.setText(titleId);
        
        if (!hasType) {
            typeLayout.setVisibility(View.GONE);
        }

        listView = (PullDownListView) v.findViewById(R.id.lvList);
        listView.setMore(true);
        adapter = new SimpleGiudeListAdapter(getActivity());
        // The adapter is installed on the inner mListView field, not on the PullDownListView
        // itself.
        listView.mListView.setAdapter(adapter);

        // A pull-down maps to REFRESH from page 1; a load-more raises currentPage and fetches with
        // MORE.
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
     * The address is worked out again from typeId on every call, so a key typed in and followed by
     * loadData fetches that type from the beginning.
     */
    private void refreshList(int page, final int flag) {
        // Clearing before the request is built makes the start parameter 0 for a refresh.
        if (flag == REFRESH) {
            adapter.clearData();
        }
        HttpRequestUtils.HttpRequest req = new HttpRequestUtils.HttpRequest(_typeUrl(),
                method) {
            @Override
            public void onSuccess(final String resp, final int status) {
                // loadMoreComplete sits in the finally block of this posted Runnable, so the early
                // returns for empty results still notify the adapter and close the indicator.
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
                            // makes this cast throw, and the catch turns that into the error tip.
                            JSONObject result = (JSONObject) jsonParser
                                    .nextValue();

                            // Expected shape: a boolean success, then result.numRows and
                            // result.items, where each item has id, title, lastEditDate, imageUrl
                            // and content.
                            boolean isSucc = result.getBoolean("success");
                            JSONObject jsonObj = null;
                            JSONArray array = null;
                            String id = null;
                            String title = null;
                            String time = null;
                            String imageURL = null;

                            if (isSucc) {
                                jsonObj = result.getJSONObject("result");
                                if (null == jsonObj) {
                                    Toast.makeText(getActivity(), "没有更多的数据!",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                int maxAmount = jsonObj.getInt("numRows");

                                // A numRows of 0 gets its own tip, different from the tip for an
                                // empty items page.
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
                                // A missing key in any item throws JSONException; items appended
                                // before it stay in the adapter and the finally block shows them.
                                for (int i = 0; i < len; i++) {
                                    obj = array.getJSONObject(i);
                                    id = obj.getString("id");
                                    title = obj.getString("title");
                                    time = obj.getString("lastEditDate");
                                    imageURL = obj.getString("imageUrl");
                                    String content = obj.getString("content");
                                    // The five-argument Attr5VO constructor receives id, time,
                                    // title, image address and content, in that order.
                                    adapter.addData(new Attr5VO(id, time, title, imageURL, content));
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

            // Failure and error callbacks also end a pending refresh or load-more indicator.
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
     * Notifies the adapter, then closes the indicator only for REFRESH or MORE; INIT closes
     * neither, and no footer change is made here.
     */
    private void loadMoreComplete(int flag) {
        adapter.notifyDataSetChanged();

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
     * Takes the REFRESH path, so the adapter is cleared and page 1 is fetched from the address
     * _typeUrl gives for the current key.
     */
    public void loadData() {
        currentPage = 1;
        refreshList(currentPage, REFRESH);
    }

    /**
     * 选中分类时请求该分类的内容，未选分类时请求本页的地址
     */
    private String _typeUrl() {
        String key = typeId.getText().toString();
        // With url "a/b/c" and key "7", lastIndexOf('/') is 3, so the result is "a/b/" + "7" =
        // "a/b/7"; with no slash in url the index is -1, substring(0, 0) is empty and the result
        // is the key alone.
        return StringUtils.isBlank(key) ? url : url.substring(0, url.lastIndexOf('/') + 1) + key;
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
     * Only closes the indicator; currentPage keeps the value that load-more gave it.
     */
    private void _onLoadFail(final int flag) {
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                loadMoreComplete(flag);
            }
        });
    }

    /**
     * Posted through ThreadPool like the rest of the screen work, because request callbacks call
     * it.
     */
    private void _showTip(final String msg) {
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                // No tip once the fragment has left its screen.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
