/*
 * Stand-in for AMap's place search (com.amap.api.services.poisearch.PoiSearch). It searches the
 * stand-in's place list (PlaceList): places of the query's city whose name contains the keyword
 * or whose type is the query's type; with a SearchBound only those within its radius of its
 * centre, nearest first, each with its distance. The page (pageNum from 0) of pageSize items is
 * answered on the main looper (code 1000, an empty list when none; 1901 without keyword and type).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /** radius in metres. */
        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        // The whole search runs at once on the calling thread and only the answer is posted,
        // whereas AMap searches on a background thread.
        final boolean valid = !isEmpty(query.keyword) || !isEmpty(query.type);
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PlaceList.Place place : PlaceList.all()) {
            // The type matches only an equal string here, where AMap matches its place categories
            // by name or code.
            if (!valid || !place.inCity(query.city)
                    || !((!isEmpty(query.keyword) && place.name.contains(query.keyword))
                    || (!isEmpty(query.type) && place.type.equals(query.type)))) {
                continue;
            }
            PoiItem item = new PoiItem(place.id, place.point, place.name, place.address);
            if (bound != null) {
                int metres = Math.round(AMapUtils.calculateLineDistance(
                        new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
                        new LatLng(place.point.getLatitude(), place.point.getLongitude())));
                if (metres > bound.radius) {
                    continue;
                }
                item.setDistance(metres);
            }
            found.add(item);
        }
        // Without a bound every distance is -1, so this stable sort leaves the data file's order
        // rather than AMap's relevance ranking.
        Collections.sort(found, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Integer.compare(a.getDistance(), b.getDistance());
            }
        });
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        final PoiResult result = new PoiResult(
                new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(valid ? result : null, valid ? 1000 : 1901);
                }
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
