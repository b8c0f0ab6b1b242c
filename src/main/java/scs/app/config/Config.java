/*
 * Central static holder of server endpoint URLs, their integer method codes, location-client
 * settings and process-wide session state. Each endpoint URL is the host from the scs.host system
 * property (with a built-in fallback) plus a fixed path. Some paths end in "/", "?" or "placeId="
 * so that callers append an id or a query. The location fields other than MAX_RANGE and
 * MAX_THREAD_NUM are non-final, so any change at runtime is seen by all readers. setApplication
 * has to run before the first getSharedPreferences call, because that call builds and caches the
 * preferences from the stored Application.
 */
package scs.app.config;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.location.LocationClientOption;

/**
 * All URL constants are concatenated once, when the class is initialised. The scs.host and
 * scs.geoconv properties must therefore be set before Config is first used; later changes to them
 * are not picked up.
 */
public class Config {

    // 日志标签
    public static final String LOG_TAG = "scs-app";
    // 网址
    public static final String WEB_URL = "http://www.portal.example";
    // 连接主机
    private static final String CONNECT_HOST = System.getProperty("scs.host", "http://203.0.113.10:8528/scs");
    // 局域网地址
    private static final String CONNECT_HOST1 = "http://192.168.1.199:8082/scs";

    // 登录表单提交的URL地址
    public static final String INTF_LOGIN_URL = CONNECT_HOST + "/j_spring_security_check";
    // 测试登录信息url地址
    public static final String INTF_CHECK_LOGIN_URL = CONNECT_HOST + "/service/priv/test";
    // 登出url
    public static final String INTF_LOGOUT_URL = CONNECT_HOST + "/j_spring_security_logout";
    // 应用版本更新接口地址
    public static final String INTF_UPDATE_APP_URL = CONNECT_HOST + "/static/tmp/version.json";
    //        应用地址
    public static final String APK = CONNECT_HOST + "/static/lnzswj.apk";
    // 投诉举报url
    public static final String INTF_COMPLAIN_URL = CONNECT_HOST + "/service/pub/complain";
    // 调查问卷
    public static final String INTF_QUESTIONNAIRE_URL = CONNECT_HOST + "/service/pub/questionnaire";
    // 监督提交
    public static final String INTF_SUPERVISE_URL = CONNECT_HOST + "/service/priv/supervise";
    // 位置提交地址
    public static final String INTF_LOCATION_URL = CONNECT_HOST + "/service/priv/location";
    // 监督结果查询
    public static final String INTF_SUPERVISE_RESULT_URL = CONNECT_HOST + "/service/pub/superviseResult";
    // 百度坐标转换前缀
    public static final String baidu_url = System.getProperty("scs.geoconv", "http://api.map.baidu.com/geoconv/v1/?");
    // 坐标常量地址
    public static final String coords = "coords=";

    /**
     * Query fragments for the coordinate conversion request, each starting with "&" so they can
     * follow a coords value, e.g. baidu_url + coords + <points> + from + to + ak.
     */
    public static final String from = "&from=1";

    public static final String to = "&to=5";

    public static final String ak = "&ak=YOUR_BAIDU_AK";

    // 业务指南列表
    public static final String INTF_BSZN_LIST_URL = CONNECT_HOST + "/service/pub/modelContent/39";
    // 业务指南类型
    public static final String INTF_BSZN_TYPE_URL = CONNECT_HOST + "/service/pub/modelNode/7";

    // 新闻动态
    // 1,所有新闻模块
    public static final String INTF_XWXC_LIST_URL = CONNECT_HOST + "/service/pub/modelContent/84";
    // 2,新闻类型列表
    public static final String INTF_XWXC_TYPE_URL = CONNECT_HOST + "/service/pub/modelNode/3";

    // 投诉建议
    // 投诉举报列表url地址
    public static final String INTF_TSJB_LIST_URL = CONNECT_HOST + "/service/pub/complaintContact/list";

    // 专题专栏
    // 专题专栏内容详情url
    public static final String INTF_CMS_DETAIL_URL = CONNECT_HOST + "/static/tmp/ztnr.html";
    // 专题专栏类型
    public static final String INTF_ZTZL_TYPE_URL = CONNECT_HOST + "/service/pub/modelNode/42";
    // 专题专栏列表
    public static final String INTF_ZTZL_LIST_URL = CONNECT_HOST + "/service/pub/modelContent/";

    // 纳税指导
    // 纳税指导地点列表
    public static final String INTF_PLACE_LIST_URL = CONNECT_HOST + "/service/pub/place/list";
    // 纳税指导地点项目，后接地点id
    public static final String INTF_PLACE_ITEM_URL = CONNECT_HOST + "/service/pub/place/";
    // 纳税指导地点等级
    public static final String INTF_PLACE_LEVEL_URL = CONNECT_HOST + "/service/pub/place/level/list/";
    // 纳税指导类型
    public static final String INTF_PLACE_TYPE_URL = CONNECT_HOST + "/service/pub/place/type/list/";

