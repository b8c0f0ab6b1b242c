/*
 * Shows a grid of law and regulation entries with a right-hand sliding menu that lists their
 * categories. onCreate builds the grid fragment, then requests the category list. The reply fills
 * the sidebar's list and adapter, and the same list is handed to the grid. Choosing a sidebar item
 * copies its text into the grid's type field, reloads the grid and closes the menu. Failures are
 * logged, and a server-reported failure or an unparsable reply also shows a toast.
 */
package scs.app;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.frag.LawsSubjectGridFragment;
import scs.app.frag.SampleListSidebarFragment;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.vo.LSKvVO;

public class LawsActivity extends SlidingFragmentActivity {
	private LawsSubjectGridFragment mContent;

	protected ListFragment mFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This behind view is replaced by app_menu_frame further down, before the sidebar fragment
		// is attached.
		setBehindContentView(R.layout.app_activity_special_subject_container);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMode(SlidingMenu.RIGHT);

		mContent = new LawsSubjectGridFragment(R.string.app_menu_fgcx,
				Config.INTF_FLFG_LIST_URL, Config.INTF_FLFG_LIST_METHOD);
		setContentView(R.layout.app_content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		setBehindContentView(R.layout.app_menu_frame);
		final SampleListSidebarFragment sidebar = new SampleListSidebarFragment();
		// Each element of the result array becomes one sidebar entry, with id as key, nodeName as
		// text and imageUrl as image address. For example, a reply of
		// {success:true,result:[{id:"7",nodeName:"A",imageUrl:"u"}]} adds one entry with key 7 and
		// text A.
		HttpRequestUtils.HttpRequest req = new HttpRequestUtils.HttpRequest(
				Config.INTF_FLFG_TYPE_URL, Config.INTF_FLFG_TYPE_METHOD) {
			@Override
			public void onSuccess(final String resp, final int status) {
				ThreadPool.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONTokener jsonParser = new JSONTokener(resp);
							JSONObject result = (JSONObject) jsonParser.nextValue();
							boolean isSucc = result.getBoolean("success");
							if (isSucc) {
								JSONArray array = result.getJSONArray("result");
								if (array != null) {
									int len = array.length();
									for (int i = 0; i < len; i++) {
										JSONObject obj = array.getJSONObject(i);
										String id = obj.getString("id");
										String title = obj.getString("nodeName");
										LSKvVO vo = new LSKvVO();
										vo.setKey(id);
										vo.setText(title);
										vo.setImgURL(obj.getString("imageUrl"));
										sidebar.list.add(vo);
									}
									// The adapter is attached and filled only after every item has
									// been parsed, so a JSONException partway leaves the earlier
									// items in sidebar.list but not in the adapter.
									sidebar.setListAdapter(sidebar.adapter);
									sidebar.adapter.addAll(sidebar.list);
									sidebar.adapter.notifyDataSetChanged();
									mContent.setData(sidebar.list);
								}
							} else {
								Log.d(Config.LOG_TAG, "load place fail ," + status + "-\n" + resp);
								ThreadPool.post(new Runnable() {
									@Override
									public void run() {
										onLoadError("连接服务器出错!");
									}
								});
							}
						} catch (JSONException e) {
							Log.e(Config.LOG_TAG, "json exception", e);
							ThreadPool.post(new Runnable() {
								@Override
								public void run() {
									onLoadError("连接服务器出错!");
								}
							});
						}
					}
				});
			}

			@Override
			public void onFail(String resp, int status) {
				// A transport-level failure only logs; unlike the success path, it shows no toast.
				Log.e(Config.LOG_TAG, "加载法律法规类型失败," + status + "-\n" + resp);
			}

			@Override
			public void onError(Throwable ex, String resp, int status) {
				super.onError(ex, resp, status);
				Log.e(Config.LOG_TAG, "加载法律法规类型出错", ex);
			}
		};
		HttpRequestUtils.request(req);

		sidebar.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener treats every clicked view as a SampleItemView. The text of its et
				// field becomes the grid's type id before loadData runs, and toggle then closes
				// the menu.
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

	private void onLoadError(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
