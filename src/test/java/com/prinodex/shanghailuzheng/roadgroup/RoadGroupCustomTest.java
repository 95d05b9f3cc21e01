/*
 * Robolectric tests that drive the road-group customisation screen of MainActivity against the
 * local server, as a user would. A test opens the screen from menu 0 and lets MapPage play the map
 * page. It taps groups through the page's JS interface, fills the weekday and time dialogs,
 * submits, and checks the toasts and the group list the page is sent. setUp builds a fresh
 * activity for each test. The view and web fields are shared by every helper and stay null until
 * attach has run, so openFromMenu or attach must come before pick, text, click, weekdays or time.
 */
package com.prinodex.shanghailuzheng.roadgroup;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustomFragment;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustom;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.internet.FormInternetManager;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 路况定制 (menu 0): the user's road groups on the map, added, modified and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RoadGroupCustomTest {

    /**
     * Recreated for each test by setUp; it hosts the drawer menu and the content frame.
     */
    private MainActivity activity;
    /**
     * Root view of the shown RoadGroupCustomFragment, which text and click look ids up in.
     */
    private View view;
    private WebView web;

    /**
     * The local server and location service are started before the activity is built, so they are
     * already running while the activity sets up.
     */
    @Before
    public void setUp() {
        LocalServer.start();
        AppStart.startLocationService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Casts whatever fragment fills the content frame, so callers check it with instanceof first,
     * as openFromMenu does, or hit a ClassCastException.
     */
    private RoadGroupCustomFragment shown() {
        return (RoadGroupCustomFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The item is clicked with a null view. Idling the main looper then runs the posted work the
     * click queues, such as the fragment change.
     */
    private void menu(int position) {
        ((ListView) activity.findViewById(R.id.lv_title)).performItemClick(null, position, position);
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Wraps the fragment's WebView so that page loads are answered as the real map page would
     * answer them.
     */
    private void attach(RoadGroupCustomFragment fragment) {
        view = fragment.getView();
        web = (WebView) view.findViewById(R.id.webview_roadGroup);
        MapPage.play(web);
    }

    /** Menu 0: binds push, registers the user and opens the map with the user's (no) groups. */
    private void openFromMenu() {
        menu(0);
        until(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof RoadGroupCustomFragment
                && shown().getView() != null);
        attach(shown());
        // A freshly registered user has no groups, so the first list the map is sent is empty.
        assertEquals("[]", shownGroups());
    }

    /** Waits until the map shows the user's groups, and returns them as the page got them. */
    private String shownGroups() {
        // The groups are the second argument of the showRoadGroup call the app loads into the web
        // view. Waiting for the latest dialog to close means the loading box has gone too.
        String head = "javascript:window.happy.showRoadGroup('Gis_Expr',";
        until(() -> shadowOf(web).getLastLoadedUrl().startsWith(head) && !ShadowDialog.getLatestDialog().isShowing());
        String url = shadowOf(web).getLastLoadedUrl();
        // For a URL such as javascript:window.happy.showRoadGroup('Gis_Expr',["YA_01"],
        // window.JsFacade..., this returns ["YA_01"].
        return url.substring(head.length(), url.indexOf(", window.JsFacade"));
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private void pick(String roadGroupId) {
        // Acts as a map tap by calling returnId with the same id twice, then waits until the info
        // panel names that group.
        MapPage.js(web).returnId("Group_Expr", roadGroupId, roadGroupId);
        until(() -> text(R.id.tv_group_show_roadGroup_msg_name).equals(roadGroupId));
    }

    private void toast(String text) {
        // The toast is reset after it matches, so the next call cannot match a stale toast.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Days are numbered from 1 and taken from row day - 1, so 1 and 3 give 周一 and 周三. Called with
     * no days, it opens the dialog and confirms with nothing ticked. getChildAt only reaches rows
     * that have been laid out.
     */
    private void weekdays(int... days) {
        click(R.id.layout_group_weekdays);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        for (int day : days) {
            ((CheckBox) list.getChildAt(day - 1).findViewById(R.id.cb_list_item_weekday)).setChecked(true);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * setHour(9) and setMinute(30) show up later as 09:30.
     */
    private void time(int layout, int hour, int minute) {
        click(layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Picks a group on the map and adds it for Monday and Wednesday, 07:00 to 09:30. */
    private void add(String roadGroupId) {
        // The outcome of the submission is left to the caller, which checks the toast or the
        // error.
        pick(roadGroupId);
        click(R.id.btn_roadGroup_custom);
        until(() -> view.findViewById(R.id.layout_roadGroup_custom).getVisibility() == View.VISIBLE);
        assertEquals(roadGroupId, text(R.id.tv_group_name));
        weekdays(1, 3);
        time(R.id.layout_group_start_time, 7, 0);
        time(R.id.layout_group_end_time, 9, 30);
        click(R.id.btn_group_finish);
    }

    @Test
    public void addedGroupIsStoredAndShown() {
        openFromMenu();
        add("YA_01");
        toast("操作成功");
        assertEquals("[\"YA_01\"]", shownGroups());
        pick("YA_01");
        assertEquals("周一 周三 ", text(R.id.tv_group_show_roadGroup_msg_weekday));
        assertEquals("07:00", text(R.id.tv_group_show_roadGroup_msg_start));
        assertEquals("09:30", text(R.id.tv_group_show_roadGroup_msg_end));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_group_update).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_group_custom).getVisibility());
    }

    @Test
    public void modifiedGroupKeepsTheNewTimes() {
        openFromMenu();
        add("YA_02");
        // Waits for the reload after adding, so the next pick acts on the refreshed map.
        shownGroups();
        pick("YA_02");
        click(R.id.btn_roadGroup_update);
        assertEquals("周一 周三 ", text(R.id.tv_group_weekdays));
        time(R.id.layout_group_end_time, 10, 15);
        click(R.id.btn_group_finish);
        toast("操作成功");
        assertEquals("[\"YA_02\"]", shownGroups());
        pick("YA_02");
        assertEquals("07:00", text(R.id.tv_group_show_roadGroup_msg_start));
        assertEquals("10:15", text(R.id.tv_group_show_roadGroup_msg_end));
    }

    @Test
    public void deletedGroupLeavesTheMap() {
        openFromMenu();
        add("NB_01");
        shownGroups();
        pick("NB_01");
        click(R.id.btn_group_delete);
        toast("操作成功");
        assertEquals("[]", shownGroups());
    }

    /**
     * With three groups stored, the fourth pick is refused before the edit panel opens.
     */
    @Test
    public void fourthGroupIsRefused() {
        openFromMenu();
        for (String id : new String[] {"YA_01", "YA_02", "NB_01"}) {
            add(id);
            shownGroups();
        }
        pick("NH_01");
        click(R.id.btn_roadGroup_custom);
        toast("已经达到定制上限，请删除一条定制路况后再试");
        assertEquals(View.GONE, view.findViewById(R.id.layout_roadGroup_custom).getVisibility());
    }

    /**
     * The checks come in a fixed order: weekdays, start time, end time, then end after start. Each
     * input is filled in turn to reach the next message. The end time 08:00 comes before the start
     * time 09:00, which brings up the last one.
     */
    @Test
    public void editPanelChecksItsInputs() {
        openFromMenu();
        click(R.id.btn_roadGroup_custom);
        toast("请选择要定制的路段");
        pick("ZH_01");
        click(R.id.btn_roadGroup_custom);
        until(() -> view.findViewById(R.id.layout_roadGroup_custom).getVisibility() == View.VISIBLE);
        weekdays();
        click(R.id.btn_group_finish);
        toast("重复周期不能为空");
        weekdays(5);
        click(R.id.btn_group_finish);
        toast("开始时间不能为空");
        time(R.id.layout_group_start_time, 9, 0);
        click(R.id.btn_group_finish);
        toast("结束时间不能为空");
        time(R.id.layout_group_end_time, 8, 0);
        click(R.id.btn_group_finish);
        toast("结束时间必须大于开始时间");
        click(R.id.btn_group_cancle);
        assertEquals(View.GONE, view.findViewById(R.id.layout_roadGroup_custom).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_roadGroup_show).getVisibility());
    }

    /** The weekdays of a customised road looked at are not kept for the next road's form. */
    @Test
    public void nextRoadsFormAsksForItsOwnWeekdays() {
        openFromMenu();
        add("YA_01");
        shownGroups();
        pick("YA_01");
        pick("NB_01");
        click(R.id.btn_roadGroup_custom);
        until(() -> view.findViewById(R.id.layout_roadGroup_custom).getVisibility() == View.VISIBLE);
        time(R.id.layout_group_start_time, 7, 0);
        time(R.id.layout_group_end_time, 9, 30);
        click(R.id.btn_group_finish);
        toast("重复周期不能为空");
    }

    /** A submission that failed is not sent again with the next one. */
    @Test
    public void failedSubmissionIsNotResent() {
        openFromMenu();
        String base = FormInternetManager.baseUrl;
        pick("YA_01");
        click(R.id.btn_roadGroup_custom);
        until(() -> view.findViewById(R.id.layout_roadGroup_custom).getVisibility() == View.VISIBLE);
        weekdays(1, 3);
        time(R.id.layout_group_start_time, 7, 0);
        time(R.id.layout_group_end_time, 9, 30);
        // The base URL is pointed at port 9 on the loopback address instead of the local server,
        // so this submission fails with the network error.
        FormInternetManager.baseUrl = "http://127.0.0.1:9/app3/backaction/";
        click(R.id.btn_group_finish);
        until(() -> "网络异常，请稍后重试".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The real address is restored before the next add. A map that then shows only YA_02
        // proves that YA_01 was not sent along with it.
        FormInternetManager.baseUrl = base;
        add("YA_02");
        toast("操作成功");
        assertEquals("[\"YA_02\"]", shownGroups());
    }

    /** On a small screen the weekday list lays out only its first rows; the ticked day is taken. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void weekdaysOnASmallScreen() {
        openFromMenu();
        pick("ZH_01");
        click(R.id.btn_roadGroup_custom);
        until(() -> view.findViewById(R.id.layout_roadGroup_custom).getVisibility() == View.VISIBLE);
        weekdays(1);
        // Fewer than seven laid-out rows show that the list was only partly laid out, yet ticking
        // Monday still took effect.
        assertTrue(((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildCount() < 7);
        assertEquals(" 周一", text(R.id.tv_group_weekdays));
    }

    @Test
    public void groupUnknownToTheServerGivesDataSourceError() {
        openFromMenu();
        // The local server does not know this group id, so the submission ends in the data-source
        // error.
        add("G999");
        toast("数据源信息有误，请联系管理员");
    }

    /** The bound and registered user's later visits open the map at once; only the shown page hears map taps. */
    @Test
    public void laterVisitOpensAtOnce() {
        openFromMenu();
        RoadGroupCustom user = new RoadGroupCustom(activity);
        // The label is built from the stored channel id and getMacNew, the same values a new
        // RoadGroupCustom reads.
        assertEquals("ChannleID=" + user.getStoredChannelID() + " UserName=" + user.getMacNew(), text(R.id.tvChannelID));
        Intent tap = new Intent(PropertiesUtil.ACTION_GROUP_CUSTOM_RETURN_ID);
        // One receiver for map taps is registered while this fragment is shown. Menu 11 replaces
        // the fragment and the receiver goes, and menu 0 brings both back.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(tap).size());
        menu(11);
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(tap).size());
        menu(0);
        // No until is needed here, because a bound and registered user gets the fragment as soon
        // as the looper is idle.
        assertTrue(shown() instanceof RoadGroupCustomFragment);
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(tap).size());
        assertEquals("路况定制", ((TextView) activity.findViewById(R.id.topTv)).getText().toString());
    }

    @Test
    public void failedRegistrationIsTold() {
        // With the backend unreachable, registration fails and the fragment is never shown.
        FormInternetManager.baseUrl = "http://127.0.0.1:9/app3/backaction/";
        menu(0);
        toast("注册用户失败，不能使用定制功能！");
        assertTrue(!(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof RoadGroupCustomFragment));
    }

    @Test
    public void unregisteredUserIsToldToSignIn() {
        // The fragment is placed directly, skipping menu 0's binding and registration, so no
        // signed-in user exists. The custom button then shows only the loading text.
        RoadGroupCustomFragment fragment = new RoadGroupCustomFragment();
        activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        attach(fragment);
        toast("用户未签到，请重新登录APP");
        click(R.id.btn_roadGroup_custom);
        toast("正在加载...");
    }
}
