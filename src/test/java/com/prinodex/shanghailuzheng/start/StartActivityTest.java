/*
 * Covers StartActivity's launch sequence under Robolectric: permission request, version check and
 * update dialogs, push bind, road-closure download, GIS data fetch and the hand-off to
 * MainActivity. setUp starts the local server, fixes the device position and starts the location
 * service. Each test then sets up the installed version, stored GIS versions, base URL or one
 * endpoint before building the activity, to steer it down one path. untilNextActivity waits for
 * the next started-activity intent and consumes it, so successive calls see successive launches.
 * Tests that replace an endpoint restore the standard handlers in finally.
 */
package com.prinodex.shanghailuzheng.start;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.activities.StartActivity;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.internet.FormInternetManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import localserver.ClosureEndpoints;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private Application app;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        AppStart.setDevicePosition(AppStart.LAT, AppStart.LON);
        AppStart.startLocationService();
    }

    private void installedVersion(int versionCode) throws Exception {
        // Mutates the package info the shadow package manager hands out, so the activity's version
        // lookup sees the new code.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
        // Both the int and long version codes are set, so either accessor gives the same value.
        info.setLongVersionCode(versionCode);
    }

    private Intent untilNextActivity() {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, unlike peekNextStartedActivity. A
        // second call therefore waits for the following launch, as the update test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    /** First run: version label, push bind, closures, GIS zip unzipped into files/gis, then MainActivity. */
    @Test
    public void firstRunUnzipsGisAndOpensMain() throws Exception {
        AppStart.grantPermissions();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("公共测试版  V3.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        // At least one service connection is bound by the time setup returns.
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());

        Intent next = untilNextActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        PreferenceUtil pref = new PreferenceUtil(app);
        // A non-empty channel id in preferences shows that the push bind completed.
        assertFalse(pref.getDatas(PropertiesUtil.CHANNELID, "").isEmpty());
        // Closures are stored as raw JSON array text.
        assertTrue(pref.getDatas("roadBlock", "").startsWith("["));
        assertEquals("3", pref.getVersion("Gis_Expr"));
        String[] files = new File(app.getFilesDir(), "gis").list();
        // File.list() gives no defined order, so the names are sorted before comparing.
        Arrays.sort(files);
        assertArrayEquals(new String[]{"Gis_Disn.json", "Gis_Expr.json", "Gis_Grou.json", "Gis_High.json",
                "Gis_Label.json", "Gis_Nati.json", "Gis_Other.json"}, files);
    }

    /** Later run: only the type whose stored version differs is fetched as json. */
    @Test
    public void laterRunFetchesOnlyChangedTypes() throws Exception {
        AppStart.grantPermissions();
        PreferenceUtil pref = new PreferenceUtil(app);
        JSONObject versions = new JSONObject(LocalServer.data("start/gis_versions.json"));
        // Stores every server version locally, so that no type looks out of date.
        for (Iterator<String> it = versions.keys(); it.hasNext(); ) {
            String type = it.next();
            pref.storeVersion(type, versions.getString(type));
        }
        // Then marks only Gis_High as stale, so it alone should be fetched, as a single json file.
        pref.storeVersion("Gis_High", "1");
        // mkdirs must succeed, so the directory starts empty and list() later shows exactly what
        // was fetched.
        assertTrue(new File(app.getFilesDir(), "gis").mkdirs());

        Robolectric.buildActivity(StartActivity.class).setup();

        assertEquals(MainActivity.class.getName(), untilNextActivity().getComponent().getClassName());
        assertArrayEquals(new String[]{"Gis_High.json"}, new File(app.getFilesDir(), "gis").list());
        assertEquals(versions.getString("Gis_High"), pref.getVersion("Gis_High"));
    }

    /** An older installed version gets the optional update dialog; OK downloads the apk, then the start goes on. */
    @Test
    public void optionalUpdateDownloadsThenGoesOn() throws Exception {
        AppStart.grantPermissions();
        // Older than the server's current version but, judging by the optional dialog expected
        // here, not below its minimum.
        installedVersion(29);
        Robolectric.buildActivity(StartActivity.class).setup();

        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("应用版本更新", shadowOf(dialog).getTitle().toString());
        assertEquals("暂不更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = untilNextActivity();
        // The apk install intent comes first and is consumed, so the next wait sees MainActivity.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded apk must be in the external cache directory and non-empty.
        assertTrue(new File(app.getExternalCacheDir(), "shanghailuzheng.apk").length() > 0);
        assertEquals(MainActivity.class.getName(), untilNextActivity().getComponent().getClassName());
    }

    /** Below appMin the update is forced: 取消 closes the app. */
    @Test
    public void forcedUpdateCancelFinishes() throws Exception {
        AppStart.grantPermissions();
        // Low enough to fall below the minimum, so the dialog offers 取消 instead of 暂不更新.
        installedVersion(10);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the toast and the finish queued by the click run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("当前版本低于最低可使用版本，请更新后使用", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Permissions denied: toast and finish. */
    @Test
    public void deniedPermissionsFinish() {
        // Permissions are not granted in this test, so setup triggers the request with code 300.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Answers all four requested permissions with denial.
        activity.onRequestPermissionsResult(300, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("没有本地存储或定位权限，无法使用！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Storage granted, location denied: the same, and no new request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage is now already granted, yet the activity still asks for permissions. asked is
        // kept to prove no second request follows the answer.
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(second).getLastRequestedPermission();
        second.onRequestPermissionsResult(300, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(second.isFinishing());
        // The same request object shows that the denial finished the activity without asking
        // again.
        assertSame(asked, shadowOf(second).getLastRequestedPermission());
    }

    /** A failed request shows the service-error dialog; OK finishes. */
    @Test
    public void failedRequestShowsServiceError() {
        AppStart.grantPermissions();
        // A base URL that the local server does not answer, so the first start-up request fails.
        FormInternetManager.baseUrl = "http://127.0.0.1:1/app3/backaction/";
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络异常，请稍后重试", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A closure answer that is no list (an error page) shows the service-error dialog too. */
    @Test
    public void unreadableClosuresShowServiceError() {
        AppStart.grantPermissions();
        LocalServer server = LocalServer.start();
        // Serves an HTML page for the road-closure endpoint in place of a JSON list.
        server.on(LocalServer.BASE_PATH + "roadClose.do", request -> LocalServer.Reply.text("<html>系统维护</html>"));
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("网络异常，请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Restores the closure handlers, so the HTML answer does not reach later tests.
            ClosureEndpoints.register(server);
        }
    }
}
