/*
 * Drives the road-block notice screen end to end under Robolectric: RoadBlockInfoFragment is
 * placed in MainActivity's content frame, a highway is picked in HighWaySegActivity's grid and
 * handed back as an activity result, and a day is set in the date dialog before 检索 is pressed. The
 * picks are kept by the screen and used by every later search, so the second search only changes
 * the day. Results arrive after the click, so the test waits on conditions through until instead
 * of asserting at once.
 */
package com.prinodex.shanghailuzheng.fee;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.HighWaySegActivity;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.fragments.roadblock.RoadBlockInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** 封道信息 (RoadBlockInfoFragment), shown in MainActivity's content as the app hosts its screens. */
@RunWith(RobolectricTestRunner.class)
public class RoadBlockInfoFragmentTest {

    /**
     * Builds a fresh row view from the adapter and reads one TextView in it, so rows can be
     * checked without laying out the ListView.
     */
    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Picks a date in the road-block screen's date dialog. */
    private static void pickDate(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.btn_roadBlock_date).performClick();
        // The date button's click opens the dialog, so the latest alert dialog is that date
        // dialog. The helper takes a 1-based month but DatePicker counts from 0, hence month - 1:
        // month 12 becomes 11.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the chosen day is in place before the next
        // search.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheNoticesOfTheChosenDateAndHighway() throws Exception {
        // The road-block screen (封道信息) in MainActivity's content, where the app hosts its screens.
        MainActivity activity = FeeHost.open(9);
        // commitNow attaches the fragment at once, so its views can be looked up on the next
        // lines.
        activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new RoadBlockInfoFragment()).commitNow();
        ListView list = (ListView) activity.findViewById(R.id.listview_roadBlock);
        View search = activity.findViewById(R.id.btn_roadBlock_search);
        // Search is enabled again only after the screen's first load has finished.
        until(search::isEnabled);

        // 沪昆高速, picked in the highway grid, on a day without its notices: none are listed.
        activity.findViewById(R.id.btn_roadBlock_roadName).performClick();
        // The road-name click starts the highway picker for a result; its intent is used to build
        // that activity here.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        HighWaySegActivity picker = Robolectric.buildActivity(HighWaySegActivity.class, started).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview_hw_seg_list);
        // Grid items are maps whose "name" key holds the highway's label; only the entry equal to
        // 沪昆高速 is clicked.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("沪昆高速".equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("name"))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        // Hands the picker's result back to the fee screen as its activity result, which is how
        // the chosen highway reaches the fragment.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        pickDate(activity, 2026, 12, 1);
        search.performClick();
        until(search::isEnabled);
        // A re-enabled button marks the end of the request, and that day has no rows for this
        // highway.
        assertEquals(0, list.getAdapter().getCount());

        // Its notice's day: after that answer of no pages, 检索 still asks, and lists that one notice.
        pickDate(activity, 2026, 12, 16);
        search.performClick();
        // Here the row count itself is the signal, because the button state would not show whether
        // rows came.
        until(() -> list.getAdapter().getCount() == 1);
        assertTrue(cell(list, 0, R.id.textView_RoadName_for_block).startsWith("G60沪昆高速"));
    }
}
