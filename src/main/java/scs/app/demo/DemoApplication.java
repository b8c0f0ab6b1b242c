/*
 * Application subclass whose onCreate initialises the Baidu map SDK with this application context
 * when the process starts.
 */
package scs.app.demo;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class DemoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        /***
         * 初始化地图sdk
		 */
        SDKInitializer.initialize(this);

    }
}
