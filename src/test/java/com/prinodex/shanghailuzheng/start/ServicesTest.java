package com.prinodex.shanghailuzheng.start;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustom;
import com.prinodex.shanghailuzheng.push.MyPushMessageReceiver;
import com.prinodex.shanghailuzheng.service.BaseDataGetService;
import com.prinodex.shanghailuzheng.service.LocationService;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.StartEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private Application app;
    private PreferenceUtil pref;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        pref = new PreferenceUtil(app);
    }

    /** The push bind stores the channel id before it announces the bind. */
    @Test
    public void pushBindStoresChannelThenBroadcasts() {
        PushManager.startWork(app, 0, PropertiesUtil.getMetaValue(app, "api_key"));
        until(() -> !pref.getDatas(PropertiesUtil.CHANNELID, "").isEmpty());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PropertiesUtil.ACTION_PUSH_BIND_SUCCESS, sent.get(sent.size() - 1).getAction());
    }

    /** A failed bind stores nothing and announces the failure. */
    @Test
    public void failedBindBroadcastsFailure() {
        new MyPushMessageReceiver().onBind(app, 30602, null, null, null, "1");
        assertEquals("", pref.getDatas(PropertiesUtil.CHANNELID, ""));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PropertiesUtil.ACTION_PUSH_BIND_FAILE, sent.get(sent.size() - 1).getAction());
    }

    /** With a device fix the service gives "lon,lat" and registers the user once. */
    @Test
    public void locationServiceGivesPositionAndRegisters() {
        PushManager.startWork(app, 0, PropertiesUtil.getMetaValue(app, "api_key"));
        until(() -> !pref.getDatas(PropertiesUtil.CHANNELID, "").isEmpty());
        AppStart.grantPermissions();
        AppStart.setDevicePosition(AppStart.LAT, AppStart.LON);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();

        until(() -> service.getLocationStr() != null);
        assertEquals(AppStart.LON + "," + AppStart.LAT, service.getLocationStr());
        RoadGroupCustom rgc = new RoadGroupCustom(app);
        until(rgc::isRegister);
        assertEquals(service.getLocationStr(), StartEndpoints.user(rgc.getMacNew()).get("position"));
    }

    /** Without a device fix there is no position and no registration. */
    @Test
    public void locationServiceWithoutFix() {
        AppStart.grantPermissions();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(service.getLocationStr());
        assertFalse(new RoadGroupCustom(app).isRegister());
    }

    /** Highways, then toll gates, then road info go into the preferences. */
    @Test
    public void baseDataChainFillsPreferences() {
        Robolectric.buildService(BaseDataGetService.class).create().startCommand(0, 1);

        until(() -> !pref.getDatas(PropertiesUtil.HIGH_EXPR_LIST, "").isEmpty());
        Map<String, String> highways = PropertiesUtil.setHwList(pref.getDatas(PropertiesUtil.DATA_HIGHWAY_LIST, ""));
        assertEquals("G60", highways.get("沪昆高速"));
        assertEquals("2", pref.getVersion(PropertiesUtil.VERSION_HIGHWAY));
        assertTrue(pref.getDatas(PropertiesUtil.DATA_SEGMENT_LIST, "").contains("\"roadId\":\"G60\""));
        assertTrue(PropertiesUtil.setOldExprList(pref.getDatas(PropertiesUtil.HIGH_EXPR_LIST, "")).contains("延安高架路"));
    }
}
