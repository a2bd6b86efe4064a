/*
 * Drives the meme flow under Robolectric: CropActivity's results, the pick, crop, caption and save
 * sequence in CameraActivity, and editing a picture fetched from a StubApiServer. Saved memes are
 * looked up in the "FTMT" folder under the public pictures directory, where the tests expect
 * saveImage to write.
 */
package com.selbevik.ftmt;

import static com.selbevik.ftmt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import apiserver.StubApiServer;
import com.selbevik.ftmt.activity.CameraActivity;
import com.selbevik.ftmt.activity.CropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemeTest {

    /**
     * Lists whatever saveImage has written, and the tests assert on the count and on the first
     * entry.
     */
    private static File[] savedMemes() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FTMT").listFiles();
    }

    private static Uri pictureFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.png");
        // A plain 300×200 blue picture, so any non-blue pixel after captioning must come from the
        // drawn text.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static ShadowActivity crop(Intent intent) throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        ImageView view = (ImageView) crop.findViewById(R.id.CropImageView);
        // Waits until the crop view shows an image, or goes on at once when the given file does
        // not exist, since no image will ever arrive then.
        waitUntil(() -> view.getDrawable() != null || !new File(intent.<Uri>getParcelableExtra("URI").getPath()).exists());
        shadowOf(crop).clickMenuItem(R.id.action_crop);
        // The crop screen reports RESULT_OK in both cases. Only the result's extras show whether
        // it produced a picture.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop);
    }

    @Test
    public void cropReturnsPngOfAskedSizeOrNothing() throws Exception {
        byte[] png = crop(new Intent().putExtra("URI", pictureFile())).getResultIntent().getByteArrayExtra("picture");
        Bitmap cropped = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The 300×200 source is expected back as a 500×500 PNG.
        assertEquals(500, cropped.getWidth());
        assertEquals(500, cropped.getHeight());

        Intent missing = new Intent().putExtra("URI", Uri.fromFile(new File("/nonexistent.png")));
        // An unreadable source must still finish with OK but carry no "picture" extra, which
        // CameraActivity then ignores.
        assertFalse(crop(missing).getResultIntent().hasExtra("picture"));
    }

    @Test
    public void pickCropCaptionAndSave() throws Exception {
        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
        // Saving before any picture has arrived must only warn the user.
        camera.findViewById(R.id.save).performClick();
        assertEquals("Pick a picture first", ShadowToast.getTextOfLatestToast());

        camera.findViewById(R.id.pick).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Feeds the chooser's result back, and CameraActivity answers by starting the crop screen
        // with the picked URI.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureFile()));
        Intent cropIntent = shadowOf(camera).getNextStartedActivity();
        // The real crop screen's result is fed back, so the shown picture becomes the decoded
        // 500×500 PNG.
        shadowOf(camera).receiveResult(cropIntent, Activity.RESULT_OK, crop(cropIntent).getResultIntent());

        ((EditText) camera.findViewById(R.id.caption)).setText("Hello");
        camera.findViewById(R.id.save).performClick();
        File[] saved = savedMemes();
        assertEquals(1, saved.length);
        Bitmap meme = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(500, meme.getWidth());
        int captionPixels = 0;
        for (int x = 0; x < meme.getWidth(); x++)
            if (meme.getPixel(x, 440) != Color.BLUE) captionPixels++;
        assertTrue(captionPixels > 0);
    }

    @Test
    public void editShowsGivenPictureAndSavesIt() throws Exception {
        StubApiServer server = new StubApiServer();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("img_url", server.host() + "/pictures/comedy2.png")).setup().get();
        ImageView picture = (ImageView) camera.findViewById(R.id.picture);
        // Glide loads in the background, so the test waits for the view's drawable before stopping
        // the server and saving.
        waitUntil(() -> picture.getDrawable() != null);
        server.stop();
        camera.findViewById(R.id.save).performClick();
        // The fetched bitmap is saved without any crop step, and its expected width is 200.
        assertEquals(200, BitmapFactory.decodeFile(savedMemes()[0].getPath()).getWidth());
    }
}
