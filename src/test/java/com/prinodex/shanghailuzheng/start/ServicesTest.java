/*
 * Checks the app's background services under Robolectric: the location service's position string
 * and the user registration that follows it, the base-data chain that fills preferences, and
 * DownLoadService's restart mode. setUp starts the local server and makes a PreferenceUtil over
 * the test application for each test. The two location tests differ only in whether a device
 * position is set after the service starts. That decides whether a position and a registration
 * appear.
 */
package com.prinodex.shanghailuzheng.start;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;

import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.activities.StartActivity;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustom;
import com.prinodex.shanghailuzheng.service.DownLoadService;
import com.prinodex.shanghailuzheng.service.LocationService;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** At the device's first fix the service StartActivity binds gives "lon,lat" and registers the user once. */
    @Test
    public void locationServiceGivesPositionAndRegisters() {
        AppStart.grantPermissions();
        // The service must exist before StartActivity is built so the activity can bind to it. The
        // position is set afterwards, so the fix arrives while both are running.
        LocationService service = AppStart.startLocationService();
        Robolectric.buildActivity(StartActivity.class).setup();
        AppStart.setDevicePosition(AppStart.LAT, AppStart.LON);

        until(() -> service.getLocationStr() != null);
        // The string is longitude then latitude, the reverse of the order of setDevicePosition's
        // arguments.
        assertEquals(AppStart.LON + "," + AppStart.LAT, service.getLocationStr());
        // The instance returned here and the static getInstance() must report the same string.
        assertEquals(service.getLocationStr(), LocationService.getInstance().getLocationStr());
        RoadGroupCustom rgc = new RoadGroupCustom(app);
        until(rgc::isRegister);
        // The server stores the same lon,lat string as the user's position.
        assertEquals(service.getLocationStr(), StartEndpoints.user(rgc.getMacNew()).get("position"));
    }

    /** Without a device fix there is no position and no registration. */
    @Test
    public void locationServiceWithoutFix() {
        AppStart.grantPermissions();
        LocationService service = AppStart.startLocationService();
        // Idling first means a null result shows that no fix arrived, not merely that it had not
        // yet been processed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(service.getLocationStr());
        assertFalse(new RoadGroupCustom(app).isRegister());
    }

    /** The data service MainActivity starts: highways, then toll gates, then road info go into the preferences. */
    @Test
    public void baseDataChainFillsPreferences() throws Exception {
        AppStart.launch();
        // The stored highway list is parsed into a name-to-id map, in which 沪昆高速 maps to G60.
        Map<String, String> highways = PropertiesUtil.setHwList(pref.getDatas(PropertiesUtil.DATA_HIGHWAY_LIST, ""));
        assertEquals("G60", highways.get("沪昆高速"));
        assertEquals("2", pref.getVersion(PropertiesUtil.VERSION_HIGHWAY));
        // Segments are stored as JSON text, and only the G60 roadId key is looked for.
        assertTrue(pref.getDatas(PropertiesUtil.DATA_SEGMENT_LIST, "").contains("\"roadId\":\"G60\""));
        assertTrue(PropertiesUtil.setOldExprList(pref.getDatas(PropertiesUtil.HIGH_EXPR_LIST, "")).contains("延安高架路"));
    }

    /** The system restarts a killed sticky service with no intent. */
    @Test
    public void downloadServiceRestartedWithoutIntent() {
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        // A null intent with start id 1 is how the system restarts a killed service. START_STICKY
        // asks to be recreated again after the next kill.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }
}
