/*
 * Not an AMap class: the AMap stand-in's place data, read by its Inputtips, GeocodeSearch and
 * PoiSearch in place of AMap's servers. The places come from stubs/data/amap/places.json (the
 * data folder is the setting localserver.data, default stubs/data, as for the local server).
 */
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList {

    public static final class Place {
        public final String id, name, type, city, adcode, district, address;
        public final LatLonPoint point;

        Place(JSONObject o) {
            id = o.optString("id");
            name = o.optString("name");
            type = o.optString("type");
            city = o.optString("city");
            adcode = o.optString("adcode");
            district = o.optString("district");
            address = o.optString("address");
            point = new LatLonPoint(o.optDouble("lat"), o.optDouble("lng"));
        }

        /** True for an empty city, or one naming this place's city ("上海"/"上海市") or adcode. */
        public boolean inCity(String cityOrAdcode) {
            if (cityOrAdcode == null || cityOrAdcode.isEmpty()) {
                return true;
            }
            return city.startsWith(cityOrAdcode) || adcode.equals(cityOrAdcode);
        }
    }

    private static List<Place> places;

    /** Every place in the data file; an unreadable file gives no places. */
    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try {
                File file = new File(System.getProperty("localserver.data", "stubs/data"), "amap/places.json");
                JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    list.add(new Place(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    private PlaceList() {
    }
}
