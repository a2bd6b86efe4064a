/*
 * Shows the image whose Uri arrives in the "URI" extra in a crop view. When the crop menu action
 * is picked, it sends the cropped picture back to the caller. The result intent carries "pos" set
 * to "99" and, when a crop is produced, the PNG bytes under "picture"; it is returned with
 * RESULT_OK and the activity finishes.
 */
package com.selbevik.ftmt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.selbevik.ftmt.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;

public class CropActivity extends AppCompatActivity {


    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cropView = (CropImageView) findViewById(R.id.CropImageView);

        // The intent must carry a Uri under "URI"; the crop view then loads it in the background.
        Uri picUri = (Uri) getIntent().getExtras().get("URI");
        cropView.setImageUriAsync(picUri);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_crop) {

            Intent intentData = new Intent();
            intentData.putExtra("pos", "99");
            // Passes 500 by 500 as the requested output size. A null result leaves "picture" out
            // of the returned intent.
            Bitmap bmp = cropView.getCroppedImage(500, 500);
            if (bmp != null) {
                cropView.setImageBitmap(bmp);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 100 for this format.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bs);
                intentData.putExtra("picture", bs.toByteArray());
            }

            // RESULT_OK is returned even when no bitmap was produced, so the caller has to check
            // for "picture".
            setResult(RESULT_OK, intentData);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
