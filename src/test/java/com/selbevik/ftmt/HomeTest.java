/*
 * Robolectric tests of the splash, home and category screens and the dialogs they open. They cover
 * the offline splash, picking a category, emptying Glide's bitmap pool, the menu items on both
 * screens, and the upgrade and rate prompts. Several tests call TestSupport.goOffline before
 * building a screen so that its offline branch is taken. The splash test starts a StubApiServer
 * and puts its host in the "ftmt.api.host" system property.
 */
package com.selbevik.ftmt;

import static com.selbevik.ftmt.TestSupport.goOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.StubApiServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.selbevik.ftmt.activity.CameraActivity;
import com.selbevik.ftmt.activity.CategoryActivity;
import com.selbevik.ftmt.activity.MainActivity;
import com.selbevik.ftmt.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.RateAppDialog;
import unnamed.UpgradeDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void splashOfflineSkipsFetchAndStillOpensHome() throws Exception {
        // Preset so the last assertion can show that the offline splash left the offered version
        // untouched.
        UpgradeDialogFragment.apkVersionCode = 7;
        StubApiServer server = new StubApiServer();
        System.setProperty("ftmt.api.host", server.host());
        goOffline();
        // Turned during the wait: home opens once, from the new screen.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().recreate();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        TestSupport.waitUntil(() -> app.getNextStartedActivity() != null);
        // The pause and the drained main looper give any second, late start time to be recorded.
        // Finding none shows home was started once across the recreate.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(app.getNextStartedActivity());
        server.stop();
        assertEquals(7, UpgradeDialogFragment.apkVersionCode);
    }

    @Test
    public void pickingCategoryOpensItsGrid() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.showInterstitialAd();
        // The categories page is the pager's only child and is a bare ListView, so index 0 is the
        // list to click.
        ListView categories = (ListView) ((ViewPager) home.findViewById(R.id.viewPager)).getChildAt(0);
        // Position 1 of the categories array, which the grid built from the resulting intent is
        // expected to title "Comedy".
        categories.performItemClick(null, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        goOffline();
        CategoryActivity grid = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals("Comedy", grid.getTitle());
        // The toolbar's up item must finish the grid.
        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
        // Back on home, the floating button must start the meme screen.
        home.findViewById(R.id.fab).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lowMemoryTrimAndBackClearImageMemory() {
        goOffline();
        CategoryActivity grid = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra("category", "Comedy")).setup().get();
        BitmapPool pool = Glide.get(grid).getBitmapPool();
        // Each of the three callbacks gets a freshly pooled 10×10 bitmap first. If a callback left
        // the pool untouched, get would hand that bitmap back and the null check would fail.
        Runnable[] callbacks = {grid::onLowMemory, () -> grid.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE), grid::onBackPressed};
        for (Runnable callback : callbacks) {
            pool.put(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
            callback.run();
            assertNull(pool.get(10, 10, Bitmap.Config.ARGB_8888));
        }
        // The back press, last in the array, must also finish the screen.
        assertTrue(grid.isFinishing());
    }

    @Test
    public void menuItemsOnBothScreens() {
        Intent categoryIntent = new Intent().putExtra("category", "Comedy");
        goOffline();
        Activity[] screens = {Robolectric.setupActivity(MainActivity.class),
                Robolectric.buildActivity(CategoryActivity.class, categoryIntent).setup().get()};
        String link = screens[0].getString(R.string.app_link);
        for (Activity screen : screens) {
            shadowOf(screen).clickMenuItem(R.id.action_share);
            // The started intent is a chooser that wraps the actual share intent under
            // EXTRA_INTENT.
            Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));

            shadowOf(screen).clickMenuItem(R.id.nav_create_meme);
            Intent meme = shadowOf(screen).getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), meme.getComponent().getClassName());
            // The meme screen must open with NO_HISTORY, so it leaves the back stack once the user
            // moves away from it.
            assertTrue((meme.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

            shadowOf(screen).clickMenuItem(R.id.nav_upgrade);
            // While offline, the upgrade item shows a toast instead of the dialog.
            assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());

            shadowOf(screen).clickMenuItem(R.id.nav_rate_us);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Dismissed so that the next pass checks its own rate dialog for isShowing.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Only the home screen is checked for the privacy-policy item, which must open the policy
        // page's URL.
        shadowOf(screens[0]).clickMenuItem(R.id.nav_privacy_policy);
        assertEquals("https://apps.example/privacy_policy.html", shadowOf(screens[0]).getNextStartedActivity().getDataString());
    }

    @Test
    public void upgradeSaysWhetherOfferedVersionIsNewer() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Set after setup and before the click, because the dialog reads the static fields only
        // when it is created. The test expects 2 to count as newer than the installed code and 1
        // not to.
        UpgradeDialogFragment.apkVersionCode = 2;
        UpgradeDialogFragment.apkVersionName = "1.1";
        UpgradeDialogFragment.whatsNew = "Faster";
        shadowOf(home).clickMenuItem(R.id.nav_upgrade);
        assertEquals("Version 1.1 is available.\n\nWhat's new:\nFaster", dialogMessage());

        UpgradeDialogFragment.apkVersionCode = 1;
        shadowOf(home).clickMenuItem(R.id.nav_upgrade);
        assertEquals("You have the latest version.", dialogMessage());
    }

    private static String dialogMessage() {
        // Drains the main looper so the dialog fragment's pending transaction has run and its
        // dialog exists before it is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void rateDialogWaitsForItsMinimums() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Preferences start empty in each Robolectric test, so this construction counts launch 1,
        // which falls short of the minimum of 2.
        RateAppDialog first = new RateAppDialog(home);
        first.setMinLaunches(2);
        first.show();
        assertNull(ShadowDialog.getLatestDialog());

        // Launch 2 meets the launch minimum, but first use was moments ago, so requiring one day
        // still holds the prompt back.
        RateAppDialog second = new RateAppDialog(home);
        second.setMinLaunches(2);
        second.setMinDays(1);
        second.show();
        assertNull(ShadowDialog.getLatestDialog());

        // With zero days required, the time elapsed since first use is never less than 0, so both
        // minimums are met and the prompt shows.
        second.setMinDays(0);
        second.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
