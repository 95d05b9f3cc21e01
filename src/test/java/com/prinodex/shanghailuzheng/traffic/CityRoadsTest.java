/*
 * Tests the city map page by opening tab 0 before each test and taking the JsFacade object
 * registered on its WebView. Each test calls the facade's methods as the page script would (load
 * finished, step callbacks, zoom, taps on map features). It then checks views, dialogs, toasts,
 * stored preferences and the scripts the page sent to the WebView, which the Scripts shadow
 * records. Waits use TestSupport.until wherever the result depends on a feed answering, and idle()
 * wherever the result depends on work posted to the main looper.
 */
package com.prinodex.shanghailuzheng.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.TestSupport;
import com.prinodex.shanghailuzheng.util.MyWebJsInterface;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 市内车况: the city map page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTestBase.Scripts.class)
public class CityRoadsTest extends TrafficTestBase {

    /**
     * Both fields are set again by openPage before every test.
     */
    private View root;
    private MyWebJsInterface js;

    @Before
    public void openPage() {
        root = page(0);
        // The page script normally calls the object registered on the WebView under the name
        // JsFacade; calling it directly here takes the place of that script.
        js = facade(root, R.id.webview_cityRoads);
    }

    /** Runs the load chain the page drives once it is ready (steps 1-14, and 15 at night). */
    private void loadMap() {
        // The page must have loaded its asset page before loadFinish means anything.
        assertTrue(loaded("file:///android_asset/Html.html"));
        js.loadFinish("Html", "0", "0");
        // initialize is loaded from work posted after loadFinish, so the looper has to run before
        // the next check.
        idle();
        assertTrue(loaded("javascript:window.happy.initialize(-24000, -26000, 36000, 21000, 1, "));
        steps(js, 1, 14);
        if (night()) {
            steps(js, 15, 15);
        }
    }

    @Test
    public void mapLoadThenExpresswayJamSetsTheLabel() {
        loadMap();
        // The label is filled only once the expressway feed has answered, so the test polls for a
        // time in HH:mm:ss form.
        TestSupport.until(() -> text(root, R.id.lbJamTime).matches("当前路况时间：\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void modeButtonSwitchesToGroundRoadsAndPollsTheGroundFeed() throws Exception {
        loadMap();
        // A single click moves from the expressway mode to ground roads, and the hint then names
        // the mode that the next click gives.
        root.findViewById(R.id.btn_Refresh).performClick();
        assertEquals("地面道路", text(root, R.id.btn_Refresh));
        assertEquals("点击切换  快速路 + 地面", text(root, R.id.tv_mode_change));
        // Ground mode runs its own load chain, numbered 101 to 107, which has to be acknowledged
        // before its feed is drawn.
        steps(js, 101, 107);
        TestSupport.until(() -> loaded("javascript:window.happy.loadJamData('Gis_Grou',{\"201\":"));
        // The next poll sends back the version it was given: nothing new, so nothing is redrawn.
        assertEquals(0, drawnByNextPoll(root, "javascript:window.happy.loadJamData('Gis_Grou',"));
    }

    @Test
    public void cameraButtonsShowAboveLevelFourAndToggleTheLayer() {
        // The camera button appears only at a zoom level above four, so 5 is the lowest value that
        // shows it.
        js.returnZoom("5");
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_camera).getVisibility());
        root.findViewById(R.id.btn_camera).performClick();
        assertTrue(loaded("javascript:window.happy.showMapLayer('Sxj_Expr',4)"));
    }

    /**
     * Fails unless the dialog's image is visible, and returns the width of its bitmap. The width
     * is what tells the shown pictures apart: 80 for a camera picture, 64 for the placeholder and
     * 96 for an info board GIF.
     */
    private int pictureWidth(Dialog d) {
        ImageView img = (ImageView) d.findViewById(R.id.img_dialog_custom);
        assertEquals(View.VISIBLE, img.getVisibility());
        return ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void cameraTapShowsItsPicture() {
        // returnId(layer, id, name) stands in for a tap on a map feature. For a camera it opens a
        // dialog titled "摄像头 - " followed by the name.
        js.returnId("Sxj_Expr", "http://newapp.roads.example/camera/pic/C101.png", "延安高架外滩");
        assertEquals(80, pictureWidth(dialog("摄像头 - 延安高架外滩")));
    }

    @Test
    public void cameraWithoutPictureShowsThePlaceholder() {
        js.returnId("Sxj_Expr", "http://newapp.roads.example/camera/pic/C102.png", "南北高架共和新路");
        assertEquals(64, pictureWidth(dialog("摄像头 - 南北高架共和新路")));
    }

    @Test
    public void infoBoardTapShowsItsGif() {
        js.returnId("Qbb_Expr", "Q101", "延安高架华山路");
        assertEquals(96, pictureWidth(dialog("情报板 - 延安高架华山路")));
    }

    @Test
    public void roadTapToastsItsName() {
        js.returnId("Gis_Expr", "101", "延安高架路");
        // The toast is shown from posted work, so the looper has to run first.
        idle();
        assertEquals("延安高架路", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void holdingTheClosureButtonShowsTheClosures() {
        PreferenceUtil prefs = new PreferenceUtil(activity);
        // The closure list is fetched in the background and stored as a JSON array, so the test
        // waits for it to start with "[".
        TestSupport.until(() -> prefs.getDatas("roadBlock", "").startsWith("["));
        View fl = root.findViewById(R.id.btn_fl);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched, so this checks a press, not a click.
        fl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        // The script carries the stored closure JSON unchanged, along with a callback to step 21.
        assertTrue(loaded("javascript:window.happy.setRoadClose('Gis_Expr'," + prefs.getDatas("roadBlock", "")
                + ", window.JsFacade.LoadStep(21))"));
        // The test plays the script's part by calling step 21, and only after that does the prompt
        // appear.
        js.LoadStep(21);
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyFlPrompt).getVisibility());
    }

    @Test
    public void specialIssuesAreStoredAndTheirPointToasts() {
        loadMap();
        // The emergency button becomes visible once the special issues have been fetched, and by
        // then they are stored under "SpecialIssue".
        TestSupport.until(() -> root.findViewById(R.id.btn_emg).getVisibility() == View.VISIBLE);
        assertTrue(new PreferenceUtil(activity).getDatas("SpecialIssue", "").contains("延安高架江苏路下匝道养护施工"));
        String issue = "延安高架：延安高架江苏路下匝道养护施工，请绕行";
        // A tap on a special-issue point shows its text as a toast with its own layout.
        js.returnId("Spec_Expr", "1", issue);
        idle();
        assertEquals(issue, ShadowToast.getTextOfLatestToast());
        // The toast's own view: the icon, then the text.
        LinearLayout shown = (LinearLayout) ShadowToast.getLatestToast().getView();
        assertEquals(R.drawable.icon_emg, shadowOf(((ImageView) shown.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(issue, ((TextView) shown.getChildAt(1)).getText().toString());
    }

    @Test
    public void legendAndShare() {
        root.findViewById(R.id.btn_note).performClick();
        assertEquals(View.VISIBLE, dialog("注释").findViewById(R.id.layout_dialog_note).getVisibility());
        // Sharing sends a broadcast, and the test finds it among the application's broadcast
        // intents by its action.
        root.findViewById(R.id.btnShare).performClick();
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> PropertiesUtil.ACTION_SHARE_TO_WX.equals(i.getAction())));
    }
}
