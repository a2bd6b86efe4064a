/*
 * Test helpers: waitUntil polls a condition while advancing the main looper, and goOffline clears
 * the active network in Robolectric's ConnectivityManager.
 */
package com.selbevik.ftmt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Waits for work that the app hands to other threads, and switches the network off. */
public class TestSupport {

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper for 20 ms of its clock, checks the condition, then
        // sleeps 20 ms of real time so other threads can progress. After 15 s of wall time the
        // test fails.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean())
                return;
        }
        fail("timed out");
    }

    public static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
