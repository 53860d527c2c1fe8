// Stand-in for the Baidu map SDK (not served): geocoding. With no map data here, the address of a point is its
// coordinates as text ("lat,lng", 6 decimals); the answer comes back at once.
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (listener == null || option.location == null) {
            return false;
        }
        String address = String.format(Locale.US, "%.6f,%.6f", option.location.latitude, option.location.longitude);
        listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
        return true;
    }
}
