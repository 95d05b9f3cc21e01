/*
 * Checks the highway toll screen, drawer entry 7, inside MainActivity. Each highway or gate label
 * starts HighWaySegActivity for a result. pick builds that picker from the recorded intent, clicks
 * the grid cell whose map item has the wanted name, and hands the picker's result code and intent
 * back to MainActivity. The search button fills the result grid from a background answer, so the
 * tests wait with until instead of a single idle.
 */
package com.prinodex.shanghailuzheng.fee;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.HighWaySegActivity;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.fragments.highwayfee.HighwayFeeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HighwayFeeFragmentTest {
    private MainActivity activity;
    /**
     * Shadow of the host activity; its queue of intents started for a result is consumed in order,
     * one per label tap.
     */
    private ShadowActivity host;

    @Before
    public void setUp() throws Exception {
        // The highways and gates come from the server through the app's own data service.
        activity = FeeHost.open(7);
        assertTrue(FeeHost.shown(activity) instanceof HighwayFeeFragment);
        host = shadowOf(activity);
    }

    /** Taps a label, picks the named cell in HighWaySegActivity and hands its result back. */
    private void pick(int label, String name) {
        activity.findViewById(label).performClick();
        Intent started = host.getNextStartedActivityForResult().intent;
        assertEquals(HighWaySegActivity.class.getName(), started.getComponent().getClassName());
        HighWaySegActivity picker = Robolectric.buildActivity(HighWaySegActivity.class, started).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview_hw_seg_list);
        ListAdapter cells = grid.getAdapter();
        // Scans every cell; if no cell has the name, nothing is clicked, the picker does not
        // finish and the isFinishing assertion fails.
        for (int i = 0; i < cells.getCount(); i++) {
            if (name.equals(((Map<?, ?>) cells.getItem(i)).get("name"))) {
                grid.performItemClick(cells.getView(i, null, grid), i, i);
            }
        }
        assertTrue(picker.isFinishing());
        // The recorded request intent is passed back, so the answer is tied to the label that made
        // the request.
        host.receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void picksTwoGatesAndShowsTheFeeOfEachVehicleClass() {
        // Back in the picker hands back RESULT_CANCELED without data: nothing changes.
        activity.findViewById(R.id.btn_en_hw).performClick();
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("", text(R.id.btn_en_hw));

        pick(R.id.btn_en_hw, "京沪高速");
        assertEquals("京沪高速", text(R.id.btn_en_hw));
        pick(R.id.btn_en_seg, "安亭收费站");
        pick(R.id.btn_ex_hw, "沪昆高速");
        pick(R.id.btn_ex_seg, "枫泾收费站");
        assertEquals("枫泾收费站", text(R.id.btn_ex_seg));

        activity.findViewById(R.id.btn_search_hw_fee).performClick();
        GridView result = (GridView) activity.findViewById(R.id.gridview_fee_result);
        // The fee arrives from a background thread; until idles the main looper until the grid has
        // an adapter, or fails after about 15 seconds.
        until(() -> result.getAdapter() != null);
        // 31.5 km to the junction and 52.0 km from it: 83.5 km.
        assertEquals("83.5", text(R.id.tv_shortest_hw));
        ListAdapter cells = result.getAdapter();
        // Eleven cells, in vehicle-class order; only the first and the last are checked.
        assertEquals(11, cells.getCount());
        TextView first = (TextView) cells.getView(0, null, result).findViewById(R.id.grid_item_text_car_type);
        TextView fee = (TextView) cells.getView(0, null, result).findViewById(R.id.grid_item_text_fee);
        assertEquals("一类 客车", first.getText().toString());
        assertEquals("38元", fee.getText().toString());
        TextView last = (TextView) cells.getView(10, null, result).findViewById(R.id.grid_item_text_fee);
        assertEquals("134元", last.getText().toString());
    }

    @Test
    public void searchWithoutGatesAsksForThem() {
        activity.findViewById(R.id.btn_search_hw_fee).performClick();
        // With no gate chosen, the toast comes straight from the click and needs no wait.
        assertEquals("请选择收费站", ShadowToast.getTextOfLatestToast());

        // A highway with no toll gates in the list leaves its gate unchosen, also after one with gates.
        pick(R.id.btn_en_hw, "京沪高速");
        pick(R.id.btn_en_hw, "上海绕城高速");
        pick(R.id.btn_ex_hw, "上海绕城高速");
        assertEquals("", text(R.id.btn_en_seg));
        // Clears the earlier toast, so the next assertion can only pass if the second search shows
        // a new one.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_search_hw_fee).performClick();
        assertEquals("请选择收费站", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameGateInAndOutFindsNoFee() {
        pick(R.id.btn_en_hw, "京沪高速");
        pick(R.id.btn_en_seg, "江桥收费站");
        pick(R.id.btn_ex_hw, "京沪高速");
        pick(R.id.btn_ex_seg, "江桥收费站");
        activity.findViewById(R.id.btn_search_hw_fee).performClick();
        // The no-rate answer also comes from background work, so the test polls until the toast
        // appears and fails if it never does.
        until(() -> "未查询到费率信息".equals(ShadowToast.getTextOfLatestToast()));
    }
}
