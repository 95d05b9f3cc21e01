/*
 * Exercises MainActivity's drawer menu, push handling, share dialog, receiver lifecycle and
 * back-key exit under Robolectric. Before each test, setUp starts the local server, grants
 * permissions, fixes the device position, starts the location service and builds a set-up
 * activity, so start-up requests have an answer. pickMenu clicks a row using a real row view and
 * then idles the main looper, so queued work runs before anything is asserted. title() and
 * selected() read the resulting state. The push tests build broadcasts by hand and check both the
 * marker and the broadcasts the app sends on.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustom;
import com.prinodex.shanghailuzheng.greendao.GreenDaoUtils;
import com.prinodex.shanghailuzheng.greendao.tblTravel;
import com.prinodex.shanghailuzheng.greendao.tblTravelDao;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;
import localserver.StartEndpoints;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    /**
     * Kept so that receiverHandlesOnceAfterRestart can drive pause, stop, restart and resume on
     * the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        AppStart.grantPermissions();
        AppStart.setDevicePosition(AppStart.LAT, AppStart.LON);
        AppStart.startLocationService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.topTv)).getText().toString();
    }

    private void pickMenu(int position) {
        ListView menu = activity.findViewById(R.id.lv_title);
        // Passes a row view built by the adapter, with position and id equal, as a real tap would.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // Idling runs whatever main-thread work the click queued before the caller asserts on
        // title or fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private boolean selected(int position) {
        ListView menu = activity.findViewById(R.id.lv_title);
        // Reads selection from a freshly built row view, so the result reflects the adapter's
        // record of the chosen entry rather than state left on an earlier view.
        return menu.getAdapter().getView(position, null, menu).isSelected();
    }

    /** 实时路况 opens first; a menu entry switches fragment and title and is highlighted; 导航 opens its activity. */
    @Test
    public void drawerMenuSwitchesContent() {
        ListView menu = activity.findViewById(R.id.lv_title);
        // There are twelve entries, and the app opens on entry 2.
        assertEquals(12, menu.getAdapter().getCount());
        assertEquals("实时路况", title());
        assertTrue(selected(2));

        pickMenu(3);
        assertEquals("窗视界", title());
        assertTrue(selected(3));
        assertEquals("com.prinodex.shanghailuzheng.fragments.CsjFragment",
                activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass().getName());

        pickMenu(1);
        // Entry 1 starts another activity instead of switching the fragment, so the title keeps
        // the previous entry's text.
        assertEquals("com.prinodex.shanghailuzheng.activities.DriveSelectActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("窗视界", title());
    }

    /** 路况定制 without a push bind: bind, register on the server, then open the customisation. */
    @Test
    public void roadCustomisationBindsAndRegisters() {
        pickMenu(0);
        // Created only to query bind and registration state and the device key, not to drive the
        // screen.
        RoadGroupCustom rgc = new RoadGroupCustom(app);
        until(() -> "路况定制".equals(title()));
        assertTrue(rgc.isBaiDuBind() && rgc.isRegister());
        // The channel id stored on the device must equal the one the server recorded under the key
        // getMacNew() returns.
        assertEquals(rgc.getStoredChannelID(), StartEndpoints.user(rgc.getMacNew()).get("pushChannelId"));
    }

    /** 路况定制 when bound at the start but not yet registered: the customisation waits for the registration. */
    @Test
    public void roadCustomisationWaitsForRegistration() {
        // Binding push before the menu click gives the bound-but-unregistered state that the next
        // assertion checks.
        PushManager.startWork(app, 0, PropertiesUtil.getMetaValue(app, "api_key"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RoadGroupCustom rgc = new RoadGroupCustom(app);
        assertTrue(rgc.isBaiDuBind() && !rgc.isRegister());
        ListView menu = activity.findViewById(R.id.lv_title);
        // Clicked directly, with no looper idle as in pickMenu, so the title can still be checked
        // before registration completes.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // Right after the click the title is unchanged, because the switch waits for registration.
        assertEquals("实时路况", title());
        until(() -> "路况定制".equals(title()));
        assertTrue(rgc.isRegister());
    }

    /** A pushed message shows the marker and asks the inbox to reload; a clicked notification opens 实时路况. */
    @Test
    public void pushBroadcasts() {
        View marker = activity.findViewById(R.id.icon_new_msg);
        tblTravelDao tips = GreenDaoUtils.getSingleTon().getmDaoSession().getTblTravelDao();
        // Waits for travel tips to be stored, then marks every one as read so that the new-message
        // marker starts hidden.
        until(() -> tips.count() > 0);
        for (tblTravel tip : tips.loadAll()) {
            tip.setReadstatus(true);
            tips.update(tip);
        }
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.INVISIBLE, marker.getVisibility());

        // setPackage limits delivery to this app's receivers.
        Intent message = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName());
        message.putExtra(PushMessageReceiver.EXTRA_MESSAGE, "延安高架路拥堵");
        app.sendBroadcast(message);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, marker.getVisibility());
        boolean forwarded = false;
        // Other broadcasts may have been sent too, so every recorded intent is searched for
        // ACTION_UPDATE_MSG carrying the same message text.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            forwarded |= PropertiesUtil.ACTION_UPDATE_MSG.equals(sent.getAction())
                    && "延安高架路拥堵".equals(sent.getStringExtra("message"));
        }
        assertTrue(forwarded);

        // Another entry is opened first, so that the return to 实时路况 after the notification click
        // can be seen.
        pickMenu(5);
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("实时路况", title());
    }

    /** Share: the dialog's timeline button tries WeChat, which is not installed here. */
    @Test
    public void shareToWeChatWithoutWeChat() {
        app.sendBroadcast(new Intent(PropertiesUtil.ACTION_SHARE_TO_WX));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The share broadcast opens a dialog, and its WeChat button is pressed with no WeChat
        // installed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareWX).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** After a stop and a start each broadcast is handled once (one share dialog). */
    @Test
    public void receiverHandlesOnceAfterRestart() {
        // A receiver registered on each start but not removed on stop would show two dialogs for
        // one broadcast. The count check below catches that.
        controller.pause().stop().restart().resume();
        // Counted relative to before, because dialogs shown earlier stay in the shown list.
        int before = ShadowDialog.getShownDialogs().size();
        app.sendBroadcast(new Intent(PropertiesUtil.ACTION_SHARE_TO_WX));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }

    /** Back asks before leaving; 确定 finishes. */
    @Test
    public void backAsksThenExits() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出程序?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs main-thread work the click left queued before isFinishing is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
