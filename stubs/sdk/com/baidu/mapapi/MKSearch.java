/*
 * Stand-in for the Baidu map SDK's search: reverse geocoding through
 * Android's Geocoder, answered on the main thread.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class MKSearch {

    private BMapManager mManager;
    private MKSearchListener mListener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        mManager = manager;
        mListener = listener;
        return true;
    }

    public int reverseGeocode(final GeoPoint point) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MKAddrInfo info = lookUp(point);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onGetAddrResult(info, info == null ? 100 : 0);
                    }
                });
            }
        }).start();
        return 0;
    }

    private MKAddrInfo lookUp(GeoPoint point) {
        try {
            List<Address> addresses = new Geocoder(mManager.getContext(), Locale.CHINA)
                    .getFromLocation(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            MKAddrInfo info = new MKAddrInfo();
            info.geoPt = point;
            info.strAddr = address.getAddressLine(0);
            info.addressComponents.province = address.getAdminArea();
            info.addressComponents.city = address.getLocality();
            info.addressComponents.district = address.getSubLocality();
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
