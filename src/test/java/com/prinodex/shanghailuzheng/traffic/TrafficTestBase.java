package com.prinodex.shanghailuzheng.traffic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.TestSupport;
import com.prinodex.shanghailuzheng.util.MyWebJsInterface;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

/**
 * Hosts one traffic page in a plain activity, with the GIS files StartActivity would have unpacked
 * into files/gis/, and drives its map page through the JsFacade object as Html.html would.
 * Subclasses run with @Config(shadows = TrafficTestBase.Scripts.class).
 */
public abstract class TrafficTestBase {

    protected ActivityController<Activity> controller;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        Scripts.loaded.clear();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        File gis = new File(activity.getFilesDir(), "gis");
        gis.mkdirs();
        for (File f : LocalServer.dataFile("gis").listFiles()) {
            Files.copy(f.toPath(), new File(gis, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void stopPage() {
        // pausing stops the pages' timers
        controller.pause().stop().destroy();
    }

    protected <T extends MyBaseFragment> T host(T fragment) {
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MyWebJsInterface facade(View root, int webViewId) {
        WebView web = (WebView) root.findViewById(webViewId);
        return (MyWebJsInterface) shadowOf(web).getJavascriptInterface("JsFacade");
    }

    /** Records every URL and script the pages load into their WebViews. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        static final List<String> loaded = new CopyOnWriteArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Text toasts with the view the platform gives them under targetSdk 29 (a LinearLayout holding
     * the text), which Robolectric's toasts lack; CityRoadsFragment adds its icon to that view.
     */
    @Implements(Toast.class)
    public static class TextToasts extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout view = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setText(text);
            view.addView(message);
            toast.setView(view);
            return toast;
        }
    }

    protected static boolean loaded(String start) {
        for (String url : Scripts.loaded) {
            if (url.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** The page calls LoadStep(n) as each step's callback; here the test does. */
    protected static void steps(MyWebJsInterface js, int from, int to) {
        for (int i = from; i <= to; i++) {
            js.LoadStep(i);
            idle();
        }
    }

    protected static boolean night() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 5;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a CustomDialog whose title starts with the given text. */
    protected static Dialog dialog(String title) {
        TestSupport.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_note_title) != null
                    && ((TextView) d.findViewById(R.id.tv_note_title)).getText().toString().startsWith(title);
        });
        return ShadowDialog.getLatestDialog();
    }
}
