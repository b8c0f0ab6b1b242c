/*
 * Splash screen that prepares app state before opening MainActivity. A pool thread opens the
 * database, copies the local config table into Config fields, then fetches the server's app
 * version, while a separate request checks the login session. If the app version differs, the user
 * is asked to download and install a new APK. Otherwise, or if the user declines, the local and
 * server placeTypeVersion values decide whether place types are downloaded and re-stored or read
 * from the local table; both paths publish them through Store before moving on. Any load failure
 * shows a toast, closes the database and finishes the activity; tmpConfig, serverConfig and
 * loadResSucc carry state between these steps.
 */
package scs.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.utils.DownLoadManager;
import scs.app.utils.Store;
import scs.app.utils.StringUtils;
import scs.app.vo.LSKvVO;

public class WelcomeActivity extends Activity {
    private String versionName;
    /**
     * Starts true and is cleared by any failing callback; the place-type request's onComplete
     * reads it to decide whether to open the main screen.
     */
    private final AtomicBoolean loadResSucc = new AtomicBoolean(true);
    private final AtomicInteger loadResNum = new AtomicInteger(0);
    private final int maxResNum = 3;
    /**
     * Holds every key_/value_ row from the local config table. Its placeTypeVersion entry decides
     * between re-download and local load, and between insert and update when a new version is
     * stored.
     */
    private HashMap<String, String> tmpConfig = new HashMap<String, String>();
    /**
     * Holds only the placeTypeVersion reported by the server's version reply, for comparison with
     * tmpConfig.
     */
    private HashMap<String, String> serverConfig = new HashMap<String, String>();

    /**
     * The Handler is built while the activity is constructed, so it is tied to the main thread's
     * looper. Any message it receives opens the upgrade dialog on the UI thread, even if the
     * version reply arrived on another thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onVersionChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_welcome);
        versionName = getAppVersionName(this.getApplicationContext());

        // The order matters: _loadConfig must fill tmpConfig before the version reply can reach
        // _compareVersion, which reads tmpConfig's placeTypeVersion.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DBHelper.init(getApplicationContext());
                _loadConfig();
                _loadConfigVersion();
            }
        });

        Config.setApplication(getApplication());
        // 测试是否已经登陆
        HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
        		Config.INTF_CHECK_LOGIN_URL,
                HttpRequestUtils.HttpRequest.POST) {
            // Only a non-blank username marks the user as logged in. A blank one leaves the flag
            // unchanged, and a missing key throws and sets it to false.
            @Override
            public void onSuccess(String resp, int status) {
                try {
                    JSONTokener jsonParser = new JSONTokener(resp);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    String username = result.getString("username");
                    String account = result.getString("account");
                    if (StringUtils.isNotBlank(username)) {
                        Log.i(Config.LOG_TAG, "user is login");
                        Config.loginUsername = username;
                        Config.loginAccount = account;
                        Config.setLogined(true);
                    }
                } catch (Exception e) {
                    Log.i(Config.LOG_TAG, "not login ." + status);
                    Config.setLogined(false);
                }
            }
            @Override
            public void onFail(String resp, int status) {
                Log.i(Config.LOG_TAG, "not login." + status);
                Config.setLogined(false);
            }
        };
        request.setUseCookie(true);
        HttpRequestUtils.request(request);
    }

    /**
     * Returns "" when the version name is null or empty, or when the package lookup throws,
     * because versionName is assigned only after getPackageInfo succeeds.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * If a key appears in several rows, the last row read wins. Blank values leave the Config
     * defaults in place.
     */
    private void _loadConfig() {
        Cursor c = DBHelper.getInstance().rawQuery("SELECT key_,value_ FROM config", null);
        while (c.moveToNext()) {
            String key = c.getString(c.getColumnIndex("key_"));
            String value = c.getString(c.getColumnIndex("value_"));
            tmpConfig.put(key, value);
        }
        if (StringUtils.isNotBlank(tmpConfig.get("LOCATION_SCAN_SPAN"))) {
            // Integer.parseInt throws NumberFormatException for a non-numeric stored span such as
            // "5s".
            Config.LOCATION_SCAN_SPAN = Integer.parseInt(tmpConfig.get("LOCATION_SCAN_SPAN"));
        }
        if (StringUtils.isNotBlank(tmpConfig.get("LOCATION_MODE"))) {
            // The LOCATION_MODE key feeds LOCATION_IS_NEED_ADDRESS. Boolean.parseBoolean yields
            // true only for "true" in any case, so "1" or "yes" give false.
            Config.LOCATION_IS_NEED_ADDRESS = Boolean.parseBoolean(tmpConfig.get("LOCATION_MODE"));
        }
        if (StringUtils.isNotBlank(tmpConfig.get("LOCATION_IS_NEED_DEVICE_DIRECT"))) {
            Config.LOCATION_IS_NEED_DEVICE_DIRECT = Boolean.parseBoolean(tmpConfig.get("LOCATION_IS_NEED_DEVICE_DIRECT"));
        }
        if (StringUtils.isNotBlank(tmpConfig.get("LOCATION_IS_OPEN_GPS"))) {
            Config.LOCATION_IS_OPEN_GPS = Boolean.parseBoolean(tmpConfig.get("LOCATION_IS_OPEN_GPS"));
        }
        if (StringUtils.isNotBlank(tmpConfig.get("LOCATION_IS_AUTO_START"))) {
            Config.LOCATION_IS_AUTO_START = Boolean.parseBoolean(tmpConfig.get("LOCATION_IS_AUTO_START"));
        }
        c.close();
    }

