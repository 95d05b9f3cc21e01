package com.prinodex.shanghailuzheng;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.activities.StartActivity;
import com.prinodex.shanghailuzheng.service.LocationService;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (not part of the test run: surefire only picks *Test classes):
 * mvn -o -q test -Dtest=AppStart            the current version: StartActivity, then MainActivity
 * mvn -o -q test -Dtest=AppStart -Dapp=old  the old version's root MainActivity
 * It starts the local server, sets the device position (People's Square), grants the app's
 * runtime permissions, launches the first screen and follows every screen it opens, printing the
 * texts (closed drawers included), lists, dialogs and toasts each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** 人民广场 */
    public static final double LAT = 31.2304, LON = 121.4737;

    private final Set<String> printed = new HashSet<String>();
    private Dialog lastDialog;
    private int toasts;

    @Test
    public void start() throws Exception {
        LocalServer.start();
        setDevicePosition(LAT, LON);
        grantPermissions();
        startLocationService();
        String first = "old".equals(System.getProperty("app"))
                ? "com.prinodex.shanghailuzheng.MainActivity" : "com.prinodex.shanghailuzheng.activities.StartActivity";
        Intent next = new Intent().setClassName(RuntimeEnvironment.getApplication(), first);
        while (next != null) {
            next = follow(next);
        }
    }

    /** Sets the device position the way Robolectric does: a GPS fix in the LocationManager. */
    public static void setDevicePosition(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    /** Robolectric binds without creating the service: bindService gets the running LocationService. */
    public static LocationService startLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                service.onBind(new Intent(app, LocationService.class)));
        return service;
    }

    /**
     * Robolectric records startService without running it: each started service is created and
     * started, as Android would. It records bindService too: LocationService, bound and not
     * started, is the one startLocationService made.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (!name.equals(LocationService.class.getName())) {
                System.out.println("[服务] " + started.getComponent().getShortClassName());
                Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create().startCommand(0, 1);
            }
        }
    }

    /**
     * The start as a test needs it: the server and the device as above, StartActivity until it
     * opens MainActivity, then that, until the data service it starts has stored its last step.
     */
    public static ActivityController<MainActivity> launch() throws Exception {
        LocalServer.start();
        setDevicePosition(LAT, LON);
        grantPermissions();
        startLocationService();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class).setup();
        TestSupport.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        runStartedServices();
        TestSupport.until(() -> !new PreferenceUtil(app).getDatas(PropertiesUtil.HIGH_EXPR_LIST, "").isEmpty());
        return main;
    }

    /** Grants the runtime permissions StartActivity asks for. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Shows one screen until it opens another (returned) or stays quiet for 4 s (null). */
    private Intent follow(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent().getClassName();
        System.out.println("==== " + name);
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).create();
        Activity activity = controller.get();
        watch(activity, activity.getWindow().getDecorView());
        print(activity);
        controller.start().postCreate(null).resume().visible();
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 90000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 4000) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (print(activity)) {
                quietSince = System.currentTimeMillis();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("---> " + next.getComponent().getShortClassName());
                return next;
            }
            Thread.sleep(50);
        }
        if (activity.isFinishing()) {
            System.out.println("(" + activity.getClass().getSimpleName() + " finished)");
        }
        return null;
    }

    /** Prints each text the screen's text views take (e.g. the start prompts) as it is set. */
    private void watch(final Activity activity, View view) {
        if (view instanceof TextView) {
            ((TextView) view).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    print(activity, s);
                }
            });
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                watch(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private boolean print(Activity activity, CharSequence line) {
        if (line != null && line.length() > 0 && printed.add(activity.getClass().getName() + line)) {
            System.out.println(line);
            return true;
        }
        return false;
    }

    /** Prints what is new on the screen; true if anything was. */
    private boolean print(Activity activity) {
        boolean any = false;
        StringBuilder screen = new StringBuilder();
        collect(activity.getWindow().getDecorView(), screen);
        for (String line : screen.toString().split("\n")) {
            any |= print(activity, line);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            StringBuilder text = new StringBuilder("[对话框] ");
            if (dialog instanceof AlertDialog) {
                text.append(shadowOf((AlertDialog) dialog).getTitle()).append(" / ")
                        .append(shadowOf((AlertDialog) dialog).getMessage());
            }
            collect(dialog.getWindow().getDecorView(), text);
            System.out.println(text.toString().replace('\n', ' '));
            any = true;
            // The old version's terms: the user agrees, so that its start goes on to Home.
            android.widget.Button agree = dialog instanceof AlertDialog
                    ? ((AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE) : null;
            if (agree != null && "同意".contentEquals(agree.getText())) {
                System.out.println("> 同意");
                agree.performClick();
            }
        }
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (shown.size() > toasts) {
            toasts = shown.size();
            System.out.println("[提示] " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        return any;
    }

    /** The texts of a view tree (closed drawers too), a line each; lists print their items (* marks the selected). */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ViewGroup) view);
                Object item = adapter.getItem(i);
                StringBuilder texts = new StringBuilder();
                if (item instanceof CharSequence) {
                    texts.append(item);
                } else {
                    collect(row, texts);
                }
                out.append(row.isSelected() ? "  * " : "  - ").append(texts.toString().trim().replace("\n", " | ")).append('\n');
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
