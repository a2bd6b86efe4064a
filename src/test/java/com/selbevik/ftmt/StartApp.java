/*
 * Drives the app from the splash screen to the home screen under Robolectric. A local
 * StubApiServer is started and its address is set as the ftmt.api.host system property before the
 * splash activity is created. The test then waits for the splash to start its next activity,
 * builds MainActivity from that intent, and prints the upgrade offer and the first tab's list.
 * Finally it checks the target class and the offered version.
 */
package com.selbevik.ftmt;

import static com.selbevik.ftmt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import apiserver.StubApiServer;
import com.selbevik.ftmt.activity.MainActivity;
import com.selbevik.ftmt.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.UpgradeDialogFragment;

/**
 * Starts the app the way a user does, with the stub API server on this machine: the splash screen
 * opens the home screen, whose contents are printed. Run it alone with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubApiServer server = new StubApiServer();
        System.setProperty("ftmt.api.host", server.host());
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        server.stop();

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // The pager's first child is cast to ListView, so this throws ClassCastException if that
        // page holds any other view.
        ListView categories = (ListView) pager.getChildAt(0);
        System.out.println("Splash finished: " + splash.isFinishing() + "; offered version "
                + UpgradeDialogFragment.apkVersionName + " (" + UpgradeDialogFragment.apkVersionCode + "): "
                + UpgradeDialogFragment.whatsNew);
        System.out.println("Home screen '" + home.getTitle() + "', tab '" + tabs.getTabAt(0).getText() + "':");
        for (int i = 0; i < categories.getCount(); i++)
            System.out.println("  " + categories.getItemAtPosition(i));

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(2, UpgradeDialogFragment.apkVersionCode);
        assertEquals("1.1", UpgradeDialogFragment.apkVersionName);
    }
}
