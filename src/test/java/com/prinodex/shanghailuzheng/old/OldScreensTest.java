/*
 * Runs each screen of the older app version against the routes OldVersionEndpoints registers on
 * LocalServer, and against the local tables that fillTables writes. Tests that need another answer
 * replace a route with on(...); restoreEndpoints puts the standard routes back after each test.
 * Pictures opened for zoom travel through StaticBitmap.bitMap, and assertZoomShows checks that
 * ImageZoomDialogActivity draws that very bitmap. The helpers at the end read adapter items as
 * maps by key, pick spinner entries by label and play back gallery drags. Loads finish after the
 * calls that start them, so results are awaited with until.
 */
package com.prinodex.shanghailuzheng.old;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.FeeQueryActivity;
import com.prinodex.shanghailuzheng.HighwayRealtimeActivity;
import com.prinodex.shanghailuzheng.ImageZoomDialogActivity;
import com.prinodex.shanghailuzheng.MessageListActivity;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.RoadBlockActivity;
import com.prinodex.shanghailuzheng.RoadCloseActivity;
import com.prinodex.shanghailuzheng.RoadCloseMapActivity;
import com.prinodex.shanghailuzheng.RoadRealtimeActivity;
import com.prinodex.shanghailuzheng.RoadRealtimePhotoActivity;
import com.prinodex.shanghailuzheng.SettingsActivity;
import com.prinodex.shanghailuzheng.StaticBitmap;
import com.prinodex.shanghailuzheng.YjsgActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import localserver.LocalServer;
import localserver.OldVersionEndpoints;

public class OldScreensTest extends OldTestBase {

    @After
    public void restoreEndpoints() {
        // Re-registers the standard routes on the server that start() returns, so a route replaced
        // in one test does not answer in the next.
        OldVersionEndpoints.register(LocalServer.start());
    }

