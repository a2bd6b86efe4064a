package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.selbevik.ftmt.R;

/**
 * A prompt to rate the app in its store. Each dialog made counts as one launch; the first one
 * records the day of first use. show() shows the prompt only once both the days since first use and
 * the launches have reached their minimums.
 */
public class RateAppDialog {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private final Context context;
    private final long firstUse;
    private final int launches;
    private int minDays, minLaunches;

    public RateAppDialog(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        firstUse = prefs.getLong("first_use", System.currentTimeMillis());
        launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putLong("first_use", firstUse).putInt("launches", launches).apply();
    }

    public void setMinDays(int minDays) {
        this.minDays = minDays;
    }

    public void setMinLaunches(int minLaunches) {
        this.minLaunches = minLaunches;
    }

    public void show() {
        if (launches < minLaunches || System.currentTimeMillis() - firstUse < minDays * DAY_MILLIS)
            return;
        new AlertDialog.Builder(context)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please rate it in the store.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.app_link))));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
