// Replacement for the image cropper library's CropImageView, which no registry serves: an ImageView
// that loads a picture from a Uri off the main thread and crops the largest centred region of the
// asked aspect ratio, scaled to the asked size.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUriAsync(final Uri uri) {
        new Thread() {
            public void run() {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** Returns null while no picture is loaded. */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (!(getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap source = ((BitmapDrawable) getDrawable()).getBitmap();
        if (source == null) return null;
        int w = source.getWidth(), h = source.getHeight();
        int cropWidth = Math.min(w, h * reqWidth / reqHeight);
        int cropHeight = Math.min(h, w * reqHeight / reqWidth);
        Bitmap crop = Bitmap.createBitmap(source, (w - cropWidth) / 2, (h - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(crop, reqWidth, reqHeight, true);
    }
}
