/*
 * Shared by the fee tests: open launches the app through AppStart, taps drawer entry menuEntry,
 * then runs pending fragment transactions and idles the main looper so the chosen fragment is
 * attached; shown returns whatever fragment now sits in content_frame.
 */
package com.prinodex.shanghailuzheng.fee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;

/** Runs the app's start to MainActivity and picks an entry of its drawer menu, as the user does. */
final class FeeHost {
    private FeeHost() {
    }

    static MainActivity open(int menuEntry) throws Exception {
        MainActivity activity = AppStart.launch().get();
        ListView menu = activity.findViewById(R.id.lv_title);
        menu.performItemClick(menu.getAdapter().getView(menuEntry, null, menu), menuEntry, menuEntry);
        // Without this, the replacement fragment may still be pending and shown would not find it.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }
}