    private void _loadConfigVersion() {
        HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
        		Config.INTF_UPDATE_APP_URL,
                HttpRequestUtils.HttpRequest.GET) {
            @Override
            public void onSuccess(String resp, int status) {
                try {
                    JSONTokener jsonParser = new JSONTokener(resp);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    // A success-false reply or malformed JSON is only logged, so neither the
                    // upgrade dialog nor the place-type step follows.
                    boolean isSucc = result.getBoolean("success");
                    if (isSucc) {
                        JSONObject resultObj = result.getJSONObject("result");
                        if (resultObj != null) {
                            String appVersion = resultObj.getString("appVersion");
                            String sPlaceTypeVersion = resultObj.getString("placeTypeVersion");
                            serverConfig.put("placeTypeVersion", sPlaceTypeVersion);
                            //比较版本号
                            if (!versionName.equals(appVersion)) {
                            	// The dialog is raised through mHandler so it is built on the main
                            	// thread.
                            	mHandler.sendEmptyMessage(1);
                            } else {
                                _compareVersion();
                            }

                        }
                    } else {
                        Log.e(Config.LOG_TAG, "fail");
                    }
                } catch (JSONException e) {
                    Log.e(Config.LOG_TAG, "json exception", e);
                }
            }

            @Override
            public void onFail(String resp, int status) {
                loadResSucc.set(false);
                Log.e(Config.LOG_TAG, "请求失败" + resp);
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadError("服务器返回错误!");
                    }
                });
            }

            @Override
            public void onError(Throwable ex, String resp, int status) {
                loadResSucc.set(false);
                Log.e(Config.LOG_TAG, "请求失败" + resp, ex);
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadError("连接服务器出错!");
                    }
                });
            }
        };
        HttpRequestUtils.request(request);
    }
    
   
    /**
     * "Yes" starts the APK download, and "No" continues with the place-type comparison. If
     * building the dialog throws, the error is printed and neither path runs.
     */
    void onVersionChanged() {
        try{
        	 new AlertDialog.Builder(this)
        	        .setIcon(android.R.drawable.ic_dialog_alert)
        	        .setTitle("提示")
        	        .setMessage("有新版本，是否升级？")
        	        .setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_updateAppVersion();
						}
					})
        		   .setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_compareVersion();
						}
					})
        	        .show();
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

    private void _updateAppVersion() {
		downLoadApk();
	}
	
    //下载更新文件
        String downloadUrl =Config.APK;
   	 /**
   	  * The download blocks, so it runs on its own thread while the horizontal progress dialog
   	  * stays visible.
   	  */
   	 protected void downLoadApk() {
		    	final ProgressDialog pd;    //进度条对话框
		    	pd = new  ProgressDialog(this);
		    	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    	pd.setMessage("正在下载更新");
		    	pd.show();
				
		    	new Thread(){
					@Override
					public void run() {
						try {
							// After the file is fetched, the thread waits 3000 ms before starting
							// the installer and dismissing the dialog.
							File file = DownLoadManager.getFileFromServer(downloadUrl, pd);
							sleep(3000);
							installApk(file);
							pd.dismiss(); //结束掉进度条对话框
						} catch (Exception e) {
							e.printStackTrace();
							// 下载失败：关闭进度条，提示并退出
							pd.dismiss();
							// On failure the dialog is dismissed and onLoadError is posted, which
							// ends this activity without reaching the main screen.
							ThreadPool.post(new Runnable() {
								@Override
								public void run() {
									onLoadError("连接服务器出错!");
								}
							});
						}
					}}.start();
	}
                
              //安装apk
				protected void installApk(File file) {
					// ACTION_VIEW with the APK MIME type and a file Uri hands the downloaded file
					// to the system package installer.
					Intent intent = new Intent();
					//执行动作
					intent.setAction(Intent.ACTION_VIEW);
					//执行的数据类型
					intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
					startActivity(intent);
				}
             

    /**
     * For example, a local value of "3" and a server value of "4" trigger a fresh download, while
     * matching values reuse the stored place_type rows.
     */
    private void _compareVersion() {
        if (!StringUtils.equals(tmpConfig.get("placeTypeVersion"), serverConfig.get("placeTypeVersion"))) {
            _loadAndStorePlaceType();
        } else {
            _loadLocPlaceType();
        }
    }

    private void _loadAndStorePlaceType() {
        HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
        		Config.INTF_PLACE_TYPE_URL,
                Config.INTF_PLACE_TYPE_METHOD) {
            @Override
            public void onSuccess(String resp, int status) {
                try {
                    JSONTokener jsonParser = new JSONTokener(resp);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    boolean isSucc = result.getBoolean("success");
                    if (isSucc) {
                        JSONObject resultObj = result.getJSONObject("result");
                        if (resultObj != null) {
                            String version = resultObj.getString("version");
                            // A null entry means the config table has no placeTypeVersion row yet,
                            // so one is inserted. Otherwise the existing row's value_ is updated.
                            if (tmpConfig.get("placeTypeVersion") == null) {
                                ContentValues cv = new ContentValues();
                                cv.put("key_", "placeTypeVersion");
                                cv.put("value_", version);
                                DBHelper.getInstance().insert("config", null, cv);
                            } else {
                                ContentValues cv = new ContentValues();
                                cv.put("value_", version);
                                DBHelper.getInstance().update("config", cv, "key_=?", new String[]{"placeTypeVersion"});
                            }
                            JSONArray array = resultObj.getJSONArray("items");
                            LSKvVO[] arr;
                            if (array != null) {
                                // All old rows are deleted before the loop inserts one row per
                                // item, so types dropped on the server do not linger locally.
                                DBHelper.getInstance().execSQL("delete from place_type");
                                int len = array.length();
                                arr = new LSKvVO[len];
                                for (int i = 0; i < len; i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    String id = obj.getString("id");
                                    String title = obj.getString("title");
                                    String imgId = obj.getString("imgId");
                                    LSKvVO vo = new LSKvVO();
                                    vo.setKey(id);
                                    vo.setText(title);
                                    vo.setImgId(imgId);
                                    arr[i] = vo;

                                    ContentValues cv = new ContentValues();
                                    cv.put("id_", id);
                                    cv.put("title_", title);
                                    cv.put("img_id_", imgId);
                                    DBHelper.getInstance().insert("place_type", null, cv);
                                }
                            } else {
                                arr = new LSKvVO[0];
                            }

                            // The same items are published through Store, so the main screen can
                            // use them without re-reading the table.
                            Store.setPlaceTypeArray(arr);

                        }
                    } else {
                        Log.d(Config.LOG_TAG, "load place fail ," + status + "-\n" + resp);
                        // Clearing the flag here keeps onComplete from opening the main screen
                        // after the error toast.
                        loadResSucc.set(false);
                        ThreadPool.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoadError("服务器返回错误!");
                            }
                        });
                    }

                } catch (JSONException e) {
                    Log.e(Config.LOG_TAG, "json exception", e);
                    loadResSucc.set(false);
                    ThreadPool.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadError("服务器返回错误!");
                        }
                    });
                }
            }

            @Override
            public void onFail(String resp, int status) {
                Log.d(Config.LOG_TAG, "load place fail ," + status + "-\n" + resp);
                loadResSucc.set(false);
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadError("服务器返回错误!");
                    }
                });
            }

            @Override
            public void onError(final Throwable ex, String resp, int status) {
                Log.e(Config.LOG_TAG, "json exception", ex);
                loadResSucc.set(false);
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadError("连接服务器出错!");
                    }
                });
            }

            // Navigation happens only if no callback of this request, or any earlier failure, has
            // cleared loadResSucc.
            @Override
            public void onComplete(String resp, int status) {
                // 类型加载失败时已提示并关闭，不再进入主界面
                if (loadResSucc.get()) {
                    _toMain();
                }
            }
        };
        HttpRequestUtils.request(request);
    }

    /**
     * finish() removes the splash from the back stack, so Back from the main screen does not
     * return here.
     */
    private void _toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * The array is sized to the row count and filled in cursor order. An empty table gives a
     * zero-length array, and the app still proceeds to the main screen.
     */
    private void _loadLocPlaceType() {
        Cursor c = DBHelper.getInstance().rawQuery("SELECT * FROM place_type", null);
        LSKvVO[] arr = new LSKvVO[c.getCount()];
        int ind = 0;
        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex("id_"));
            String title = c.getString(c.getColumnIndex("title_"));
            String imgId = c.getString(c.getColumnIndex("img_id_"));
            LSKvVO vo = new LSKvVO();
            vo.setKey(id);
            vo.setText(title);
            vo.setImgId(imgId);
            arr[ind] = vo;
            ind++;
        }
        c.close();
        Store.setPlaceTypeArray(arr);
        _toMain();

    }

    /**
     * The database is closed on every pause, including the pause caused when _toMain or the
     * installer starts another activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DBHelper.closeDB();
    }

    /**
     * Callers post this through ThreadPool.post. It shows the message, closes the database and
     * finishes, so the failure stops the app here.
     */
    void onLoadError(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        DBHelper.closeDB();
        finish();
    }
}
