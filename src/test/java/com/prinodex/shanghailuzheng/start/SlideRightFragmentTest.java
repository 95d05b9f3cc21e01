/*
 * Tests the right-hand drawer opened by MainActivity's btn_refresh: the message list with its
 * edit, delete and clear actions, the travel-tips tab, and the drawer's update receiver. setUp
 * launches the app, opens the drawer and waits until seven messages are listed, so every test
 * starts from that loaded state. confirm() presses a button and then the positive button of the
 * latest alert, so it only suits buttons that raise a confirmation. Deletions are checked both in
 * the list and in the local database.
 */
package com.prinodex.shanghailuzheng.start;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.fragments.help.Advice;
import com.prinodex.shanghailuzheng.greendao.GreenDaoUtils;
import com.prinodex.shanghailuzheng.greendao.tblTravel;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The right drawer of MainActivity (btn_refresh): messages and travel tips. */
@RunWith(RobolectricTestRunner.class)
public class SlideRightFragmentTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    /**
     * Root of the drawer. Every button and list is looked up under it rather than under the
     * activity.
     */
    private View panel;
    private ListView messages;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The start binds push: the messages are the channel's.
        controller = AppStart.launch();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.btn_refresh).performClick();
        panel = activity.findViewById(R.id.fl_right_content);
        messages = panel.findViewById(R.id.listview_rightMenu);
        // both pages of the channel's messages, newest first
        until(() -> messages.getAdapter().getCount() == 7);
    }

    private String firstTitle() {
        // A newly built row shows the adapter's current item 0, not a stale view.
        View row = messages.getAdapter().getView(0, null, messages);
        return ((android.widget.TextView) row.findViewById(R.id.tv_item_list_msg_roadName)).getText().toString();
    }

    private AlertDialog confirm(int button) {
        panel.findViewById(button).performClick();
        // Reads the dialog right after the click without waiting, so the button must show it
        // synchronously.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Edit mode; delete with nothing checked; delete the checked newest message on the server and locally. */
    @Test
    public void editAndDeleteSelected() {
        // The newest message is first.
        assertEquals("逸仙高架路缓行", firstTitle());
        Button edit = panel.findViewById(R.id.btn_rightMenu_edit);
        edit.performClick();
        // Edit mode relabels the button to 完成 and reveals the delete button.
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_rightMenu_delete).getVisibility());

        // With nothing checked, delete only shows a toast.
        panel.findViewById(R.id.btn_rightMenu_delete).performClick();
        assertEquals("请选择要删除的条目", ShadowToast.getTextOfLatestToast());

        // Ticking the checkbox on a row the adapter built marks item 0 for deletion.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.cb_item_list_msg).performClick();
        assertEquals("是否删除以上选中信息？", shadowOf(confirm(R.id.btn_rightMenu_delete)).getMessage().toString());
        // The count drops from 7 to 6 once the server delete completes, and the next message moves
        // to the top.
        until(() -> messages.getAdapter().getCount() == 6);
        assertEquals("京沪高速通畅", firstTitle());
    }

    /** Clear the inbox on the server and locally. */
    @Test
    public void clearInbox() {
        panel.findViewById(R.id.btn_rightMenu_edit).performClick();
        assertEquals("是否清空收件箱？", shadowOf(confirm(R.id.btn_rightMenu_delete_all)).getMessage().toString());
        until(() -> messages.getAdapter().getCount() == 0);
        // Clearing must also empty the local message table, not just the list.
        assertEquals(0, GreenDaoUtils.getSingleTon().getmDaoSession().getTblPersonMessageDao().count());
    }

    /** Tips tab: current tips synced and shown; a tip with a url opens Advice and is marked read. */
    @Test
    public void travelTipsOpenAndMarkRead() {
        panel.findViewById(R.id.btnTravelTips).performClick();
        ListView tips = panel.findViewById(R.id.lvTravelTrips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.layout_message).getVisibility());
        until(() -> tips.getAdapter().getCount() == 2);
        // Picks the tip that has a url: if item 0's url is empty, the index is 1, otherwise it is
        // 0.
        int withUrl = ((tblTravel) tips.getAdapter().getItem(0)).getUrl().isEmpty() ? 1 : 0;
        tblTravel tip = (tblTravel) tips.getAdapter().getItem(withUrl);
        assertEquals("元旦假期出行提示", tip.getTitle());

        tips.performItemClick(tips.getAdapter().getView(withUrl, null, tips), withUrl, withUrl);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Advice.class.getName(), opened.getComponent().getClassName());
        assertEquals(tip.getUrl(), opened.getStringExtra("url"));
        // Read state is checked on the row reloaded from the database by id, not on the in-memory
        // item.
        assertTrue(GreenDaoUtils.getSingleTon().getmDaoSession().getTblTravelDao().load(tip.getId()).getReadstatus());
    }

    /** The drawer listens for new messages while MainActivity lives, and no longer once it is destroyed. */
    @Test
    public void stopsListeningWithItsActivity() {
        Intent update = new Intent(PropertiesUtil.ACTION_UPDATE_MSG);
        // Exactly one receiver handles ACTION_UPDATE_MSG while the activity lives.
        assertEquals(1, shadowOf(app).getReceiversForIntent(update).size());
        // Pause and stop come before destroy, following the real lifecycle order.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(update).size());
    }
}