    // 窗口星级测评
    public static final String INTF_CQ_LIST_URL = CONNECT_HOST + "/service/pub/commentOption/list?placeId=";

    // 场所评价列表
    public static final String INTF_PB_LIST_URL = CONNECT_HOST + "/service/pub/commentPbNum/list?placeId=";

    // 进入导航信息
    public static final String ENTER_INTF_TYPE_PLACE_LIST_URL = CONNECT_HOST + "/service/pub/checkPlace";
    // 类型地点列表
    public static final String INTF_TYPE_PLACE_LIST_URL = CONNECT_HOST + "/service/pub/placeList";


    // 提交各个模块的评分
    public static final String INTF_TJSU_URL = CONNECT_HOST + "/service/pub/commentOption/submit?";

    // 法律法规
    public static final String INTF_FLFG_LIST_URL = CONNECT_HOST + "/service/pub/modelContent/";
    // 法律法规(文件类型)
    public static final String INTF_FLFG_TYPE_URL = CONNECT_HOST + "/service/pub/modelNode/27";

    // 版本配置地址
    public static final String INTF_CONFIG_VERSION_URL = CONNECT_HOST + "/static/tmp/version.json";

    /**
     * Each *_METHOD code pairs with the URL constant of the same prefix; only the values 0 and 1
     * occur, and this class gives them no further meaning.
     */
    public static final int INTF_CONFIG_VERSION_METHOD = 0;

    public static final int INTF_BSZN_LIST_METHOD = 0;
    public static final int INTF_BSZN_TYPE_METHOD = 0;

    public static final int INTF_XWXC_LIST_METHOD = 0;
    public static final int INTF_XWXC_TYPE_METHOD = 0;

    public static final int INTF_TSJB_LIST_METHOD = 0;

    public static final int INTF_ZTZL_TYPE_METHOD = 0;
    public static final int INTF_ZTZL_LIST_METHOD = 0;

    /**
     * INTF_FLFG_LIST_URL has the same value as INTF_ZTZL_LIST_URL and, like it, ends in a slash so
     * that a path segment can be appended.
     */
    public static final int INTF_FLFG_LIST_METHOD = 0;
    public static final int INTF_FLFG_TYPE_METHOD = 0;

    /**
     * Place endpoints do not share one code: the list and type endpoints use 1, while the item and
     * level endpoints use 0.
     */
    public static final int INTF_PLACE_LIST_METHOD = 1;

    public static final int INTF_PLACE_ITEM_METHOD = 0;

    public static final int INTF_PLACE_LEVEL_METHOD = 0;

    public static final int INTF_PLACE_TYPE_METHOD = 1;

    public static final int INTF_CQ_LIST_METHOD = 1;

    public static final int INTF_PB_METHOD = 1;

    public static final int INTF_TJSU_METHOD = 1;

    public static final int ENTER_INTF_TYPE_PLACE_LIST_METHOD = 1;

    public static final int INTF_TYPE_PLACE_LIST_METHOD = 1;

    // 并发量和定位
    public static final int MAX_THREAD_NUM = 5;
    // 最大搜索范围
    public static final int MAX_RANGE = 10000;

    // 默认的搜索范围
    public static int DEFAULT_RANGE = 5000;

    // 定位扫描的时间
    public static int LOCATION_SCAN_SPAN = 1000;
    // 定位的模式
    public static LocationClientOption.LocationMode LOCATION_MODE = LocationClientOption.LocationMode.Hight_Accuracy;
    // 定位的坐标类型
    public static String LOCATION_COOR_TYPE = "bd09ll";
    // 定位是否需要返回地址标识
    public static boolean LOCATION_IS_NEED_ADDRESS = true;
    // 定位是否需要设置方向
    public static boolean LOCATION_IS_NEED_DEVICE_DIRECT = true;
    // 定位是否需要GPS数据
    public static boolean LOCATION_IS_OPEN_GPS = true;
    // 定位是否自动
    public static boolean LOCATION_IS_AUTO_START = true;

    /**
     * Null until setApplication runs; getSharedPreferences reads it only on its first call.
     */
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        Config.application = application;
    }

    private static SharedPreferences sharedPreferences;

    /**
     * Creates the default preferences from application on the first call and caches them; a later
     * setApplication call does not replace the cached instance.
     */
    public static SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        }
        return sharedPreferences;
    }

    /**
     * Held in memory only: it is false at each process start and changes only through setLogined,
     * never from preferences.
     */
    private static boolean logined;

    public static boolean isLogined() {
        return logined;
    }

    public static void setLogined(boolean logined) {
        Config.logined = logined;
    }

    /**
     * Public mutable fields that stay null until some caller assigns them; nothing here clears
     * them when logined becomes false.
     */
    public static String loginUsername;

    public static String loginAccount;
}
