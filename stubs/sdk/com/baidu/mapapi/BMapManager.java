/*
 * Stand-in for the Baidu map SDK's manager, which can't be had here.
 * The location comes from Android's LocationManager once start() is called.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private final Context mContext;
    private final MKLocationManager mLocationManager;

    public BMapManager(Context context) {
        mContext = context;
        mLocationManager = new MKLocationManager(context);
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }

    public MKLocationManager getLocationManager() {
        return mLocationManager;
    }

    public boolean start() {
        return mLocationManager.start();
    }

    Context getContext() {
        return mContext;
    }
}
