/*
 * Tests tab 2 (the Disney map) and tab 3 (the tunnel list). The Disney tests drive the map the
 * same way as the city tests: loadFinish, then the step callbacks, then a wait for the jam feed.
 * They also check the weather banner and its forecast dialog. The tunnel test waits for the list
 * adapter and checks the arrow drawables chosen for one tunnel.
 */
package com.prinodex.shanghailuzheng.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 迪士尼路况 (jam, weather) and 隧道情况 (tunnel list). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTestBase.Scripts.class)
public class DisneySdqlTest extends TrafficTestBase {

    @Test
    public void disneyJamSetsTheLabelAndDrawsTheLayer() throws Exception {
        View root = page(2);
        // The Disney map has a load chain of six steps.
        facade(root, R.id.webview_disnRoads).loadFinish("Html", "0", "0");
        idle();
        steps(facade(root, R.id.webview_disnRoads), 1, 6);
        // This layer's scripts put the layer name in double quotes, unlike the city page, and the
        // prefix match has to use the same quoting.
        TestSupport.until(() -> loaded("javascript:window.happy.loadJamData(\"Gis_Disn\",{\"501\":"));
        // The label is already set by the answer that drew the layer, so no wait is needed here.
        assertTrue(text(root, R.id.lbJamTime).matches("当前路况时间：\\d\\d:\\d\\d:\\d\\d"));
        // The next poll sends back the version it was given: nothing new, so nothing is redrawn.
        assertEquals(0, drawnByNextPoll(root, "javascript:window.happy.loadJamData(\"Gis_Disn\","));
    }

    @Test
    public void weatherBannerAndForecastDialog() {
        View root = page(2);
        // The banner stays hidden until the weather feed answers.
        TestSupport.until(() -> root.findViewById(R.id.rlWeather).getVisibility() == View.VISIBLE);
        // The pattern allows a minus sign for temperatures below zero.
        assertTrue(text(root, R.id.lbTodayTemper).matches("-?\\d+℃"));
        root.findViewById(R.id.rlWeather).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView forecast = (ListView) dialog.findViewById(R.id.lvWeatherForecast);
        // The forecast adapter is set only when its request answers, and the forecast then holds
        // three rows.
        TestSupport.until(() -> forecast.getAdapter() != null);
        assertEquals(3, forecast.getAdapter().getCount());
        // The label is looked up in the dialog's decor view, not in the page.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.lbToday).startsWith("上海  -  周"));
    }

    @Test
    public void tunnelListIsColouredFromTheExpresswayFeed() {
        View root = page(3);
        ListView list = (ListView) root.findViewById(R.id.list_pullref_sdql);
        // The adapter is set only once the feed has answered.
        TestSupport.until(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(12, adapter.getCount());
        assertTrue(text(root, R.id.lbJamTime).startsWith("当前路况时间："));
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convert view builds every row fresh, so rows that are off screen can
            // be checked too.
            View row = adapter.getView(i, null, (ViewGroup) list);
            if (text(row, R.id.item_tv_road_name).equals("外环隧道")) {
                // A20SDW 4 (index 0) on the right arrow, A20SDN 1 (index 1) on the left one
                assertEquals(R.drawable.sdql_left_purple, shadowOf(row.findViewById(R.id.item_iv_right).getBackground()).getCreatedFromResId());
                assertEquals(R.drawable.sdql_right_green, shadowOf(row.findViewById(R.id.item_iv_left).getBackground()).getCreatedFromResId());
                return;
            }
        }
        // Reached only if no row is named 外环隧道.
        throw new AssertionError("外环隧道 missing");
    }
}
