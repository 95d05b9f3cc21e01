/*
 * Waits for a condition that background threads make true, by draining Robolectric's main looper
 * before each check and failing the test once about 15 seconds have passed.
 */
package com.prinodex.shanghailuzheng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for answers that arrive from background threads on the main looper. */
public class TestSupport {

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs whatever worker threads have posted to the main thread, so the
            // condition can become true between polls.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
