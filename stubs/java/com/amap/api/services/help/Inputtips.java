/*
 * Stand-in for AMap's input tips service (com.amap.api.services.help.Inputtips). The tips are
 * the places of the stand-in's place list (PlaceList) whose name contains the keyword, only
 * those of the query's city when the city limit is on, places of that city first. The answer
 * (code 1000; an empty list, never null, when nothing matches or the keyword is empty, then with
 * code 1901) arrives on the main looper.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final String keyword = query.getKeyword();
        final List<Tip> tips = new ArrayList<>();
        if (keyword != null && !keyword.isEmpty()) {
            List<Tip> others = new ArrayList<>();
            for (PlaceList.Place place : PlaceList.all()) {
                if (place.name.contains(keyword)) {
                    if (place.inCity(query.getCity())) {
                        tips.add(new Tip(place.name, place.adcode, place.district));
                    } else if (!query.getCityLimit()) {
                        others.add(new Tip(place.name, place.adcode, place.district));
                    }
                }
            }
            tips.addAll(others);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, keyword == null || keyword.isEmpty() ? 1901 : 1000);
                }
            }
        });
    }
}
