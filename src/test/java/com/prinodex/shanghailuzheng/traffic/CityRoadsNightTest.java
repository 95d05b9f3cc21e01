/*
 * Checks the city map page when the device clock reads between 00:00 and 04:59. Before any test in
 * the class runs, the default time zone is moved so that local time is 02:xx, and it is put back
 * after the last test. The test then confirms that the night check agrees with that clock and that
 * the closure button stays hidden however the display mode is switched.
 */
package com.prinodex.shanghailuzheng.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.prinodex.shanghailuzheng.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

/** 市内车况 between 00:00 and 04:59: the device's zone is set so that it is about 02:00 there now. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTestBase.Scripts.class)
public class CityRoadsNightTest extends TrafficTestBase {
    /**
     * This is read when the class loads, which happens before twoAtNight changes the default zone,
     * so restoreZone can put back the zone the JVM started with.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void twoAtNight() {
        // Example: at 20:xx UTC the offset is 2 - 20 = -18, which is below -12, so 24 is added to
        // give +6 and local time becomes 02:xx. The adjusted offset always falls between -12 and
        // +11. Minutes are not adjusted, so local time is anywhere from 02:00 to 02:59.
        int offset = 2 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // With %+03d the sign and two zero-padded digits are always written, so +6 becomes
        // "GMT+06:00" and -12 becomes "GMT-12:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset < -12 ? offset + 24 : offset)));
    }

    @AfterClass
    public static void restoreZone() {
        // Restoring the zone keeps later test classes in the same JVM from running on the shifted
        // clock.
        TimeZone.setDefault(ZONE);
    }

    /** The closures stay on the map, so 按住看封道 stays hidden through every display mode. */
    @Test
    public void modeSwitchesKeepTheClosureButtonHidden() {
        // If this fails, the zone shift did not take effect and the rest of the test would not be
        // checking night behaviour.
        assertTrue(night());
        View root = page(0);
        View fl = root.findViewById(R.id.btn_fl);
        // The closures for the expressway layer have already been sent to the map as the page
        // opened, with no press on the hold button.
        assertTrue(loaded("javascript:window.happy.setRoadClose('Gis_Expr',"));
        assertEquals(View.GONE, fl.getVisibility());
        // There are three modes, and the third click comes back to 快速路, so every display mode is
        // passed through once.
        for (String mode : new String[]{"地面道路", "快速路+地面", "快速路"}) {
            root.findViewById(R.id.btn_Refresh).performClick();
            idle();
            assertEquals(mode, text(root, R.id.btn_Refresh));
            // The mode is passed as the assertion message so a failure names the mode in which the
            // button showed.
            assertEquals(mode, View.GONE, fl.getVisibility());
        }
    }
}
