package com.prinodex.shanghailuzheng.fee;

import android.app.Activity;
import android.app.Fragment;

import org.robolectric.Robolectric;

/** Hosts a fragment of this area in a plain Activity, as MainActivity.switchConent adds it. */
final class FeeHost {
    private FeeHost() {
    }

    static Activity host(Fragment fragment) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }
}
