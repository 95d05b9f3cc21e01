/*
 * Drives the road-prediction screen of MainActivity under Robolectric against a local HTTP server,
 * and checks what the fragment hands to its map WebView. open() selects menu row 11, waits for
 * RoadsPredictionFragment to fill content_frame, and keeps the fragment and its map WebView in
 * fields, so every test must call open() before assertPrediction or icon. assertPrediction parses
 * the javascript: URL last loaded into the WebView and compares it road by road with the server's
 * prediction.json. The two failure tests either redirect the request address or replace one
 * endpoint's answer, and then expect the service-error alert.
 */
package com.prinodex.shanghailuzheng.roadgroup;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.prinodex.shanghailuzheng.AppStart;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.fragments.RoadsPredictionFragment;
import com.prinodex.shanghailuzheng.util.internet.FormInternetManager;

import localserver.LocalServer;
import localserver.RoadGroupEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 路况预测 (menu 11): the 10/20/30-minute predictions loaded onto the map. */
@RunWith(RobolectricTestRunner.class)
public class RoadsPredictionTest {

    /**
     * Set only by open(). Until then it and web are null, so icon() and assertPrediction need
     * open() to have run.
     */
    private RoadsPredictionFragment fragment;
    private WebView web;

    @Before
    public void setUp() {
        // Started before each test because open() leads straight to prediction requests. A later
        // test calls start() again to get the running server and override one handler.
        LocalServer.start();
    }

    /** Menu 11 (路况预测) of MainActivity. */
    private void open() {
        AppStart.startLocationService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.lv_title)).performItemClick(null, 11, 11);
        // Polled with until instead of read right after the click, so the test does not depend on
        // when the fragment transaction commits.
        until(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof RoadsPredictionFragment);
        fragment = (RoadsPredictionFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        web = (WebView) fragment.getView().findViewById(R.id.webview_cityRoads);
        MapPage.play(web);
    }

    /** Waits until the map got the prediction for order_n and checks it against the data file. */
    private void assertPrediction(int order) throws Exception {
        // The fragment sends data to the map by loading a javascript: URL made of this prefix, a
        // JSON array and a closing parenthesis. The layer name Gis_Expr is the first argument.
        String head = "javascript:window.happy.loadJamData('Gis_Expr',";
        // Both the prefix and the wanted ORDER_N are required, because the previous order's URL
        // stays last loaded until the new answer arrives. For example, after btn_twenty is clicked
        // the wait passes only once "ORDER_N":2 appears.
        until(() -> shadowOf(web).getLastLoadedUrl().startsWith(head)
                && shadowOf(web).getLastLoadedUrl().contains("\"ORDER_N\":" + order));
        String url = shadowOf(web).getLastLoadedUrl();
        // Cuts off the prefix and the trailing ')' so that only the JSON array argument is parsed.
        JSONArray data = new JSONArray(url.substring(head.length(), url.length() - 1));
        JSONArray roads = new JSONArray(LocalServer.data("roadgroup/prediction.json"));
        assertEquals(roads.length(), data.length());
        for (int i = 0; i < roads.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            assertEquals(roads.getJSONObject(i).getString("ROAD_ID"), item.getString("ROAD_ID"));
            // In the data file ISSUE_STATE is an array indexed by order - 1. Order 1 reads index 0
            // and order 3 reads index 2, and the map receives that one value per road.
            assertEquals(roads.getJSONObject(i).getJSONArray("ISSUE_STATE").getInt(order - 1), item.getInt("ISSUE_STATE"));
        }
        // Once the data has reached the map, the loading dialog must already be closed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    private int icon(int id) {
        // Compares button art by the resource id the drawable was created from, not by the
        // drawable object.
        return shadowOf(((ImageView) fragment.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void threeButtonsLoadTheirPredictionAndARoadTapShowsItsName() throws Exception {
        open();
        assertPrediction(1);
        // The ten-minute button shows its active icon first. Choosing another button switches it
        // to the _pre variant, as the next step checks.
        assertEquals(R.drawable.maps_icon_tenminutes_menu, icon(R.id.btn_ten));

        fragment.getView().findViewById(R.id.btn_twenty).performClick();
        assertPrediction(2);
        assertEquals(R.drawable.maps_icon_tenminutes_menu_pre, icon(R.id.btn_ten));
        assertEquals(R.drawable.maps_icon_twentyminutes_menu, icon(R.id.btn_twenty));

        fragment.getView().findViewById(R.id.btn_thirty).performClick();
        assertPrediction(3);
        assertEquals(R.drawable.maps_icon_thirtyminutes_menu, icon(R.id.btn_thirty));

        // Simulates the page calling back with layer, road id and road name. The fragment is
        // expected to toast the name.
        MapPage.js(web).returnId("Gis_Expr", "YA_01", "延安高架（虹许路—茂名路）");
        until(() -> "延安高架（虹许路—茂名路）".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreachableServerShowsServiceError() {
        // Points the fragment's requests at an address the local server does not serve, so the
        // request fails and the error alert appears.
        FormInternetManager.testUrl = "http://127.0.0.1:9/roadapp/";
        open();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("网络异常，请稍后重试",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unreadableAnswerClosesTheLoadingBoxAndShowsServiceError() throws Exception {
        open();
        assertPrediction(1);
        // The loading dialog is captured here so that its state can be checked after the failed
        // second request.
        Dialog loading = ShadowDialog.getLatestDialog();
        LocalServer server = LocalServer.start();
        // Replaces the prediction endpoint's answer with an HTML page, which cannot be parsed as
        // the expected JSON.
        server.on(LocalServer.TEST_PATH + "roadsPrediction.do", req -> LocalServer.Reply.text("<html>系统维护中</html>"));
        try {
            fragment.getView().findViewById(R.id.btn_twenty).performClick();
            // ProgressDialog is excluded because it is an AlertDialog subclass, and a showing
            // loading box would otherwise satisfy the wait.
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertFalse(loading.isShowing());
        } finally {
            // Restores the normal road-group handlers in finally, so the replaced answer does not
            // carry into later tests that share the server.
            RoadGroupEndpoints.register(server);
        }
    }
}
