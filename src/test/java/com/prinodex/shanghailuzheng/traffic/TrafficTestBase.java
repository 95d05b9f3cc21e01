package com.prinodex.shanghailuzheng.traffic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.TestSupport;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.util.MyWebJsInterface;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's start (StartActivity downloads the GIS files), then MainActivity, which opens menu 2
 * (实时路况) first; page(tab) shows one of its tabs. The map pages are driven through the JsFacade
 * object as Html.html would. Subclasses run with @Config(shadows = TrafficTestBase.Scripts.class).
 */
public abstract class TrafficTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        Scripts.loaded.clear();
        controller = AppStart.launch();
        activity = controller.get();
    }

    @After
    public void stopPage() {
        // pausing stops the pages' timers
        controller.pause().stop().destroy();
    }

    /** Taps a tab of menu 2 (0 市内车况, 1 国道路况, 2 迪士尼路况, 3 隧道情况) and returns the page it shows. */
    protected View page(int tab) {
        ((RadioGroup) activity.findViewById(R.id.tag_radioGroup)).getChildAt(tab).performClick();
        activity.getFragmentManager().executePendingTransactions();
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame_traffic_intime).getView();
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

    /**
     * Two seconds on, pauses and resumes the app so that the page polls its feed again, waits for
     * that answer's time in lbJamTime and returns how many scripts starting with start it loaded.
     */
    protected long drawnByNextPoll(View root, String start) throws InterruptedException {
        Thread.sleep(2000);
        idle();
        String label = text(root, R.id.lbJamTime);
        long before = Scripts.loaded.stream().filter(u -> u.startsWith(start)).count();
        controller.pause().resume();
        TestSupport.until(() -> !text(root, R.id.lbJamTime).equals(label));
        return Scripts.loaded.stream().filter(u -> u.startsWith(start)).count() - before;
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
