package com.prinodex.shanghailuzheng.roadgroup;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustomFragment;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustom;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RegisterListener;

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

    private Activity activity;
    private View view;
    private WebView web;

    @Before
    public void setUp() {
        LocalServer.start();
        com.prinodex.shanghailuzheng.AppStart.startLocationService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void register() {
        new PreferenceUtil(activity).storeDatas(PropertiesUtil.CHANNELID, "test-channel");
        final boolean[] done = new boolean[1];
        new RoadGroupCustom(activity).registerNewUser("30", "121.47,31.23", new RegisterListener() {
            protected void onSuccess(String response) { done[0] = true; }
            protected void onFailed(Throwable e) { }
        });
        until(() -> done[0]);
    }

    private void open() {
        RoadGroupCustomFragment fragment = new RoadGroupCustomFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
        web = (WebView) view.findViewById(R.id.webview_roadGroup);
        MapPage.play(web);
    }

    /** Waits until the map shows the user's groups, and returns them as the page got them. */
    private String shownGroups() {
        String head = "javascript:window.happy.showRoadGroup('Gis_Expr',";
        until(() -> shadowOf(web).getLastLoadedUrl().startsWith(head) && !ShadowDialog.getLatestDialog().isShowing());
        String url = shadowOf(web).getLastLoadedUrl();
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
        MapPage.js(web).returnId("Group_Expr", roadGroupId, roadGroupId);
        until(() -> text(R.id.tv_group_show_roadGroup_msg_name).equals(roadGroupId));
    }

    private void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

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
        pick(roadGroupId);
        click(R.id.btn_roadGroup_custom);
        until(() -> view.findViewById(R.id.layout_roadGroup_custom).getVisibility() == View.VISIBLE);
        assertEquals(roadGroupId, text(R.id.tv_group_name));
        weekdays(1, 3);
        time(R.id.layout_group_start_time, 7, 0);
        time(R.id.layout_group_end_time, 9, 30);
        click(R.id.btn_group_finish);
    }

    private void openRegistered() {
        register();
        open();
        assertEquals("[]", shownGroups());
    }

    @Test
    public void addedGroupIsStoredAndShown() {
        openRegistered();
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
        openRegistered();
        add("YA_02");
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
        openRegistered();
        add("NB_01");
        shownGroups();
        pick("NB_01");
        click(R.id.btn_group_delete);
        toast("操作成功");
        assertEquals("[]", shownGroups());
    }

    @Test
    public void fourthGroupIsRefused() {
        openRegistered();
        for (String id : new String[] {"YA_01", "YA_02", "NB_01"}) {
            add(id);
            shownGroups();
        }
        pick("NH_01");
        click(R.id.btn_roadGroup_custom);
        toast("已经达到定制上限，请删除一条定制路况后再试");
        assertEquals(View.GONE, view.findViewById(R.id.layout_roadGroup_custom).getVisibility());
    }

    @Test
    public void editPanelChecksItsInputs() {
        openRegistered();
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
    }

    @Test
    public void groupUnknownToTheServerGivesDataSourceError() {
        openRegistered();
        add("G999");
        toast("数据源信息有误，请联系管理员");
    }

    @Test
    public void unregisteredUserIsToldToSignIn() {
        open();
        toast("用户未签到，请重新登录APP");
        click(R.id.btn_roadGroup_custom);
        toast("正在加载...");
    }
}
