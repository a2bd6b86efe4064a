/*
 * Holds one picture at a time in the picture field, set only through showPicture. The picture
 * comes either from Glide loading the "img_url" extra or from the PNG bytes that the crop screen
 * returns. The pick button opens a content chooser for images, and its result is passed to
 * CropActivity under "URI". The crop result's "picture" byte array is then decoded and shown.
 * Saving copies the picture, draws the caption onto the copy and passes it to AppUtils.saveImage
 * under a title built from the current time.
 */
package com.selbevik.ftmt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selbevik.ftmt.R;

import unnamed.AppUtils;

/**
 * Makes a meme: shows the picture given under "img_url", or one the user picks and crops, and saves
 * it with the caption drawn along its bottom.
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Request codes that let onActivityResult tell the chooser's result apart from the crop
     * screen's result.
     */
    private static final int PICK_REQUEST = 1, CROP_REQUEST = 2;

    private ImageView pictureView;
    private EditText captionText;
    /**
     * Null until a picture arrives by either route, and saveMeme checks for that before drawing.
     */
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        pictureView = (ImageView) findViewById(R.id.picture);
        captionText = (EditText) findViewById(R.id.caption);

        // Absent when the screen is opened only to make a new meme, in which case the user must
        // pick a picture.
        String imageUrl = getIntent().getStringExtra("img_url");
        if (imageUrl != null) {
            // asBitmap with a SimpleTarget hands over the decoded Bitmap itself rather than a
            // drawable, so saveMeme later has pixels to copy.
            Glide.with(this).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    showPicture(resource);
                }
            });
        }

        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_REQUEST);
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMeme();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or crop, or a result that carries no intent, leaves the current
        // picture as it was.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == PICK_REQUEST) {
            Intent crop = new Intent(this, CropActivity.class);
            crop.putExtra("URI", data.getData());
            startActivityForResult(crop, CROP_REQUEST);
        } else if (requestCode == CROP_REQUEST && data.hasExtra("picture")) {
            byte[] png = data.getByteArrayExtra("picture");
            showPicture(BitmapFactory.decodeByteArray(png, 0, png.length));
        }
    }

    private void showPicture(Bitmap bitmap) {
        picture = bitmap;
        pictureView.setImageBitmap(bitmap);
    }

    private void saveMeme() {
        if (picture == null) {
            Toast.makeText(this, "Pick a picture first", Toast.LENGTH_SHORT).show();
            return;
        }
        // Canvas can only draw into a mutable bitmap, hence the mutable ARGB_8888 copy. Drawing on
        // the copy also keeps the caption off the shown picture, so saving twice does not stack
        // two captions.
        Bitmap meme = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(meme);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        // Text size scales with the picture. A 500-pixel-high picture gets 50-pixel text, with its
        // baseline at 0.92 × 500 = 460 and its centre at x = 250.
        paint.setTextSize(meme.getHeight() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(captionText.getText().toString(), meme.getWidth() / 2f, meme.getHeight() * 0.92f, paint);
        AppUtils.saveImage(meme, "meme_" + System.currentTimeMillis(), this);
    }
}
