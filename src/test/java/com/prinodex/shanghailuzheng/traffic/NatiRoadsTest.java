/*
 * Tests tab 1, the highway and national-road map. Without any load steps, the highway feed alone
 * fills the time label, and the mode button adds the national-road layer. Taps on service areas
 * and weather stations go through the JsFacade and open dialogs whose fields are checked. An
 * unknown service area produces the service's error alert instead.
 */
package com.prinodex.shanghailuzheng.traffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.TestSupport;
import com.prinodex.shanghailuzheng.util.MyWebJsInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** 国道路况: highway and national-road map, service areas and weather stations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTestBase.Scripts.class)
public class NatiRoadsTest extends TrafficTestBase {

    private View root;
    private MyWebJsInterface js;

    @Before
    public void openPage() {
        root = page(1);
        js = facade(root, R.id.webview_natiRoads);
    }

    @Test
    public void highwayFeedSetsTheLabelAndModeAddsNationalRoads() {
        // No loadFinish or step calls are made here, so the label is set by the highway feed by
        // itself.
        TestSupport.until(() -> text(root, R.id.lbJamTime).startsWith("当前路况时间："));
        root.findViewById(R.id.btn_mode_change_nati).performClick();
        assertEquals("高速&国省", text(root, R.id.btn_mode_change_nati));
        // The national-road layer is drawn with its data keyed from "401".
        TestSupport.until(() -> loaded("javascript:window.happy.loadJamData(\"Gis_Nati\",{\"401\":"));
    }

    @Test
    public void serviceAreaTapShowsItsInfo() {
        // The service-area dialog shows the name, the parking count and one row for each goods
        // entry, which is two here.
        js.returnId("Fwq_High", "F01", "枫泾服务区");
        Dialog d = dialog("服务区 - 枫泾服务区");
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_fwq_info).getVisibility());
        assertEquals("枫泾服务区", text(d.getWindow().getDecorView(), R.id.tv_fwq_name));
        assertEquals("120", text(d.getWindow().getDecorView(), R.id.lbParkNumber));
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.layout_goods)).getChildCount());
    }

    @Test
    public void unknownServiceAreaShowsTheServiceError() {
        // For an unknown id the reply is the service's error. The alert appears asynchronously, so
        // the test waits for it to exist and for its message to start with 网络异常.
        js.returnId("Fwq_High", "F99", "无此服务区");
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("网络异常"));
    }

    @Test
    public void weatherStationTapShowsItsValues() {
        js.returnId("Qxz_High", "S01", "G2安亭");
        View d = dialog("气象站 - G2安亭").getWindow().getDecorView();
        assertEquals("东北", text(d, R.id.tbxW1));
        // The displayed values carry their units, with two spaces before 米/秒, one before 米 and
        // none before 千米. Field 35 is shown empty.
        assertEquals("3.2  米/秒", text(d, R.id.tbxW2));
        assertEquals("东", text(d, R.id.tbxW3));
        assertEquals("800 米", text(d, R.id.tbxW26));
        assertEquals("1.5千米", text(d, R.id.tbxW27));
        assertEquals("", text(d, R.id.tbxW35));
    }
}
