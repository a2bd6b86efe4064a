/*
 * Builds a paged gallery from the Article list in the intent, with previous and next buttons and a
 * caption showing the current picture's courtesy. Before the permission check, the download, share
 * and edit buttons each store their action name and denial text in pendingAction and
 * permissionMessage. If a request was needed, onRequestPermissionsResult reads those fields to run
 * the action or show the text, and onSaveInstanceState keeps them across recreation. Download and
 * share fetch the current bitmap through Glide, then save it or pass it to a share chooser. Three
 * interstitial ads are loaded up front for toggleInterstitialAd and showInterstitialAd.
 */
package com.selbevik.ftmt.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selbevik.ftmt.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.Article;
import unnamed.PicturePagerAdapter;

/**
 * Pages through the articles passed in "lists", starting at "pos". Download, share and edit each
 * require write-storage permission before they run.
 */
public class PictureZoneActivity extends AppCompatActivity {


    /**
     * Alternated by toggleInterstitialAd, which reloads both after every call.
     */
    private InterstitialAd downloadInterstitialAd, shareInterstitialAd;
    private InterstitialAd interstitialAd;
    /**
     * Switches between 1 and -1: 1 picks the download ad and -1 picks the share ad.
     */
    private int interstitialToggle = 1;
    AdRequest adRequest;


    /**
     * pendingAction holds "DOWNLOAD", "SHARE" or "EDIT" and permissionMessage holds the toast text
     * for a denial. Both are set by the buttons before the permission check.
     */
    String pendingAction, permissionMessage;

    ViewPager galleryPager;
    ArrayList<Article> pictures;


    /**
     * The index into pictures of the page to open first.
     */
    int startPosition;

    /**
     * Matched in onRequestPermissionsResult to recognise this screen's storage request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_zone_view_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AdView mAdView = (AdView) findViewById(R.id.ftmt_ad_banner_picture_detail);
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        // The banner uses its own request object, separate from the interstitial loads.
        mAdView.loadAd(bannerAdRequest);


         // One request object is shared by the interstitial loads.
         adRequest = new AdRequest.Builder().build();

         downloadInterstitialAd = new InterstitialAd(this);
        downloadInterstitialAd.setAdUnitId(getString(R.string.ftmt_ad_interstitial_download));
        downloadInterstitialAd.loadAd(adRequest);


        shareInterstitialAd = new InterstitialAd(this);
        shareInterstitialAd.setAdUnitId(getString(R.string.ftmt_ad_interstitial_share));
        shareInterstitialAd.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ftmt_ad_interstitial_picture_detail));
        interstitialAd.loadAd(adRequest);



        Bundle b = getIntent().getExtras();
        // "lists" must hold a parcelable ArrayList of Article; the whole list is passed to the
        // pager adapter.
        pictures = b.getParcelableArrayList("lists");

        // getInt returns 0 when "pos" is absent, so the gallery then opens on the first picture.
        startPosition = b.getInt("pos");

        // Only a recreated screen has these values, which let a permission answer resume the right
        // action.
        if (savedInstanceState != null) {
            pendingAction = savedInstanceState.getString("pendingAction");
            permissionMessage = savedInstanceState.getString("permissionMessage");
        }


        PicturePagerAdapter adapter = new PicturePagerAdapter(getSupportFragmentManager(), pictures);
        galleryPager = (ViewPager) findViewById(R.id.gallery_view_pager);
        galleryPager.setAdapter(adapter);

        galleryPager.setCurrentItem(startPosition);

        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the caption on the selected picture; for example, selecting page 2 shows
                // "Courtesy: " followed by pictures.get(2)'s courtesy.
                courtesyText.setText("Courtesy: " + pictures.get(position).getCourtesy());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nextButton = (ImageView) findViewById(R.id.next);
        prevButton = (ImageView) findViewById(R.id.prev);
        courtesyText = (TextView) findViewById(R.id.text);
        // Initial caption for the start page, because the page listener did not fire for it.
        courtesyText.setText("Courtesy: " + pictures.get(galleryPager.getCurrentItem()).getCourtesy());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdjacentIndex stays in range, so "next" on the last page leaves the pager
                // where it is.
                galleryPager.setCurrentItem(getAdjacentIndex(+1), true);
            }
        });


        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryPager.setCurrentItem(getAdjacentIndex(-1), true);
            }
        });


        downloadButton = (ImageView) findViewById(R.id.dowload);
        shareButton = (ImageView) findViewById(R.id.share);
        editButton = (ImageView) findViewById(R.id.edit);


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                permissionMessage = "Press Allow to Save Image";
                pendingAction = "DOWNLOAD";

                // When this returns false, a permission request has started and the download runs
                // later from onRequestPermissionsResult.
                if (checkStoragePermission())
                    downloadImage();
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionMessage = "Press Allow to Share Image";
                pendingAction = "SHARE";

                if (checkStoragePermission())
                    shareImage();
            }
        });


        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionMessage = "Press Allow to Edit Image";
                pendingAction = "EDIT";

                if (checkStoragePermission())
                    openEditor();
            }
        });


    }


    /**
     * Sends the current picture's image URL to CameraActivity as "img_url".
     */
    public void openEditor() {
        Intent editintent = new Intent(this, CameraActivity.class);
        editintent.putExtra("img_url", pictures.get(galleryPager.getCurrentItem()).getImageUrl());
        startActivity(editintent);
    }

