/*
 * Tests the category grid, the picture pages and their download, share and edit actions. A
 * StubApiServer is started before each test and stopped after it, with its host put in the
 * "ftmt.api.host" system property. openGrid builds a grid whose data comes from the server by
 * category name. openPages builds the pages from a three-article list made here, each article
 * pointing at a picture on the server.
 */
package com.selbevik.ftmt;

import static com.selbevik.ftmt.TestSupport.goOffline;
import static com.selbevik.ftmt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import apiserver.StubApiServer;
import com.selbevik.ftmt.activity.CameraActivity;
import com.selbevik.ftmt.activity.CategoryActivity;
import com.selbevik.ftmt.activity.PictureZoneActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.Article;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * One server per test, created in startServer and shut down in stopServer.
     */
    private StubApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubApiServer();
        System.setProperty("ftmt.api.host", server.host());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static RecyclerView openGrid(String category) throws InterruptedException {
        CategoryActivity grid = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra("category", category)).setup().get();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recyclerView_gallery);
        // A grid either fills some cells or shows a toast when loading fails, and waiting on
        // either lets both the loaded and the failing cases go on.
        waitUntil(() -> recycler.getChildCount() > 0 || ShadowToast.getLatestToast() != null);
        return recycler;
    }

    private static String title(RecyclerView recycler, int position) {
        // findViewHolderForAdapterPosition returns only holders that are laid out, so the position
        // asked for must be on screen.
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void gridShowsCategoryAndOpensPagesAtTappedArticle() throws Exception {
        RecyclerView recycler = openGrid("Cricket");
        // The server is expected to return two Cricket articles. Tapping the second must start the
        // pages at pos 1, carrying both articles.
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("Cricket Two", title(recycler, 1));
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pages = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PictureZoneActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals(1, pages.getIntExtra("pos", -1));
        assertEquals(2, pages.getParcelableArrayListExtra("lists").size());

        assertEquals("Famous Two", title(openGrid("Famous"), 1));
    }

    @Test
    public void gridOfflineOrOnErrorShowsItsToast() throws Exception {
        // With the server stopped while the device still counts as online, the fetch fails and the
        // connection-lost toast appears. Once offline, the check-connection toast appears instead.
        server.stop();
        assertEquals(0, openGrid("Comedy").getAdapter().getItemCount());
        assertEquals("Sorry!!! Connection lost. Please try again.", ShadowToast.getTextOfLatestToast());
        goOffline();
        // Reset so that openGrid's wait reacts only to a toast from this second grid.
        ShadowToast.reset();
        assertEquals(0, openGrid("Comedy").getAdapter().getItemCount());
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds three articles whose URLs point at the server and whose courtesy is "by " plus the
     * name, then opens the pages at pos.
     */
    private ActivityController<PictureZoneActivity> openPages(int pos) {
        ArrayList<Article> list = new ArrayList<>();
        for (String name : new String[]{"comedy1", "comedy2", "cricket1"})
            list.add(new Article(name, server.host() + "/pictures/" + name + ".png", "by " + name));
        return Robolectric.buildActivity(PictureZoneActivity.class,
                new Intent().putParcelableArrayListExtra("lists", list).putExtra("pos", pos)).setup();
    }

    @Test
    public void nextAndPrevMoveTheCourtesyAndStopAtTheEnds() {
        PictureZoneActivity pages = openPages(1).get();
        pages.showInterstitialAd();
        TextView courtesy = (TextView) pages.findViewById(R.id.text);
        assertEquals("Courtesy: by comedy2", courtesy.getText().toString());
        // Two taps from position 1: the first reaches the last article and the second must leave
        // it there.
        pages.findViewById(R.id.next).performClick();
        pages.findViewById(R.id.next).performClick();
        assertEquals("Courtesy: by cricket1", courtesy.getText().toString());
        // Three taps back from position 2 would pass the start by one, and the pages must stop at
        // the first article.
        for (int i = 0; i < 3; i++)
            pages.findViewById(R.id.prev).performClick();
        assertEquals("Courtesy: by comedy1", courtesy.getText().toString());
    }

    @Test
    public void downloadAsksPermissionThenSavesThePicture() throws Exception {
        ActivityController<PictureZoneActivity> controller = openPages(2);
        PictureZoneActivity pages = controller.get();
        // Download first asks for storage permission, and a denial only shows a toast.
        pages.findViewById(R.id.dowload).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(pages).getLastRequestedPermission().requestedPermissions[0]);
        pages.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Press Allow to Save Image", ShadowToast.getTextOfLatestToast());

        // Turned while the permission dialog is open: the new screen still resumes the download.
        pages = controller.recreate().get();
        // The grant is delivered to the recreated activity with the same request code 1 used for
        // the denial.
        pages.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FTMT/cricket1.png");
        waitUntil(saved::exists);
        // cricket1, the article at pos 2, is saved under its title, and its expected width is 200.
        assertEquals(200, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void shareAndEditWithPermission() throws Exception {
        // Granted up front, so no permission request comes between the taps and the share or edit.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PictureZoneActivity pages = openPages(0).get();
        // The media store has no provider here: the picture's bytes go to a stream of the test's.
        // When it refuses them, the share says so and starts nothing.
        shadowOf(pages.getContentResolver()).setNextDatabaseIdForInserts(1);
        // Opening that first URI for writing throws, so the share meets the refusal.
        shadowOf(pages.getContentResolver()).registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> {
            throw new SecurityException("no write permission");
        });
        pages.findViewById(R.id.share).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not share the picture", ShadowToast.getTextOfLatestToast());
        // After the refused write, no chooser may have been started.
        assertNull(shadowOf(pages).getNextStartedActivity());
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The second share's insert gets id 2, whose stream is a buffer the test can inspect.
        shadowOf(pages.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), stored);
        pages.findViewById(R.id.share).performClick();
        Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda keep the started chooser for use after the wait.
        waitUntil(() -> (chooser[0] = shadowOf(pages).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(pages.getString(R.string.app_link)));
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty buffer shows the picture's bytes were actually written.
        assertTrue(stored.size() > 0);

        pages.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(pages).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes the current article's own image URL, comedy1 at pos 0, as "img_url" for
        // CameraActivity to load.
        assertEquals(server.host() + "/pictures/comedy1.png", edit.getStringExtra("img_url"));
    }
}
