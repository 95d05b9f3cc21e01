/*
 * Opens the charging-pile screen from drawer entry 10 and checks the list and map it fills around
 * the device position. It reuses DriveSelectTest's openFromMenu, which sets the fix and checks the
 * started screen, and its idle, which lets the around-search result arrive. At the default
 * position, the first row and the first marker name the same pile, and the number of markers
 * equals the number of rows. At the second position, the screen shows a no-result toast and leaves
 * both the list and the map empty.
 */
package com.prinodex.shanghailuzheng.amap;

import static com.prinodex.shanghailuzheng.amap.DriveSelectTest.idle;
import static com.prinodex.shanghailuzheng.amap.DriveSelectTest.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.PoiAroundSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Menu 10: charging piles around the device position, on the AMap stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PoiAroundSearchTest {

    /**
     * Builds no row itself; it reads a TextView from a row view that the adapter's getView has
     * built.
     */
    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAndMarksPilesNearPosition() {
        PoiAroundSearchActivity activity = Robolectric.buildActivity(PoiAroundSearchActivity.class,
                openFromMenu(AppStart.LAT, AppStart.LON, 10, PoiAroundSearchActivity.class)).setup().get();
        // The pile search answers asynchronously, so the list and markers are only filled after
        // this idle.
        idle();
        ListView lv = (ListView) activity.findViewById(R.id.lv_poi);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("人民广场地下车库充电桩", cell(first, R.id.tv_poi_name));
        assertEquals("上海市黄浦区人民大道120号", cell(first, R.id.tv_poi_address));
        // Each pile listed is marked on the map.
        AMap map = ((MapView) activity.findViewById(R.id.poi_map)).getMap();
        assertEquals(lv.getAdapter().getCount(), map.getMapScreenMarkers().size());
        assertEquals("人民广场地下车库充电桩", map.getMapScreenMarkers().get(0).getTitle());
    }

    @Test
    public void noPilesNearPositionSaysNoResult() {
        PoiAroundSearchActivity activity = Robolectric.buildActivity(PoiAroundSearchActivity.class,
                openFromMenu(31.194062, 121.320487, 10, PoiAroundSearchActivity.class)).setup().get();  //上海虹桥站
        idle();
        // With nothing found, the toast is the only output; the list and map stay empty, as the
        // next two checks show.
        assertEquals("对不起，没有搜索到相关数据！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_poi)).getAdapter().getCount());
        assertTrue(((MapView) activity.findViewById(R.id.poi_map)).getMap().getMapScreenMarkers().isEmpty());
    }
}
