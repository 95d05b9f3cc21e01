package com.prinodex.shanghailuzheng.old;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AbsListView;
import android.widget.ListView;

import com.prinodex.shanghailuzheng.MyDBHelper;
import com.prinodex.shanghailuzheng.SettingsActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import localserver.LocalServer;

/** What the old-version tests share: the local server, the local tables, list paging, started screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class OldTestBase {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    /** Fills the local tables the way the user does: settings items 0 (roads) and 1 (toll stations). */
    static void fillTables() {
        ListView lv = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(com.prinodex.shanghailuzheng.R.id.listView_Settings);
        for (int item = 0; item < 2; item++) {
            lv.performItemClick(null, item, 0);
            until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("成功"));
            ShadowToast.reset();
        }
    }

    static int rows(String table) {
        try (Cursor c = new MyDBHelper(RuntimeEnvironment.getApplication(), "shanghailuzhen_db_2", null, 1)
                .getReadableDatabase().query(table, null, null, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Scrolls a list to its last row and lets it stop there, as the user does to load the next page. */
    static void scrollToEnd(ListView lv) {
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        int n = lv.getAdapter().getCount();
        l.onScroll(lv, 0, n, n);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits for the next screen the activity starts. */
    static Intent started(Activity activity) {
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
