/*
 * Home screen with a toolbar, tabs backed by a ViewPager whose pages come from MainPagerAdapter, a
 * banner ad and a floating button that opens CameraActivity. onCreate also starts loading one
 * interstitial ad, which showInterstitialAd displays only once loading has finished. The options
 * menu handles upgrade, privacy policy, rating, create and share actions, and the memory callbacks
 * pass trimming to Glide's cache. Going back clears that cache, finishes the activity and ends the
 * process.
 */
package com.selbevik.ftmt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selbevik.ftmt.R;

import unnamed.AppUtils;
import unnamed.MainPagerAdapter;
import unnamed.RateAppDialog;
import unnamed.UpgradeDialogFragment;

public class MainActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    MainPagerAdapter pagerAdapter;
    boolean adShown = false;
    private InterstitialAd firstInterstitialAd;
    /**
     * Loaded once in onCreate and shown by showInterstitialAd.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                startActivity(intent);

            }
        });


        AdView mAdView = (AdView) findViewById(R.id.ftmt_ad_banner_home);
        // The same request object serves the banner here and the interstitial load below.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource, so each screen can point at its own unit.
        interstitialAd.setAdUnitId(getString(R.string.ftmt_ad_interstitial_home));
        interstitialAd.loadAd(adRequest);


        Log.i("tagg", "before mobi init");
        Log.i("tagg", "after mobi init");


        tabLayout = (TabLayout) findViewById(R.id.tabs);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter gets the support fragment manager to host the pages and this activity as its
        // context.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);


        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab per adapter page and keeps the selected tab in step
        // with swipes.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onBackPressed() {

        android.util.Log.i("taggg", " IN BACK MAIN low memory clearing glide memeory");
        Glide.get(this).clearMemory();
        super.onBackPressed();
        finish();
        // Calling System.exit(0) after finish ends the whole app process, so the next launch
        // starts from a new process.
        System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each case breaks and then falls through to the superclass call, whose result is
        // returned. There is no home case here because this screen does not enable up navigation.
        switch (id) {

            case R.id.nav_upgrade:
                showUpgradeDialog();
                break;

            case R.id.nav_privacy_policy:

                String url = "https://apps.example/privacy_policy.html";
                Intent i = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with a web URL lets the system choose an app, usually a browser, to
                // open the policy page.
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            case R.id.nav_rate_us:
                RateAppDialog rate = new RateAppDialog(MainActivity.this);
                rate.setMinDays(0);
                rate.setMinLaunches(0);
                rate.show();

                break;

            case R.id.nav_create_meme:
                Intent intent = new Intent(this, CameraActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the camera screen off the back stack once the
                // user leaves it.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;

            case R.id.action_share:

                shareApp();
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * isLoaded guards against calling show before the load started in onCreate has finished; until
     * then the call does nothing.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();

            // The listener is attached after show and only calls the superclass when the ad
            // closes.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

            });
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        android.util.Log.i("taggg", "MAINACTIVTITY low memory clearing glide memeory");
        // Drops Glide's in-memory image cache to free memory.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        android.util.Log.i("taggg", " MAINACTIVTITY tRim memeory clearing glide trimmemeory");
        // Passes the system's trim level on to Glide, which decides how much of its cache to
        // release.
        Glide.get(this).trimMemory(level);
    }


    private void showUpgradeDialog() {
        // The network check uses the application context; offline, a toast is shown instead of the
        // dialog.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            FragmentManager fm = getSupportFragmentManager();
            UpgradeDialogFragment upgradeDialog = new UpgradeDialogFragment();
            upgradeDialog.show(fm, "Upgrade Dialog");
        } else
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();

    }

    /**
     * Shares the app_link string resource as plain text through a chooser.
     */
    private void shareApp() {

        String link = getString(R.string.app_link);

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "APP NAME(Open it in Google Play Store to Download the application)");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(sharingIntent, "Share app via"));

    }


}
