/*
 * Stand-in for the Baidu map SDK's location manager: it hands on the
 * locations of Android's LocationManager (network and GPS providers).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {

    private final Context mContext;
    private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
    private long mMinTime;
    private float mMinDistance;

    MKLocationManager(Context context) {
        mContext = context;
    }

    /** The interval, in seconds, and the distance, in metres, between updates. */
    public void setNotifyInternal(int seconds, int meters) {
        mMinTime = seconds * 1000L;
        mMinDistance = meters;
    }

    public void requestLocationUpdates(LocationListener listener) {
        mListeners.add(listener);
    }

    boolean start() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                for (LocationListener listener : mListeners) {
                    listener.onLocationChanged(location);
                }
            }
        };
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, mMinTime, mMinDistance, relay, Looper.getMainLooper());
            }
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
