/*
 * Stand-in for AMap's geocoding service (com.amap.api.services.geocoder.GeocodeSearch). It
 * resolves a name from the stand-in's place list (PlaceList): the places of the query's city
 * whose name is the given one, else whose name or address contains it. The answer (code 1000,
 * an empty list when nothing matches; 1901 for an empty name) arrives on the main looper.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        final String name = query.getLocationName();
        final List<GeocodeAddress> found = new ArrayList<>();
        if (name != null && !name.isEmpty()) {
            for (PlaceList.Place place : PlaceList.all()) {
                if (place.inCity(query.getCity()) && place.name.equals(name)) {
                    found.add(new GeocodeAddress(place.point, place.address));
                }
            }
            boolean exact = !found.isEmpty();
            for (PlaceList.Place place : PlaceList.all()) {
                if (!exact && place.inCity(query.getCity())
                        && (place.name.contains(name) || place.address.contains(name))) {
                    found.add(new GeocodeAddress(place.point, place.address));
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (name == null || name.isEmpty()) {
                        listener.onGeocodeSearched(null, 1901);
                    } else {
                        listener.onGeocodeSearched(new GeocodeResult(query, found), 1000);
                    }
                }
            }
        });
    }
}
