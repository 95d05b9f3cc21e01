package com.prinodex.shanghailuzheng.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Menu 2 (实时路况), which MainActivity opens first: its four tabs, each showing its page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTestBase.Scripts.class)
public class TrafficTabsTest extends TrafficTestBase {

    @Test
    public void menuTwoShowsEachTab() {
        AppStart.grantPermissions();
        AppStart.setDevicePosition(AppStart.LAT, AppStart.LON);
        AppStart.startLocationService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        RadioGroup tabs = (RadioGroup) main.get().findViewById(R.id.tag_radioGroup);
        assertEquals(4, tabs.getChildCount());
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
        assertTrue(loaded("file:///android_asset/Html.html"));
        int[] pages = {R.id.webview_cityRoads, R.id.webview_natiRoads, R.id.webview_disnRoads, R.id.list_pullref_sdql};
        String[] names = {"市内车况", "国道路况", "迪士尼路况", "隧道情况"};
        for (int i = 0; i < 4; i++) {
            tabs.getChildAt(i).performClick();
            idle();
            assertEquals(names[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
            assertTrue(names[i], main.get().findViewById(pages[i]).isShown());
        }
        main.pause().stop().destroy();
    }
}