    @Test
    public void settingsRefreshTheLocalTablesAndCheckForUpdates() {
        fillTables();
        assertEquals(4, rows("tbl_road_info"));
        assertEquals(6, rows("tbl_station_info"));
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) a.findViewById(R.id.listView_Settings)).performItemClick(null, 2, 0);
        until(() -> "软件更新 成功".equals(toast()));
        assertTrue(ShadowToast.showedToast("当前已是最新版本"));
        // 关于我们: closing the dialog ends its thread, which then reports.
        ((ListView) a.findViewById(R.id.listView_Settings)).performItemClick(null, 4, 0);
        // Entry 4, 关于我们, shows its dialog from a background thread, so the test waits for it.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        until(() -> "关于我们 成功".equals(toast()));
    }

    @Test
    public void highwayPicturesSwitchAndZoom() {
        HighwayRealtimeActivity a = Robolectric.buildActivity(HighwayRealtimeActivity.class).setup().get();
        TextView time = a.findViewById(R.id.textView_HighwayRealtime2);
        // The update-time label is filled only after the traffic data has arrived.
        until(() -> time.getText().toString().startsWith("更新时间: "));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageView_HighwayRealtime).getVisibility());
        // The right arrow switches from the city picture to the highway picture.
        a.rightOnClick(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageView_HighwayRealtime_gs).getVisibility());
        a.findViewById(R.id.map_pic_id).performClick();
        // The picture click sets the shared bitmap and starts the zoom screen; the started intent
        // is built into that screen to check it.
        assertZoomShows(a.findViewById(R.id.map_pic_id), started(a));
    }

    @Test
    public void emptyAnswerShowsGetDataError() {
        // The traffic route answers with HTTP 500, which the screen reports with the data-error
        // toast.
        LocalServer.start().on("/mobileApp/queryRealTraffic", req -> LocalServer.Reply.status(500));
        Robolectric.buildActivity(HighwayRealtimeActivity.class).setup();
        until(() -> "获取数据失败，请稍后再试".equals(toast()));
        // A failed load closes its loading box.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void roadCamerasOfTheChosenRoad() {
        fillTables();
        RoadRealtimeActivity roads = Robolectric.buildActivity(RoadRealtimeActivity.class).setup().get();
        ListView lv = roads.findViewById(R.id.listView_RoadRealtime);
        // Three roads come from the tables that fillTables wrote.
        assertEquals(3, lv.getAdapter().getCount());
        // The row is found by its roadname so the test does not depend on list order.
        int g2 = position(lv.getAdapter(), "roadname", "G2京沪高速");
        lv.performItemClick(null, g2, 0);
        // The photo screen is built from the intent that the list click started.
        RoadRealtimePhotoActivity photo = Robolectric.buildActivity(RoadRealtimePhotoActivity.class, started(roads)).setup().get();
        Gallery gallery = photo.findViewById(R.id.gallery);
        until(() -> gallery.getAdapter() != null);
        assertEquals(2, gallery.getAdapter().getCount());
        gallery.setSelection(1);
        // Selecting index 1 shows the second camera's name once its data is in.
        until(() -> ((TextView) photo.findViewById(R.id.textView_SubRoadName)).getText().toString().equals("安亭枢纽"));
        photo.findViewById(R.id.imageswitcher).performClick();
        // Clicking the switcher stores the picture in StaticBitmap.bitMap before the zoom screen
        // starts.
        assertNotNull(StaticBitmap.bitMap);
        assertEquals(ImageZoomDialogActivity.class.getName(), started(photo).getComponent().getClassName());
    }

    @Test
    public void zoomAfterADragShowsTheSelectedCamera() {
        // Three cameras whose picture URLs are built from the request's address, so they point
        // back at the local server, e.g. resource_content "<address>/mobileApp/pic/cam1.png" for
        // poi_name "G2京沪高速江桥".
        LocalServer.start().on("/mobileApp/queryJtsk", req -> {
            StringBuilder jtsks = new StringBuilder();
            for (String[] cam : new String[][]{{"江桥", "cam1"}, {"安亭", "cam2"}, {"花桥", "cam3"}}) {
                // A comma goes in front of every entry except the first, which keeps the JSON
                // array valid.
                jtsks.append(jtsks.length() == 0 ? "" : ",").append("{\"poi_name\":\"G2京沪高速").append(cam[0])
                        .append("\",\"resource_content\":\"").append(req.address).append("/mobileApp/pic/").append(cam[1]).append(".png\"}");
            }
            return LocalServer.Reply.json("{\"errorinfo\":\"\",\"response\":{\"jtsks\":[" + jtsks + "]}}");
        });
        Intent intent = new Intent().putExtra("roadname", "G2京沪高速");
        RoadRealtimePhotoActivity photo = Robolectric.buildActivity(RoadRealtimePhotoActivity.class, intent).setup().get();
        Gallery gallery = photo.findViewById(R.id.gallery);
        // The label shows 江桥 without the road prefix that poi_name carries.
        until(() -> ((TextView) photo.findViewById(R.id.textView_SubRoadName)).getText().toString().equals("江桥"));
        // Dragged one camera on, then a little further, so the next one comes into view; released without a fling.
        drag(gallery, 300, 100, 0);
        assertEquals(1, gallery.getSelectedItemPosition());
        photo.findViewById(R.id.imageswitcher).performClick();
        ImageView selected = gallery.getSelectedView().findViewById(R.id.imageView_GalleryImage);
        // The zoomed bitmap must be the selected item's own picture, not the one selected before
        // the drag.
        assertSame(((BitmapDrawable) selected.getDrawable()).getBitmap(), StaticBitmap.bitMap);
    }

    @Test
    public void roadWithoutCamerasShowsServerError() {
        Intent intent = new Intent().putExtra("roadname", "延安高架路");
        Robolectric.buildActivity(RoadRealtimePhotoActivity.class, intent).setup();
        // The standard routes have no cameras for this road; the screen shows the server's
        // message.
        until(() -> "该道路暂无快照".equals(toast()));
    }

    @Test
    public void roadListAndTollQueryWithoutLocalDataAskForUpdate() {
        // No fillTables here, so the local tables are empty and the screen asks for an update.
        Robolectric.buildActivity(RoadRealtimeActivity.class).setup();
        assertEquals("本地没有数据，请先在设置中更新数据", toast());
        FeeQueryActivity fee = Robolectric.buildActivity(FeeQueryActivity.class).setup().get();
        // Both screens show the same text, so without the reset the older toast would satisfy this
        // assertion.
        ShadowToast.reset();
        fee.queryOnClick(null);
        assertEquals("本地没有数据，请先在设置中更新数据", toast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aChoiceMadeWhileLoadingIsWhatShows() throws InterruptedException {
        RoadCloseActivity close = Robolectric.buildActivity(RoadCloseActivity.class).setup().get();
        ListView closures = close.findViewById(R.id.listView_RoadClose);
        until(() -> closures.getAdapter().getCount() > 0);
        // Day 7 is chosen first, then day 1 while that load is still running; only day 1's rows
        // may end up in the list.
        close.findViewById(R.id.relativeLayout_date7).performClick();
        // Gives the first request time to start before the second choice is made.
        Thread.sleep(500);
        close.findViewById(R.id.relativeLayout_date1).performClick();
        until(() -> closures.getAdapter().getCount() == 2 && "G2京沪高速江桥至安亭段".equals(value(closures.getAdapter(), 0, "roadplace")));

        fillTables();
        RoadBlockActivity block = Robolectric.buildActivity(RoadBlockActivity.class).setup().get();
        ListView blocks = block.findViewById(R.id.listView_RoadBlock);
        until(() -> blocks.getAdapter().getCount() == 2);
        choose(block.findViewById(R.id.spinner_Road), "S20外环高速");
        // The S20 search is started and then replaced by the G2 search; the final list must belong
        // to G2.
        block.searchOnClick(null);
        Thread.sleep(500);
        Spinner road = block.findViewById(R.id.spinner_Road);
        road.setSelection(((ArrayAdapter<String>) road.getAdapter()).getPosition("G2京沪高速"));
        ((Spinner) block.findViewById(R.id.spinner_Time)).setSelection(1);
        block.searchOnClick(null);
        until(() -> blocks.getAdapter().getCount() == 1 && "G2京沪高速 因 交通事故 ".equals(value(blocks.getAdapter(), 0, "title")));
    }

    @Test
    public void closuresOfADayAndTheirMap() {
        RoadCloseActivity a = Robolectric.buildActivity(RoadCloseActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listView_RoadClose);
        until(() -> lv.getAdapter().getCount() > 0);
        a.findViewById(R.id.relativeLayout_date7).performClick();
        // An empty day shows a single placeholder row instead of no rows, so the child views are
        // checked.
        until(() -> lv.getChildCount() == 1
                && ((TextView) lv.getChildAt(0).findViewById(R.id.textView_RoadPlace)).getText().toString().equals("没有封路信息!"));
        a.findViewById(R.id.relativeLayout_date1).performClick();
        until(() -> lv.getAdapter().getCount() == 2);
        assertEquals("G2京沪高速江桥至安亭段", value(lv.getAdapter(), 0, "roadplace"));

        a.mapOnClick(null);
        RoadCloseMapActivity map = Robolectric.buildActivity(RoadCloseMapActivity.class, started(a)).setup().get();
        assertEquals("G2京沪高速江桥至安亭段", text(map, R.id.textView_RoadClose_HighWayName));
        // The date label has the form month 月 day 日; splitting on either character leaves month
        // and day, and the pattern allows each to be zero-padded.
        String[] day = ((TextView) a.findViewById(R.id.textView_date1)).getText().toString().split("[月日]");
        assertTrue(text(map, R.id.textView_RoadClose_StartTime).matches("\\d{4}-0?" + day[0] + "-0?" + day[1] + " 24:00"));
        // Moving right to the second of the two closures leaves the left arrow with a next item
        // and the right arrow with none.
        map.rightOnClick(null);
        assertEquals(R.drawable.arrow_left_close_hasnext, drawableId(map, R.id.imageView_ArrowLeftClose));
        assertEquals(R.drawable.arrow_right_close_nonext, drawableId(map, R.id.imageView_ArrowRightClose));
        ImageView picture = map.findViewById(R.id.imageView_RoadClose_Map);
        // The map picture loads after the screen opens.
        until(() -> picture.getDrawable() != null);
        picture.performClick();
        assertZoomShows(picture, started(map));
    }

    @Test
    public void tollBetweenTwoStations() {
        fillTables();
        FeeQueryActivity a = Robolectric.buildActivity(FeeQueryActivity.class).setup().get();
        // choose idles the main looper after each pick, so work posted by one selection runs
        // before the next pick.
        choose(a.findViewById(R.id.spinner_Entry_Road), "G2京沪高速");
        choose(a.findViewById(R.id.spinner_Entry_Station), "江桥");
        choose(a.findViewById(R.id.spinner_Exit_Road), "G2京沪高速");
        choose(a.findViewById(R.id.spinner_Exit_Station), "花桥");
        a.queryOnClick(null);
        ListView lv = a.findViewById(R.id.listView_Fee);
        // Six rows, one per vehicle class, along with the shortest distance of 29 km.
        until(() -> lv.getAdapter().getCount() == 6);
        assertEquals("29 公里", text(a, R.id.textView_MinLen));
        int first = position(lv.getAdapter(), "vclass", "一类车(7座及以下)");
        assertEquals("15元", value(lv.getAdapter(), first, "fee"));
    }

    @Test
    public void messagesPagedToTheLast() {
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listView_msgList);
        until(() -> lv.getAdapter().getCount() == 2);
        assertEquals("【施工】G2京沪高速安亭段养护施工", value(lv.getAdapter(), 0, "title"));
        // scrollToEnd comes from OldTestBase; at two rows it fetches the third message.
        scrollToEnd(lv);
        until(() -> lv.getAdapter().getCount() == 3);
        scrollToEnd(lv);
        until(() -> "已经是最后一页了".equals(toast()));
    }

    @Test
    public void filingsPagedAndFilteredByApplyNumber() {
        YjsgActivity a = Robolectric.buildActivity(YjsgActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listView_Yjsg);
        until(() -> lv.getAdapter().getCount() == 2);
        scrollToEnd(lv);
        until(() -> lv.getAdapter().getCount() == 4);
        // The state string keeps two trailing spaces; the apply number is appended after them when
        // present, as the last assertion shows.
        assertEquals("审核中  ", value(lv.getAdapter(), 2, "state"));
        ((TextView) a.findViewById(R.id.textView_applyNo)).setText("YJ202612");
        a.searchOnClick(null);
        until(() -> lv.getAdapter().getCount() == 2 && "已批准  YJ2026121".equals(value(lv.getAdapter(), 1, "state")));
    }

    @Test
    public void roadBlocksByRoadAndDay() {
        fillTables();
        RoadBlockActivity a = Robolectric.buildActivity(RoadBlockActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listView_RoadBlock);
        until(() -> lv.getAdapter().getCount() == 2);
        choose(a.findViewById(R.id.spinner_Road), "G2京沪高速");
        ((Spinner) a.findViewById(R.id.spinner_Time)).setSelection(1);
        a.searchOnClick(null);
        until(() -> lv.getAdapter().getCount() == 1);
        // The expected time uses today's date with the CHINA locale, so this assertion holds only
        // when the server reports today.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        assertEquals("G2京沪高速 因 交通事故 ", value(lv.getAdapter(), 0, "title"));
        assertEquals("于 " + today + " 08:30:00", value(lv.getAdapter(), 0, "time"));

        choose(a.findViewById(R.id.spinner_Road), "S20外环高速");
        a.searchOnClick(null);
        until(() -> "没有阻断信息".equals(toast()));
        // A forced layout is needed so the child count reflects the emptied adapter.
        lv.requestLayout();
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        assertEquals(0, lv.getChildCount());
    }

    /**
     * Checks that the intent targets the zoom screen, builds it, and compares its image with
     * StaticBitmap.bitMap by identity.
     */
    private static void assertZoomShows(View from, Intent zoom) {
        assertEquals(ImageZoomDialogActivity.class.getName(), zoom.getComponent().getClassName());
        ImageZoomDialogActivity shown = Robolectric.buildActivity(ImageZoomDialogActivity.class, zoom).setup().get();
        ImageView iv = shown.findViewById(R.id.imageView_Picture);
        assertSame(StaticBitmap.bitMap, ((BitmapDrawable) iv.getDrawable()).getBitmap());
    }

    /** Presses the gallery at x[0], moves it through the other x and lets go a second later, then lets it settle. */
    private static void drag(Gallery gallery, int... x) {
        long t = SystemClock.uptimeMillis();
        gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x[0], 10, 0));
        for (int i = 1; i < x.length; i++) {
            gallery.onTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x[i], 10, 0));
        }
        // An extra move at the final x just before release keeps the release speed near zero.
        gallery.onTouchEvent(MotionEvent.obtain(t, t + 990, MotionEvent.ACTION_MOVE, x[x.length - 1], 10, 0));
        gallery.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x[x.length - 1], 10, 0));
        for (int frame = 0; frame < 60; frame++) { // a slide into place posts itself each frame
            // Sixty 20 ms steps cover 1.2 s, each running one posted task of the slide.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Selects the entry equal to the label and idles the looper; a missing label fails with that
     * label as the message.
     */
    private static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item);
    }

    @SuppressWarnings("unchecked")
    private static String value(Adapter adapter, int position, String key) {
        return (String) ((Map<String, Object>) adapter.getItem(position)).get(key);
    }

    /**
     * Returns the first position whose key holds the value, or fails with that value.
     */
    private static int position(Adapter adapter, String key, String value) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (value.equals(value(adapter, i, key))) {
                return i;
            }
        }
        throw new AssertionError(value);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int drawableId(android.app.Activity a, int id) {
        // Reports the resource id the drawable was created from, so arrows can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
