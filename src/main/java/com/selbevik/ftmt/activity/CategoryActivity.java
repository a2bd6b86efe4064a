/*
 * Shows the articles of one category, named by the launching intent's "category" extra, in a
 * two-column grid. onCreate sets up the action bar, a banner ad, the grid and an adapter over a
 * shared list, then calls reloadArticles. reloadArticles checks the network, empties that list and
 * calls loadArticles. loadArticles posts a JSON request with Volley; on success each entry of the
 * response's "data" array becomes an Article appended to the same list, and a fresh adapter over
 * it is installed. The options menu reuses the main menu's actions, and the memory callbacks pass
 * trimming to Glide's cache.
 */
package com.selbevik.ftmt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selbevik.ftmt.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.Article;
import unnamed.ArticleAdapter;
import unnamed.RateAppDialog;
import unnamed.UpgradeDialogFragment;

public class CategoryActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * The one list behind every adapter this activity creates: reloadArticles empties it and the
     * loadArticles response fills it, so the grid shows whatever it holds when an adapter is set.
     */
    private ArrayList<Article> articles;


    /**
     * Taken from the intent extras; it is also the screen title and decides which endpoint and
     * body loadArticles uses.
     */
    String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        ActionBar actionBar = getSupportActionBar();
        // The activity's theme must supply an action bar, since getSupportActionBar returns null
        // otherwise and these calls would throw.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Opens CameraActivity with no extras, so the camera screen starts without a picture.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CategoryActivity.this, CameraActivity.class);
                startActivity(intent);

            }
        });

        AdView mAdView = (AdView) findViewById(R.id.ftmt_ad_banner_category);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The launching intent must carry extras holding a "category" string, because loadArticles
        // calls equals on it.
        category = getIntent().getExtras().getString("category");

        Log.i("taggg", "cc " + category);

        setTitle(category);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_gallery);
        // Tells the RecyclerView that its own size does not depend on how many articles the
        // adapter holds.
        recyclerView.setHasFixedSize(true);

        // The span count of 2 gives two columns, so 5 articles fill 3 rows with the last row half
        // full.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);

        articles = new ArrayList<>();

        // The adapter starts over the empty list, so the grid stays blank until the response
        // arrives.
        adapter = new ArticleAdapter(articles, this);
        recyclerView.setAdapter(adapter);

        reloadArticles();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Call it only through reloadArticles, which clears the list first. The request runs
     * asynchronously, and the progress dialog stays up until one of the two listeners dismisses
     * it.
     */
    private void loadArticles() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data...");
        progressDialog.show();

        String URL;

        // Volley sends this map as the JSON body, for example {"category":"Sports"} for a named
        // category or {"section":"templates"} for "Famous".
        HashMap<String, String> params = new HashMap<>();

        // The "Famous" category shows the template articles instead of a category's articles
        if (!category.equals("Famous")) {
            params.put("category", category);

            // The host comes from the ftmt.api.host system property and falls back to a built-in
            // default when it is unset.
            URL = System.getProperty("ftmt.api.host", "https://apps.example") + "/ftmt/api/v1/getCategoryArticles/";
            Log.i("taggg", "cc: " + category);
        } else {
            params.put("section", "templates");
            URL = System.getProperty("ftmt.api.host", "https://apps.example") + "/ftmt/api/v1/getArticles/";
        }


        // Volley's JsonObjectRequest sends a POST when it is given a non-null body, which is the
        // case here.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The dialog is dismissed before parsing, so it closes even when the JSON
                        // turns out to be malformed.
                        progressDialog.dismiss();

                        try {

                            // A response without a "data" array throws here and goes to the catch,
                            // leaving the list empty.
                            JSONArray data = response.getJSONArray("data");

                            Article current_article;

                            // Entries are appended in response order. A JSONException from any
                            // entry skips the remaining entries and also the adapter replacement
                            // below.
                            for (int i = 0; i < data.length(); i++) {

                                JSONObject article = data.getJSONObject(i);

                                // The title and courtesy are trimmed and the image URL is kept as
                                // given; for example "  Cat  " becomes "Cat".
                                current_article = new Article(article.getString("title").toString().trim()
                                        , article.getString("img_url")
                                        , article.getString("courtesy").toString().trim()
                                );

                                if (current_article.getTitle() != null)
                                    articles.add(current_article);
                            }


                            // A new adapter over the same list is installed instead of notifying
                            // the old one of the added items.
                            adapter = new ArticleAdapter(articles, CategoryActivity.this);

                            recyclerView.setAdapter(adapter);

                        } catch (JSONException e) {
                            // Parse errors are only printed, so the user gets no toast on this
                            // path.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();

                        // Every Volley error, including timeouts and HTTP error statuses, ends
                        // here; the list stays empty because reloadArticles cleared it.
                        Toast.makeText(CategoryActivity.this, "Sorry!!! Connection lost. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });

        // Each load builds a new request queue for its single request.
        Volley.newRequestQueue(CategoryActivity.this).add(jsObjRequest);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Each case breaks and then falls through to the superclass call, whose result is
        // returned.
        switch (id) {
            case android.R.id.home:
                // The up arrow goes straight to the superclass's back handling, so this path skips
                // this class's onBackPressed and its Glide cache clearing.
                super.onBackPressed();
                finish();
                break;

            case R.id.nav_create_meme:
                Intent intent = new Intent(this, CameraActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the camera screen off the back stack once the
                // user leaves it.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;


            case R.id.nav_upgrade:
                showUpgradeDialog();
                break;

            case R.id.action_share:

                shareApp();
                break;

            case R.id.nav_rate_us:
                RateAppDialog rate = new RateAppDialog(CategoryActivity.this);
                rate.setMinDays(0);
                rate.setMinLaunches(0);
                rate.show();

                break;

        }
        return super.onOptionsItemSelected(item);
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


    @Override
    public void onBackPressed() {
        android.util.Log.i("taggg", " IN category low memory clearing glide memeory");
        // Clears Glide's memory cache before the screen closes.
        Glide.get(this).clearMemory();
        super.onBackPressed();
        finish();
    }

    /**
     * Without a network it shows a toast and returns, leaving the list and grid as they were.
     * Otherwise it clears the list first, so the new results do not add to the old ones.
     */
    public void reloadArticles() {

        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
            return;
        }

        articles.clear();
        loadArticles();
    }


    private void showUpgradeDialog() {
        // The network check uses the application context; the dialog is only shown when a network
        // is reported available.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            FragmentManager fm = getSupportFragmentManager();
            UpgradeDialogFragment upgradeDialog = new UpgradeDialogFragment();
            upgradeDialog.show(fm, "Upgrade Dialog");
        } else
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();

    }

    /**
     * Shares the app_link string resource as plain text, and a chooser lets the user pick the
     * target app each time.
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
