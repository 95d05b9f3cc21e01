/*
 * Covers the first screens of the older app version: the terms dialog on first run, the home tiles
 * and the back prompt. Agreeing to the terms writes a used flag, opens HomeActivity and fills
 * tbl_road_info and tbl_station_info, which the test waits for. Tiles react to a press and release
 * delivered as raw touch events, so both a plain tap and a drag onto the start spot are tried.
 * Helpers started and rows come from OldTestBase.
 */
package com.prinodex.shanghailuzheng.old;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prinodex.shanghailuzheng.FeeQueryActivity;
import com.prinodex.shanghailuzheng.HighwayRealtimeActivity;
import com.prinodex.shanghailuzheng.HomeActivity;
import com.prinodex.shanghailuzheng.MainActivity;
import com.prinodex.shanghailuzheng.MessageListActivity;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.RoadBlockActivity;
import com.prinodex.shanghailuzheng.RoadCloseActivity;
import com.prinodex.shanghailuzheng.RoadRealtimeActivity;
import com.prinodex.shanghailuzheng.SettingsActivity;
import com.prinodex.shanghailuzheng.YjsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class OldHomeTest extends OldTestBase {

    @Test
    public void firstRunTermsAgreedFillsTablesAndOpensHome() {
        // A first run has no stored used flag, so the terms dialog opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("乐行上海服务条款", shadowOf(terms).getTitle().toString());
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the agree button posted before the stored flag and started screen are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", main.getSharedPreferences("lz", Context.MODE_PRIVATE).getString("used", null));
        assertEquals(HomeActivity.class.getName(), started(main).getComponent().getClassName());
        // The tables fill after the click, so the test waits on both row counts.
        until(() -> rows("tbl_road_info") == 4 && rows("tbl_station_info") == 6);
    }

    @Test
    public void quickTapOnEachTileOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // tiles and screens are parallel arrays: the tile at index i must open the screen at index
        // i.
        int[] tiles = {R.id.highwayrealtime, R.id.roadrealtime, R.id.yjsg, R.id.roadclose, R.id.roadblock, R.id.feequery};
        Class<?>[] screens = {HighwayRealtimeActivity.class, RoadRealtimeActivity.class, YjsgActivity.class,
                RoadCloseActivity.class, RoadBlockActivity.class, FeeQueryActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // Zero offsets make the touch a tap at the same spot.
            touch(home.findViewById(tiles[i]), 0, 0);
            assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
        }
        // The settings and message handlers are called directly with a null view.
        home.settingOnclick(null);
        assertEquals(SettingsActivity.class.getName(), started(home).getComponent().getClassName());
        home.messageOnClick(null);
        assertEquals(MessageListActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void tileDraggedOntoStartOpensAtOnce() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tile = home.findViewById(R.id.roadclose);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) tile.getLayoutParams();
        // Releasing minus the tile's margins away moves it from (10, 10) to (10 - leftMargin, 10 -
        // topMargin), so its corner ends at its parent's origin, which counts as dropping it on
        // the start spot.
        touch(tile, -p.leftMargin, -p.topMargin);
        assertEquals(RoadCloseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Back does not close the home screen at once; it asks for confirmation first.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗?", shadowOf(exit).getMessage().toString());
        // The negative answer only closes the dialog and keeps the home screen.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
    }

    /** Presses the view and lets it go dx, dy further on. */
    private static void touch(View view, int dx, int dy) {
        // Both events share the same time, so the press has no duration.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }
}
