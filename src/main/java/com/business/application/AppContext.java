/*
 * Application-wide holder that starts the crash reporter, push service, Volley queue, image
 * loader, icon typeface and Baidu map location updates once per process, and gives every screen
 * one shared place for state. Persistent values such as login, phone, address, cart, user id,
 * search history, cached JSON, push bills and per-company order types live in the "settings"
 * SharedPreferences, and each setter commits at once. Location flows from MyLocationListener,
 * which stores coordinates and asks MKSearch to reverse-geocode them, to MyMKSearchListener, which
 * stores city, province and district and may tell a registered OnCityChangeListener that the city
 * differs from the saved address name. In-memory fields such as the cart list, order goods and
 * home activity reference last only while the process lives.
 */
package com.business.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.business.bean.CarListBean;
import com.business.bean.JpushBillBean;
import com.business.bean.OrderGoodBean;
import com.business.ui.activity.HomeActivity;
import com.business.ui.activity.LogisticsActivity;
import com.business.ui.dialog.NotificationDialog;
import com.business.util.DisplayUtil;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.example.wholesalebusiness.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Application subclass, so one instance exists per process and its onCreate runs before any
 * activity starts.
 */
public class AppContext extends Application {
    /**
     * Passed to CrashReport.initCrashReport as the app id in onCreate.
     */
    String appId = "YOUR_BUGLY_APP_ID";

    /**
     * 公共的SharedPrefrence常量
     */
    public static final String SHARE_PREFRENCE_NAME = "settings";
    /**
     * These keys share the "settings" file with the company-id keys written by setOrderType, so a
     * company id must not equal one of these strings or the two entries would overwrite each
     * other.
     */
    public static final String KEY_LOGIN = "key_login";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_ADDRESSID = "key_addressId";
    public static final String KEY_ADDRESSNAME = "key_addressName";
    public static final String KEY_LAST_LOCATION = "key_last_location";
    public static final String KEY_CART_SIZE = "key_cart_size";
    public static final String KEY_USERID = "key_userId";
    public static final String KEY_HISTORY_WORD = "key_history_word";
    public static final String KEY_USERNAME = "key_username";
    public static final String KEY_GOOD_JSON = "key_good_json";
    public static final String KEY_CART_PRICE = "key_cart_price";
    public static final String KEY_JPUSH_MSG = "key_jpush_msg";

    /**
     * Both are created in onCreate and used by every getter and setter below; each setter puts one
     * value on the shared editor and calls commit, which writes synchronously on the caller's
     * thread.
     */
    private SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;
    /**
     * 是否是debug模式
     */
    private boolean isDebug = true;
    /**
     * Last fix in degrees, written by MyLocationListener; it stays 0 until the first non-null
     * location arrives unless setLatitude or setLongitude is called first.
     */
    private double longitude;
    private double latitude;
    /**
     * Becomes true after the first address result that meets a non-empty saved address name,
     * whether or not the cities match; from then on the city-change listener is not called again
     * in this process.
     */
    private boolean isSwitch = false;
    /**
     * 百度地图管理类
     */
    private BMapManager mMapManager;

    /**
     * icon 字体
     */

    private Typeface mTypeface;


    /**
     * Holds a single location observer; each call to setOnChangeListener replaces the previous
     * one.
     */
    private OnLocationChangeListener listener;
    private RequestQueue queue;

    private String address;

    /**
     * Public field that is also exposed through isHomeActivityActive() and
     * setHomeActivityActive().
     */
    public boolean isHomeActivityActive;

    private String productId;

    /**
     * 购物车
     */
    private List<CarListBean> carListBeans;

    /**
     * 底部导航开关标识
     */
    private boolean mSwitchFlag;

    private OnCityChangeListener mCityChangeListener;

    private String loactionCity;
    private String locationProvince;
    private String locationDistrict;

    /**
     * 商品编辑后提交刷新数据源
     */
    private List<OrderGoodBean> mOrderGoodBeans;

    private boolean isMineChanged = false;//标志我的信息提交
    private String username;
    private String merchantName;


    private HomeActivity mHomeActivity;