    public void downloadImage() {

        // The dialog is dismissed in both the success and the failure callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading Image...");
        progressDialog.show();

        // The picture is saved under the title of the page that asked, even if the user swipes on.
        final Article article = pictures.get(galleryPager.getCurrentItem());
        Glide.with(this)
                .load(article.getImageUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {

                        progressDialog.dismiss();

                        // Hands the bitmap, the article's title and this activity to
                        // AppUtils.saveImage.
                        AppUtils.saveImage(resource, article.getTitle(), PictureZoneActivity.this);

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        progressDialog.dismiss();
                        Toast.makeText(PictureZoneActivity.this, "Could not download the picture", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    public void shareImage() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading Image...");
        progressDialog.show();

        // The URL is read from the page showing when the user tapped; unlike downloadImage, the
        // Article is not kept for later use.
        Glide.with(this)
                .load(pictures.get(galleryPager.getCurrentItem()).getImageUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        progressDialog.dismiss();

                        String link = getString(R.string.app_link);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        // This text goes with the image into the share intent and ends with the
                        // app_link resource.
                        String shareBody = "For Awesome Tamil Memes & Trolls, Download " + link;
                        share.putExtra(Intent.EXTRA_TEXT, shareBody);

                        // Every share inserts another copy of the bitmap into the device's media
                        // store, with an empty title. Without it there is nothing to share.
                        String stored = MediaStore.Images.Media.insertImage(getContentResolver(), resource, "", null);
                        if (stored == null) {
                            Toast.makeText(PictureZoneActivity.this, "Could not share the picture", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // insertImage returns a content URI string, which is parsed into the Uri
                        // that receiving apps read the image from.
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
                        share.setType("image/*");

                        Log.i("taggg", "share in acticity before start");

                        startActivity(Intent.createChooser(share, "Share image via..."));

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        progressDialog.dismiss();
                        Toast.makeText(PictureZoneActivity.this, "Could not download the picture", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    // Shows the download and share interstitials in turn
    public void toggleInterstitialAd() {

        // Example: with the toggle at 1 the download ad is shown if it is ready and the toggle
        // becomes -1, then the next call shows the share ad and sets it back to 1. The flip and
        // both reloads happen even when no ad was ready.
        if (interstitialToggle == 1) {
            if (downloadInterstitialAd.isLoaded()) {
                downloadInterstitialAd.show();
                downloadInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                    }

                });
            }
        } else {
            if (shareInterstitialAd.isLoaded()) {
                shareInterstitialAd.show();
                shareInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                    }

                });
            }
        }
        // A fresh request replaces the shared field and is used to reload both alternating ads.
        adRequest=new AdRequest.Builder().build();
        downloadInterstitialAd.loadAd(adRequest);
        shareInterstitialAd.loadAd(adRequest);

        interstitialToggle *= -1;
    }

    /**
     * Shows the page interstitial once it has loaded; nothing here loads it again afterwards.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else Log.i("taggg", " Interstitial not loaded");
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        android.util.Log.i("taggg", "PICTURE low memory clearing glide memeory");
        // Drops Glide's in-memory image cache to free memory.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        android.util.Log.i("taggg", " PICTURE tRim memeory clearing glide trimmemeory");
        // Passes the system's trim level on to Glide, which decides how much of its cache to
        // release.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onBackPressed() {
        android.util.Log.i("taggg", " IN BACK PICTURE low memory clearing glide memeory");
        // Clears Glide's memory cache before the screen closes.
        Glide.get(this).clearMemory();
        super.onBackPressed();
        finish();

    }
    /**
     * Returns true only when write permission is already granted. Otherwise it starts the
     * permission request and returns false, so the caller must not act. The rationale branch only
     * logs, and the request is made either way.
     */
    public boolean checkStoragePermission() {

        Log.i("taggg", "in ask");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)

        {
            Log.i("taggg", "no permission");

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Log.i("taggg", "had pressed denied. show showing again");
            }

            // The request is asynchronous; the answer arrives in onRequestPermissionsResult under
            // PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the current index plus offset when that lands in [0, size), and otherwise the
     * current index. With 5 pictures, current 4 and offset +1 give 5, which is out of range, so it
     * returns 4; current 0 and offset -1 return 0.
     */
    private int getAdjacentIndex(int offset) {

        if (galleryPager.getCurrentItem() + offset >= 0 && galleryPager.getCurrentItem() + offset < pictures.size()) {
            return (galleryPager.getCurrentItem() + offset);
        }

        return galleryPager.getCurrentItem();
    }

    /**
     * Assigned in onCreate and used by the page listener and the button handlers.
     */
    TextView courtesyText;
    ImageView shareButton, downloadButton, editButton, nextButton, prevButton;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a permission answer that reaches the recreated screen.
        outState.putString("pendingAction", pendingAction);
        outState.putString("permissionMessage", permissionMessage);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // An empty grantResults, which Android gives when the request is interrupted, is
                // treated like a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.i("taggg", "permission clicked allow");

                    // Runs the action that the tapped button recorded before the permission
                    // request started.
                    switch (pendingAction) {
                        case "SHARE":
                            shareImage();
                            break;

                        case "DOWNLOAD":
                            downloadImage();
                            break;

                        case "EDIT":
                            openEditor();
                            break;

                        default:
                    }

                } else {
                    Log.i("taggg", "permission clicked denied");

                    // Shows the denial text set by the button that asked for permission.
                    Toast.makeText(this, permissionMessage, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

}
