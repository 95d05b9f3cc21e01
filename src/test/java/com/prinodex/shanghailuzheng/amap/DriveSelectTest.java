/*
 * Tests the drive route screen under Robolectric. Each test reaches DriveSelectActivity either
 * from MainActivity's drawer with a device fix already set, or directly with no fix, and then taps
 * the start, end and swap rows. A row tap records a SearchListActivity request for a result. The
 * helpers build that search screen, type into it, pick its first row and feed the answer back
 * through receiveResult with result code 1. The tests then check the AMap markers titled 起点 and
 * 终点, the polylines, the camera, toasts and the navigation button. The controller field is shared
 * with the @After hook, which tears the activity down and drops the AddressVo table.
 */
package com.prinodex.shanghailuzheng.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AmapNaviPage;
import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.DriveSelectActivity;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.activities.SearchListActivity;
import com.prinodex.shanghailuzheng.entity.vo.AddressVo;
import com.prinodex.shanghailuzheng.util.crash.CrashApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import localserver.LocalServer;

/** Menu 1: the drive route screen and its place search, on the AMap stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriveSelectTest {
    /** Sets the device position, opens MainActivity and picks a drawer menu entry; returns what it starts. */
    static Intent openFromMenu(double lat, double lng, int position, Class<?> screen) {
        // The position is set and the location service started before MainActivity is built, so
        // the screen it opens can already have a fix; openWithoutFix skips these steps.
        LocalServer.start();
        AppStart.grantPermissions();
        AppStart.setDevicePosition(lat, lng);
        AppStart.startLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.lv_title);
        // Passing the row's own view, with the position as both position and id, acts like a tap;
        // MainActivity then starts a screen, and getNextStartedActivity takes that intent from the
        // shadow's queue.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails the calling test right away when the menu entry starts some other screen than the
        // one expected.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Runs every task queued on the main looper, including results that background work posts
     * back, so tests call it after each action that schedules work.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<DriveSelectActivity> controller;
    private DriveSelectActivity drive;

    /** Each test starts without stored places (xUtils keeps its open database across tests). */
    @After
    public void closeDatabase() throws Exception {
        // Stays null in tests that build only a search screen and never open the drive screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ((CrashApplication) RuntimeEnvironment.getApplication()).getDBManager().dropTable(AddressVo.class);
    }

    /** Menu 1 with the device at 人民广场. */
    private DriveSelectActivity open() {
        // Builds the drive screen from the very intent MainActivity started for menu entry 1, so
        // any extras on it reach the screen.
        controller = Robolectric.buildActivity(DriveSelectActivity.class,
                openFromMenu(AppStart.LAT, AppStart.LON, 1, DriveSelectActivity.class)).setup();
        drive = controller.get();
        // Lets the first fix and the map setup finish before the test reads the map.
        idle();
        return drive;
    }

    /**
     * Opens without a device position and without starting the location service, so the screen has
     * no fix until a test calls setDevicePosition and idles.
     */
    private void openWithoutFix() {
        AppStart.grantPermissions();
        controller = Robolectric.buildActivity(DriveSelectActivity.class).setup();
        drive = controller.get();
    }

    private AMap map() {
        return ((MapView) drive.findViewById(R.id.map)).getMap();
    }

    private String text(int id) {
        return ((TextView) drive.findViewById(id)).getText().toString();
    }

    /** Taps a start or end row, opens the search screen it asks for and types into it. */
    private SearchListActivity search(int row, String typed) {
        drive.findViewById(row).performClick();
        // The row click started SearchListActivity for a result; its recorded intent is used to
        // build the search screen, so the screen gets whatever extras the drive screen put on it.
        ShadowActivity.IntentForResult started = shadowOf(drive).getNextStartedActivityForResult();
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, started.intent).setup().get();
        // A null text types nothing, so the list shows what the screen offers before any input,
        // such as stored places.
        if (typed != null) {
            ((TextView) list.findViewById(R.id.et_address_list)).setText(typed);
            idle();
        }
        return list;
    }

    private static String row(SearchListActivity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.lv_search_list);
        View item = lv.getAdapter().getView(position, null, lv);
        return ((TextView) item.findViewById(R.id.tv_item_searchlist)).getText().toString();
    }

    /** Picks the first row and hands the screen's result back to the drive screen. */
    private void pick(SearchListActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.lv_search_list);
        // Always row 0; callers check with row() beforehand when the order matters.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        idle();
        assertTrue(list.isFinishing());
        assertEquals(1, shadowOf(list).getResultCode());
        // Result code 1 and the picked place's intent go back to the drive screen's result
        // handler; the idle that follows lets the route search it starts deliver.
        shadowOf(drive).receiveResult(new Intent(drive, SearchListActivity.class), 1, shadowOf(list).getResultIntent());
        idle();
    }

    private Marker marker(String title) {
        // Linear scan of the on-screen markers by title; it returns null when none matches, which
        // the swap tests rely on to show that no start marker was drawn.
        for (Marker m : map().getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void typedStartAndEndDrawRouteAndSwapRedrawsIt() {
        // The device fix sits at latitude 31.2304. With only a start picked, the screen asks for
        // an end and keeps bt_map hidden.
        open();
        assertEquals("实时导航", text(R.id.tv_drive));
        assertTrue(map().isTrafficEnabled());
        assertEquals(31.2304, map().getMyLocation().getLatitude(), 1e-6);

        SearchListActivity from = search(R.id.rl_fromaddress, "陆家");
        assertEquals("陆家嘴", row(from, 0));
        pick(from);
        assertEquals("陆家嘴", text(R.id.tv_fromaddress));
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, drive.findViewById(R.id.bt_map).getVisibility());

        SearchListActivity to = search(R.id.rl_toaddress, "徐家汇");
        assertEquals(2, ((ListView) to.findViewById(R.id.lv_search_list)).getAdapter().getCount());
        pick(to);
        assertEquals("徐家汇", text(R.id.tv_toaddress));
        assertEquals(View.VISIBLE, drive.findViewById(R.id.bt_map).getVisibility());
        assertEquals(31.2397, marker("起点").getPosition().latitude, 1e-4);
        assertEquals(121.4376, marker("终点").getPosition().longitude, 1e-4);
        assertEquals(2, map().getPolylines().size());
        // The camera is centred between start and end: (31.2397 + 31.19556) / 2 = 31.21763.
        assertEquals((31.2397 + 31.19556) / 2, map().getCameraPosition().target.latitude, 1e-4);
        assertNotNull(map().getMyLocation());

        // The swap exchanges both labels and redraws, so 起点 moves to latitude 31.19556 and 终点 to
        // 31.2397.
        drive.findViewById(R.id.rl_changelatlng).performClick();
        idle();
        assertEquals("徐家汇", text(R.id.tv_fromaddress));
        assertEquals("陆家嘴", text(R.id.tv_toaddress));
        assertEquals(31.19556, marker("起点").getPosition().latitude, 1e-4);
        assertEquals(31.2397, marker("终点").getPosition().latitude, 1e-4);
    }

    @Test
    public void navigationButtonReachesNaviPageAndTextIsSpoken() {
        open();
        pick(search(R.id.rl_toaddress, "陆家嘴"));
        drive.findViewById(R.id.bt_map).performClick();
        idle();
        // Only the end was picked, so the navigation start is the device fix at 31.2304, and the
        // end is the picked place at longitude 121.4998.
        assertEquals(31.2304, AmapNaviPage.getInstance().getLastParams().getStart().getCoordinate().latitude, 1e-6);
        assertEquals(121.4998, AmapNaviPage.getInstance().getLastParams().getEnd().getCoordinate().longitude, 1e-4);

        // The test calls the captured OnInitListener with SUCCESS itself and then idles; after
        // that, the route announcement is the last text spoken.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        assertEquals("开始导航，全程约2.7公里", tts.getLastSpokenText());
    }

    @Test
    public void secondVisitListsStoredPlacesNewestFirst() {
        open();
        pick(search(R.id.rl_toaddress, "人民广场"));
        // Moves the looper clock on by one second between the two picks, so the two saves fall at
        // different clock times and the newest-first order can be checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick(search(R.id.rl_toaddress, "陆家嘴"));
        SearchListActivity again = search(R.id.rl_toaddress, null);
        assertEquals("陆家嘴", row(again, 0));
        assertEquals("人民广场", row(again, 1));
        // Two end places are stored, yet the start search with no text is expected to list
        // nothing.
        assertEquals(0, ((ListView) search(R.id.rl_fromaddress, null).findViewById(R.id.lv_search_list))
                .getAdapter().getCount());
    }

    @Test
    public void clearingTextOnFirstRunLeavesEmptyList() {
        // The intent carries no extras, and closeDatabase has dropped the stored places, so once
        // the text is cleared the list has nothing to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class);
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
        TextView et = (TextView) list.findViewById(R.id.et_address_list);
        et.setText("");
        idle();
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_search_list)).getAdapter().getCount());
    }

    @Test
    public void swapWithoutEndSaysStartMissingAndDoesNotSearch() {
        open();
        // There is a fix but no end, so the first swap moves 我的位置 off the start and leaves no
        // start marker and no route.
        drive.findViewById(R.id.rl_changelatlng).performClick();
        idle();
        assertEquals("起点点未设置", ShadowToast.getTextOfLatestToast());
        assertNull(marker("起点"));
        assertTrue(map().getPolylines().isEmpty());
        // A second swap puts 我的位置 back as the start; still no end, so still no route.
        drive.findViewById(R.id.rl_changelatlng).performClick();
        idle();
        assertEquals("我的位置", text(R.id.tv_fromaddress));
        assertEquals("终点未设置", ShadowToast.getTextOfLatestToast());
        assertTrue(map().getPolylines().isEmpty());
        assertEquals(View.GONE, drive.findViewById(R.id.bt_map).getVisibility());
    }

    /** An end picked before the first fix, then a swap once the fix is in: no navigation button without a route. */
    @Test
    public void swapAfterEndPickedBeforeFixHidesNavigation() {
        openWithoutFix();
        pick(search(R.id.rl_toaddress, "徐家汇"));
        // Without a fix the screen has no start, so picking the end only prompts for a start.
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
        // Setting the position and then idling delivers the first fix to the open screen.
        AppStart.setDevicePosition(AppStart.LAT, AppStart.LON);
        idle();
        drive.findViewById(R.id.rl_changelatlng).performClick();
        idle();
        assertEquals(View.GONE, drive.findViewById(R.id.bt_map).getVisibility());
    }

    /** A start picked before the first fix stays the start once the fix is in. */
    @Test
    public void startPickedBeforeFixIsKept() {
        // The picked start 陆家嘴 must survive the first fix: 起点 stays at latitude 31.2397 instead of
        // moving to the device's 31.2304.
        openWithoutFix();
        pick(search(R.id.rl_fromaddress, "陆家嘴"));
        AppStart.setDevicePosition(AppStart.LAT, AppStart.LON);
        idle();
        pick(search(R.id.rl_toaddress, "徐家汇"));
        assertEquals(31.2397, marker("起点").getPosition().latitude, 1e-4);
    }

    /** Route searches keep one location client, and leaving the screen stops it. */
    @Test
    public void oneLocationClientStoppedOnLeaving() {
        open();
        ShadowLocationManager lm = shadowOf((LocationManager) drive.getSystemService(Context.LOCATION_SERVICE));
        // Counts the GPS requests active after opening; the route searches that follow are
        // expected to add none.
        int running = lm.getLocationRequests(LocationManager.GPS_PROVIDER).size();
        pick(search(R.id.rl_toaddress, "陆家嘴"));
        drive.findViewById(R.id.rl_changelatlng).performClick();
        idle();
        assertEquals(2, map().getPolylines().size());
        assertEquals(running, lm.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        controller.pause().stop().destroy();
        controller = null;
        // Only LocationService's client is left.
        assertEquals(1, lm.getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void swapBeforeFirstFixSaysLocating() {
        openWithoutFix();
        // No idle here: the locating toast must appear straight from the click.
        drive.findViewById(R.id.rl_changelatlng).performClick();
        assertEquals("定位中，稍后再试...", ShadowToast.getTextOfLatestToast());
    }
}
