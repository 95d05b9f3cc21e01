package com.prinodex.shanghailuzheng.fee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;

import org.robolectric.Robolectric;

import localserver.LocalServer;

/** Opens MainActivity and picks an entry of its drawer menu, as the user does. */
final class FeeHost {
    private FeeHost() {
    }

    static MainActivity open(int menuEntry) {
        LocalServer.start();
        AppStart.grantPermissions();
        AppStart.setDevicePosition(AppStart.LAT, AppStart.LON);
        AppStart.startLocationService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.lv_title);
        menu.performItemClick(menu.getAdapter().getView(menuEntry, null, menu), menuEntry, menuEntry);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Hosts a fragment that no menu entry reaches in a plain Activity, as switchConent adds one. */
    static Activity host(Fragment fragment) {
        LocalServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }
}
