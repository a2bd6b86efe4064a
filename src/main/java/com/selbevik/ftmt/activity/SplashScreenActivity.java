/*
 * Splash screen that opens MainActivity after a two-second wait on a background thread. When the
 * network is available, it also fetches the latest app version details in parallel. The response
 * fills static fields of UpgradeDialogFragment (version code, version name, what's new), which the
 * upgrade dialog can read later.
 */
package com.selbevik.ftmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.UpgradeDialogFragment;

public class SplashScreenActivity extends AppCompatActivity {


    /**
     * Kept in a field so that clearSplashRequest can drop it when the screen stops.
     */
    JsonObjectRequest splashRequest;
    Thread timerThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This thread only builds the request and queues it; Volley delivers the response on the
        // main thread.
        Thread splashThread = new Thread()
        {
            public void run() {

                fetchSplashScreen();
            }


        };


        timerThread=new Thread(){
            public void run(){
                try{
                    // The 2000 ms wait is the fixed time the splash stays on screen.
                    sleep(2000);

                    Intent intent=new Intent(SplashScreenActivity.this,MainActivity.class);

                    //kill this activity
                    finish();
                    startActivity(intent);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        };



        timerThread.start();

        // Offline, the version fields of UpgradeDialogFragment keep whatever values they already
        // had.
        if(AppUtils.isNetworkAvailable(this))
            splashThread.start();


    }


    @Override
    protected void onStop(){
        super.onStop();
        // Only the field is cleared; the request already added to a queue is still held by that
        // queue.
        clearSplashRequest();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // A closed or turned splash opens nothing; the recreated one runs its own wait.
        timerThread.interrupt();
    }

    public void clearSplashRequest(){

        splashRequest=null;
    }


    private void fetchSplashScreen()
    {

        // The body is null, so Volley sends this as a GET.
        splashRequest = new JsonObjectRequest(System.getProperty("ftmt.api.host", "https://apps.example") + "/ftmt/api/v1/splash_screen/",
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The response must hold all three fields. A missing one throws at its line
                    // and leaves the later fields unset; for example, without "whats_new" only the
                    // code and name are updated.
                    UpgradeDialogFragment.apkVersionCode = response.getInt("apk_versionCode");
                    UpgradeDialogFragment.apkVersionName = response.getString("apk_versionName");
                    UpgradeDialogFragment.whatsNew = response.getString("whats_new");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {
            // Errors are ignored; the timer thread still opens MainActivity.
            @Override
            public void onErrorResponse(VolleyError error) {



            }
        });

        // A new request queue is created for this single request.
        Volley.newRequestQueue(this).add(splashRequest);

    }




}
