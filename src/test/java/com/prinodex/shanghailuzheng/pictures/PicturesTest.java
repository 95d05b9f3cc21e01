package com.prinodex.shanghailuzheng.pictures;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.activities.ExprBlockActivity;
import com.prinodex.shanghailuzheng.util.DateTimeUtil;
import com.prinodex.shanghailuzheng.util.internet.FormInternetManager;

import localserver.LocalServer;
import localserver.PicturesEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

/** 窗视界, 实时图片, 高架封路 and 拥堵排行 (menus 3-6 of MainActivity), on the local server's data. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppStart.launch().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("localserver.data");
    }

    /** Opens a drawer menu entry of MainActivity, as the user does. */
    private void pickMenu(int position) {
        ListView menu = activity.findViewById(R.id.lv_title);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        until(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
    }

    /** The server answers from an empty data folder but for the given file. */
    private void serveOnly(String relative, String text) throws Exception {
        File dir = Files.createTempDirectory("pictures").toFile();
        if (relative != null) {
            File file = new File(dir, relative);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("localserver.data", dir.getPath());
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    private static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static boolean hasSize(ImageView view, int width, int height) {
        Bitmap bitmap = bitmapOf(view);
        return bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height;
    }

    @Test
    public void csjShowsTheAdvicePicture() {
        pickMenu(3);
        ImageView img = activity.findViewById(R.id.img_csj);
        // csj.png is 120 x 200, sent Base64 in <imagedata>.
        until(() -> hasSize(img, 120, 200));
        // It is fitted to the screen width, and the view is as tall as the fitted picture.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float[] m = new float[9];
        img.getImageMatrix().getValues(m);
        assertEquals(dm.widthPixels, 120 * m[Matrix.MSCALE_X], 0.5f);
        assertEquals(dm.widthPixels * 200 / 120, img.getHeight());
    }

    @Test
    public void csjWithoutPictureOrWithAnErrorAsksToTryLater() throws Exception {
        serveOnly(null, null);
        pickMenu(3);
        until(() -> ShadowToast.showedToast("请稍后再试"));

        // The backend's error object in place of <imageinfo> asks the same.
        ShadowToast.reset();
        LocalServer server = LocalServer.start();
        server.on("/app3/csj_pic.do", req -> LocalServer.Reply.error("9999", "未知错误"));
        try {
            pickMenu(3);
            until(() -> ShadowToast.showedToast("请稍后再试"));
        } finally {
            PicturesEndpoints.register(server);
        }
    }

    @Test
    public void picInTimeShowsTheCameraPictureOfTheChosenRoad() throws Exception {
        // The expressways come from the app's own data service, which the start ran.
        pickMenu(4);
        Spinner spRoad = activity.findViewById(R.id.spRoad);
        Spinner spPic = activity.findViewById(R.id.spPic);
        TextView tvExpr = activity.findViewById(R.id.tv_picIntime_exprName);
        TextView tvRoad = activity.findViewById(R.id.tv_picIntime_grouName);
        ImageView iv = activity.findViewById(R.id.iv_picInTime);
        // The first expressway is chosen by itself; wait for its road list and picture.
        until(() -> tvExpr.length() > 0 && (spPic.getCount() == 0 || bitmapOf(iv) != null));
        spRoad.setSelection(position(spRoad, "内环高架路"));
        // Its first road's camera (80 x 60) comes first, then the chosen second one (64 x 48).
        until(() -> "内环高架路".equals(tvExpr.getText().toString()) && hasSize(iv, 80, 60));
        assertEquals(2, spPic.getCount());
        spPic.setSelection(1);
        until(() -> hasSize(iv, 64, 48));
        assertEquals("内环高架 中山北路", tvRoad.getText().toString());

        // 刷新 downloads the chosen road's picture again.
        iv.setImageBitmap(null);
        activity.findViewById(R.id.btn_Refresh).performClick();
        until(() -> hasSize(iv, 64, 48));

        // A highway without cameras: no picture follows, the last road's picture and name go, and
        // the loading box closes.
        spRoad.setSelection(position(spRoad, "京沪高速"));
        until(() -> "京沪高速".equals(tvExpr.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, spPic.getCount());
        assertEquals(null, bitmapOf(iv));
        assertEquals("", tvRoad.getText().toString());
    }

    private static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The date the closure screens ask for: yesterday before 05:00. */
    private static String closeDate() {
        return Integer.valueOf(DateTimeUtil.getCurrentHours()) < 5 ? DateTimeUtil.getLastDate() : DateTimeUtil.getTodayDate();
    }

    @Test
    public void exprBlockStepsThroughTheDaysClosuresWithTheirMap() throws Exception {
        String date = closeDate();
        JSONArray closures = new JSONArray(get(FormInternetManager.baseUrl + "roadClose.do?closeDate=" + date));
        pickMenu(5);
        TextView name = activity.findViewById(R.id.tv_name_gaojia);
        TextView period = activity.findViewById(R.id.tv_time_period);
        TextView content = activity.findViewById(R.id.tv_name_road);
        View left = activity.findViewById(R.id.img_road_close_left);
        View right = activity.findViewById(R.id.img_road_close_right);
        ImageView map = activity.findViewById(R.id.img_map_mode);
        until(() -> hasSize(map, 64, 48));
        int last = closures.length() - 1;
        for (int i = 0; i <= last; i++) {
            JSONObject closure = closures.getJSONObject(i);
            assertEquals(closure.getString("roadName") + closure.getString("closeCm"), name.getText().toString());
            assertEquals(closure.getString("closeContent"), content.getText().toString());
            assertEquals(date, period.getText().toString());
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, left.getVisibility());
            assertEquals(i == last ? View.INVISIBLE : View.VISIBLE, right.getVisibility());
            right.performClick();
        }
    }

    /** Runs a step whose requests get a web page (a travel tip's page) in place of their answer. */
    private static void answeredWithPage(Runnable step) {
        String base = FormInternetManager.baseUrl;
        FormInternetManager.baseUrl = base + "tip.do?id=0&for=";
        step.run();
        shadowOf(Looper.getMainLooper()).idle();
        FormInternetManager.baseUrl = base;
    }

    /** The service error is shown and the loading box, the last one shown, is closed; OK closes the error. */
    private static void untilServiceErrorAndLoadingClosed() {
        until(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            Dialog loading = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                loading = dialog instanceof ProgressDialog ? dialog : loading;
            }
            return alert != null && alert.isShowing() && loading != null && !loading.isShowing();
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络异常，请稍后重试", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void exprBlockTellsOfAnAnswerItCannotShow() throws Exception {
        // A page in place of the closure list.
        answeredWithPage(() -> pickMenu(5));
        untilServiceErrorAndLoadingClosed();

        // A closure whose map is no picture (as on a device, it decodes to nothing); picking the
        // entry again reloads.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        serveOnly("closures/roadclose.json", "[{\"roadName\": \"南北高架\", \"roadId\": \"NB_01\", \"closeContent\": \"封闭施工\", "
                + "\"closeCm\": \"\", \"image\": \"nanbei.png\", \"weekdays\": [1, 2, 3, 4, 5, 6, 7], \"start\": \"23:00\", \"end\": \"05:00\"}]");
        Files.write(new File(System.getProperty("localserver.data"), "closures/nanbei.png").toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        pickMenu(5);
        untilServiceErrorAndLoadingClosed();
    }

    @Test
    public void exprBlockWithoutClosuresSaysSo() throws Exception {
        serveOnly("closures/roadclose.json", "[]");
        pickMenu(5);
        until(() -> ShadowToast.showedToast("没有查询到数据"));
    }

    @Test
    public void weeklyListShowsTheChosenWeekdaysClosures() {
        pickMenu(5);
        activity.findViewById(R.id.layout_change_mode).performClick();
        ExprBlockActivity week = Robolectric.buildActivity(ExprBlockActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = week.findViewById(R.id.lv_fljh);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // Tuesday of this week: 南北高架 and 延安高架 close that night.
        TextView tuesday = week.findViewById(R.id.tv_tuesday);
        tuesday.performClick();
        String date = DateTimeUtil.getWeekDay(3);
        TextView tvDate = week.findViewById(R.id.tv_gjfljh_date);
        // The click empties the list at once, so two rows are the new answer even on a Tuesday.
        until(() -> list.getAdapter().getCount() == 2 && (date + " 22:30").equals(tvDate.getText().toString()));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("南北高架请绕行西藏路、成都北路地面道路", ((TextView) row.findViewWithTag("0")).getText().toString());
        assertEquals("南北高架（延安路—中山北路）双向封闭施工", ((TextView) row.findViewWithTag("1")).getText().toString());
        assertEquals(week.getResources().getColor(android.R.color.black), tuesday.getCurrentTextColor());

        // A page in place of the day's list: the loading box closes and the service error shows.
        answeredWithPage(tuesday::performClick);
        untilServiceErrorAndLoadingClosed();

        week.findViewById(R.id.btn_exprBlock_back).performClick();
        assertTrue(week.isFinishing());
    }

    @Test
    public void topTenShowsBothRankings() {
        pickMenu(6);
        until(() -> rows() == 4);
        // Highest current jam index first, with its state strip and trend icon.
        View row = firstRow();
        assertEquals("内环高架路(内圈)", ((TextView) row.findViewById(R.id.tv_ph_roadName)).getText().toString());
        assertEquals("8.4", ((TextView) row.findViewById(R.id.tv_ph_roadCur)).getText().toString());
        assertEquals("7.0", ((TextView) row.findViewById(R.id.tv_ph_roadRefer)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.item_ph_bg_zs),
                ((ColorDrawable) row.findViewById(R.id.view_status).getBackground()).getColor());
        assertEquals(R.drawable.icon_23,
                shadowOf(((ImageView) row.findViewById(R.id.iv_ph_roadTrend)).getDrawable()).getCreatedFromResId());

        RadioGroup tabs = activity.findViewById(R.id.tag_radioGroup);
        assertEquals("快速路排行", ((TextView) tabs.getChildAt(0)).getText().toString());
        tabs.getChildAt(1).performClick();
        until(() -> rows() == 3 && "肇嘉浜路".equals(
                ((TextView) firstRow().findViewById(R.id.tv_ph_roadName)).getText().toString()));
    }

    @Test
    public void topTenTellsOfAnAnswerThatIsNoList() {
        answeredWithPage(() -> pickMenu(6));
        untilServiceErrorAndLoadingClosed();
        answeredWithPage(() -> ((RadioGroup) activity.findViewById(R.id.tag_radioGroup)).getChildAt(1).performClick());
        untilServiceErrorAndLoadingClosed();
    }

    private int rows() {
        ListView list = activity.findViewById(R.id.listview_jam_top);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private View firstRow() {
        ListView list = activity.findViewById(R.id.listview_jam_top);
        return list.getAdapter().getView(0, null, list);
    }
}
