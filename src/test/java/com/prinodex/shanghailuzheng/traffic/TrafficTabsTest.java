/*
 * Checks that menu 2, which the main activity opens at launch, has four tabs with the first one
 * checked. The first page has already loaded Html.html before any tab is tapped. Tapping each tab
 * in turn shows its page's main view, and each tab carries its page's name.
 */
package com.prinodex.shanghailuzheng.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prinodex.shanghailuzheng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Menu 2 (实时路况), which MainActivity opens first: its four tabs, each showing its page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTestBase.Scripts.class)
public class TrafficTabsTest extends TrafficTestBase {

    @Test
    public void menuTwoShowsEachTab() {
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.tag_radioGroup);
        assertEquals(4, tabs.getChildCount());
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
        // No tab has been tapped yet, so this load happened during launch.
        assertTrue(loaded("file:///android_asset/Html.html"));
        int[] pages = {R.id.webview_cityRoads, R.id.webview_natiRoads, R.id.webview_disnRoads, R.id.list_pullref_sdql};
        String[] names = {"市内车况", "国道路况", "迪士尼路况", "隧道情况"};
        for (int i = 0; i < 4; i++) {
            // isShown is true only if the view and all of its ancestors are visible, so this
            // checks that the page is actually on screen. The tab name serves as the failure
            // message.
            assertTrue(names[i], page(i).findViewById(pages[i]).isShown());
            assertEquals(names[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
        }
    }
}