    private NotificationDialog dialog;

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened first so the preference getters and setters are usable as soon as onCreate
        // returns.
        mSp = getSharedPreferences(SHARE_PREFRENCE_NAME, Context.MODE_PRIVATE);
        mEditor = mSp.edit();
        // The isDebug flag is passed as the debug argument of the crash reporter.
        CrashReport.initCrashReport(this, appId, isDebug);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        queue = Volley.newRequestQueue(this);
        initImageLoader(this);
        // Loaded from the asset path font/msyh.ttf; getTypeface returns this instance and
        // showDialogWindow hands it to the dialog.
        mTypeface = Typeface.createFromAsset(getAssets(), "font/msyh.ttf");
        mMapManager = new BMapManager(getApplicationContext());
        // The general listener passed here ignores both network and permission state callbacks.
        mMapManager.init("YOUR_BAIDU_MAP_KEY", new MyMKGeneralListener());
        mMapManager.getLocationManager().setNotifyInternal(20, 5);
        // MyLocationListener is registered before start() so it receives fixes once the manager
        // runs.
        mMapManager.getLocationManager().requestLocationUpdates(new MyLocationListener());
        mMapManager.start();

    }

    public static void initImageLoader(Context context) {
        // Worked numbers: loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), the memory
        // cache is 8 × 1024 × 1024 = 8,388,608 bytes, the disk cache is 500 MiB with MD5-hashed
        // file names, and LIFO order loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(8 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(500 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setOnChangeListener(OnLocationChangeListener listener) {
        this.listener = listener;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean getLoginState() {
        return mSp.getBoolean(KEY_LOGIN, false);
    }

    public void setLoginState(boolean bool) {
        mEditor.putBoolean(KEY_LOGIN, bool);
        mEditor.commit();
    }
    public String getPhone() {
        return mSp.getString(KEY_PHONE, "");
    }

    public void setPhone(String phone) {
        mEditor.putString(KEY_PHONE, phone);
        mEditor.commit();
    }
    public void setAddressId(String id) {
        mEditor.putString(KEY_ADDRESSID, id);
        mEditor.commit();
    }

    public String getAddressId() {
        return mSp.getString(KEY_ADDRESSID, "");
    }

    public void setAddressName(String name) {
        mEditor.putString(KEY_ADDRESSNAME, name);
        mEditor.commit();
    }
    public String getAddresName() {
        return mSp.getString(KEY_ADDRESSNAME, "");
    }

    public void setLastLocationCity(String address) {
        mEditor.putString(KEY_LAST_LOCATION, address);
        mEditor.commit();
    }
    public String getLastLocationCity() {
        return mSp.getString(KEY_LAST_LOCATION, "");
    }
    public String getCartSize() {
        // The count is kept as a string and reads as "0" when it was never set.
        return mSp.getString(KEY_CART_SIZE, "0");
    }
    public void setCartSize(String size) {
        mEditor.putString(KEY_CART_SIZE, size);
        mEditor.commit();
    }
    public String getUserGuid() {
        return mSp.getString(KEY_USERID, "");
    }
    public void setUserGuid(String str){
        mEditor.putString(KEY_USERID,str);
        mEditor.commit();
    }

    public String getHistoryWord() {
        return mSp.getString(KEY_HISTORY_WORD, "");
    }

    /**
     * A null list clears the history to an empty string; otherwise the list is saved as JSON text,
     * and getHistoryWord returns that raw text for the caller to parse.
     */
    public void setHistoryWord(List<String> list) {
        if (list == null) {
            mEditor.putString(KEY_HISTORY_WORD, "");
        } else {
            mEditor.putString(KEY_HISTORY_WORD, JsonUtils.toJson(list));
        }
        mEditor.commit();

    }
    public String getUserName() {
        return mSp.getString(KEY_USERNAME, "");
    }

    public void setUserName(String name) {
        mEditor.putString(KEY_USERNAME, name);
        mEditor.commit();

    }

    public String getJsonCache() {
        return mSp.getString(KEY_GOOD_JSON, "");
    }

    public void setJosnCache(String str) {
        mEditor.putString(KEY_GOOD_JSON, str);
        mEditor.commit();
    }

    public String getCartPrice() {
        return mSp.getString(KEY_CART_PRICE, "");
    }

    public void setCartPrice(String cartPrice) {
        mEditor.putString(KEY_CART_PRICE,cartPrice);
        mEditor.commit();
    }


    public boolean isHomeActivityActive() {
        return isHomeActivityActive;
    }

    public void setHomeActivityActive(boolean isHomeActivityActive) {
        this.isHomeActivityActive = isHomeActivityActive;
    }

     /**
      * The companyId itself is the preference key, so each company keeps its own value;
      * getOrderType returns 1 for a company that was never set.
      */
     public void setOrderType(String companyId, int type){
         mEditor.putInt(companyId,type);
         mEditor.commit();
     }

    public int getOrderType(String companyId) {
        return mSp.getInt(companyId,1);
    }


    /**
     * Reads the stored list, inserts the new bill at index 0 so the newest comes first, and
     * rewrites the whole JSON array; for example stored [A, B] plus C becomes [C, A, B].
     */
    public void addJpushBill(JpushBillBean bill) {
        List<JpushBillBean> lists = getJpushBills();
        lists.add(0, bill);
        mEditor.putString(KEY_JPUSH_MSG, JsonUtils.toJson(lists));
        mEditor.commit();
    }

    /**
     * An empty stored string yields a fresh empty ArrayList; otherwise the JSON is deserialized
     * through a Gson TypeToken for List<JpushBillBean>.
     */
    public List<JpushBillBean> getJpushBills() {
        List<JpushBillBean> list = new ArrayList<JpushBillBean>();
        String json = mSp.getString(KEY_JPUSH_MSG, "");
        if (!StringUtil.isEmpty(json)) {
            list = JsonUtils.fromJson(json, new TypeToken<List<JpushBillBean>>() {
            }.getType());
        }
        return list;
    }

    /**
     * Replaces the whole stored list with the given one, for example after a caller has removed
     * some bills from the list returned by getJpushBills.
     */
    public void updateJpushBills(List<JpushBillBean> lists) {
        mEditor.putString(KEY_JPUSH_MSG, JsonUtils.toJson(lists));
        mEditor.commit();

    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Returns the same list object that was passed to setCarListBeans, so changes made through one
     * screen are seen by every other caller.
     */
    public List<CarListBean> getCarListBeans() {
        return carListBeans;
    }

    public void setCarListBeans(List<CarListBean> carListBeans) {
        this.carListBeans = carListBeans;
    }

    public boolean ismSwitchFlag() {
        return mSwitchFlag;
    }

    public void setmSwitchFlag(boolean mSwitchFlag) {
        this.mSwitchFlag = mSwitchFlag;
    }

    public RequestQueue getRequestQueue() {
        return queue;
    }

    /**
     * 城市切换监听
     *
     * @param listener
     */
    public void setCityChangeListener(OnCityChangeListener listener) {
        mCityChangeListener = listener;
    }

    public void removeCityChangeListener() {
        mCityChangeListener = null;
    }

    /**
     * Both callbacks are empty, so network and permission states from the map manager are not
     * acted on.
     */
    class MyMKGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int arg0) {

        }

        @Override
        public void onGetPermissionState(int arg0) {

        }

    }

    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are ignored, leaving the previous coordinates and city fields in place.
            if (location != null) {

                latitude = location.getLatitude();
                longitude = location.getLongitude();

                // The map API takes microdegrees as int: 39.915123 becomes 39915123, and the cast
                // truncates toward zero.
                int latitudeE6 = (int) (location.getLatitude() * 1e6);
                int longitudeE6 = (int) (location.getLongitude() * 1e6);
                // A new MKSearch is created for every fix; its result arrives later in
                // MyMKSearchListener.onGetAddrResult.
                MKSearch search = new MKSearch();
                search.init(mMapManager, new MyMKSearchListener());
                search.reverseGeocode(new GeoPoint(latitudeE6, longitudeE6));
                // The observer gets raw degrees right after the reverse-geocode request is issued,
                // before the city, province and district fields are updated by that request.
                if (listener != null)
                    listener.onLocationChanged(latitude, longitude);
            }
        }
    }

    class MyMKSearchListener implements MKSearchListener {

        @Override
        public void onGetPoiResult(MKPoiResult poiResult, int type, int error) {

        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {

        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult res, int error) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

        }

        /**
         * Only non-null results are handled and the error code is not checked.
         */
        @Override
        public void onGetAddrResult(MKAddrInfo res, int error) {
            if (res != null) {
                address = res.strAddr;
                String city = res.addressComponents.city;
                String province = res.addressComponents.province;
                String district = res.addressComponents.district;
                // City, province and district are overwritten on every result, even when the
                // listener is not notified.
                setLoactionCity(city);
                setLocationProvince(province);
                setLocationDistrict(district);
                // Trace: saved name "Beijing", geocoded "Shanghai", isSwitch false, so
                // onChange("Shanghai") fires and isSwitch becomes true; later results do nothing.
                // If the saved name is empty, isSwitch stays false, so one notification is still
                // possible after a name is saved.
                if (!StringUtil.isEmpty(getAddresName())) {
                    if (!getAddresName().equals(city)) {
                        if (!isSwitch){
                            if (mCityChangeListener != null){
                                mCityChangeListener.onChange(city);
                            }
                        }
                        isSwitch = true;
                    }else {
                        isSwitch = true;
                    }
                }
            }

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult result,
                                            int iError) {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult result, int iError) {

        }

    }

    public String getLoactionCity() {
        return loactionCity;
    }

    public void setLoactionCity(String loactionCity) {
        this.loactionCity = loactionCity;
    }

    public String getLocationProvince() {
        return locationProvince;
    }

    public void setLocationProvince(String locationProvince) {
        this.locationProvince = locationProvince;
    }

    public String getLocationDistrict() {
        return locationDistrict;
    }

    public void setLocationDistrict(String locationDistrict) {
        this.locationDistrict = locationDistrict;
    }

    public List<OrderGoodBean> getOrderGoodBeans() {
        return mOrderGoodBeans;
    }

    public void setOrderGoodBeans(List<OrderGoodBean> mOrderGoodBeans) {
        this.mOrderGoodBeans = mOrderGoodBeans;
    }

    public void setMineChanged(boolean isChanged){
        this.isMineChanged = isChanged;
    }
    public boolean getMineChanged(){
        return isMineChanged;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public HomeActivity getHomeActivity() {
        return mHomeActivity;
    }

    public void setHomeActivity(HomeActivity mHomeActivity) {
        this.mHomeActivity = mHomeActivity;
    }

    /**
     * desc: 弹出窗口跳转物流信息详情
     */
    public void showDialogWindow(final Bundle bundle,final String guid) {
        // A new dialog is built on every call and replaces the previous reference held in the
        // field.
        dialog = new NotificationDialog(this, R.style.BaseDialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // This first layout is full width; the width is later replaced by the value computed after
        // show().
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setListener(new NotificationDialog.OnCheckListener() {
            @Override
            public void onCheck() {
                // The intent is started from the application context rather than an activity,
                // which is why a new-task flag is set on it.
                Intent intent = new Intent(AppContext.this, LogisticsActivity.class);
                // Bundle extras are merged after billId, so a "billId" key inside the bundle would
                // replace the guid.
                intent.putExtra("billId",guid);
                intent.putExtras(bundle);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });
        //system
        dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        // The window type is set to a system alert before showing, because the dialog has no
        // activity window to attach to when built from the application context.
        dialog.show();

        // Width is computed after show() and applied through setAttributes; for example a 1080px
        // screen where dip2px gives 300px for 100dp results in a 780px dialog.
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth()-DisplayUtil.dip2px(this,100); //宽度为屏幕宽度减去100dp
        // Applies the icon font loaded in onCreate to the dialog.
        dialog.setTypeface(getTypeface());
        dialog.getWindow().setAttributes(p);     //设置生效

    }


    /**
     * Callback for MyLocationListener, invoked with degrees on each non-null fix.
     */
    public interface OnLocationChangeListener {
        public void onLocationChanged(double latitude, double longitude);
    }

    /**
     * Callback for MyMKSearchListener, invoked at most once per process with the newly geocoded
     * city when it differs from the saved address name.
     */
    public interface OnCityChangeListener {
        public void onChange(String city);
    }

}
