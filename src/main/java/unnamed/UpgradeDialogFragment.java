/*
 * Builds its AlertDialog from three static fields and compares the offered code with the installed
 * versionCode read from the package manager. When the offered code is not greater, the dialog only
 * says the app is current. Otherwise it shows the offered name and notes, plus an Upgrade button
 * that opens the app_link string.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.selbevik.ftmt.R;

/**
 * Says whether the version offered (filled in by the splash screen) is newer than the installed one
 * and, when it is, what is new, with a button to the app's store link.
 */
public class UpgradeDialogFragment extends DialogFragment {

    /**
     * These are static, so they outlive any single dialog or activity and stay set until something
     * overwrites them. The home tests assign them directly.
     */
    public static int apkVersionCode;
    public static String apkVersionName, whatsNew;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Upgrade");
        // Equal codes count as up to date, so an offered 2 against an installed 2 gives the
        // latest-version message.
        if (apkVersionCode <= installedVersionCode())
            return builder.setMessage("You have the latest version.").setPositiveButton("OK", null).create();
        return builder.setMessage("Version " + apkVersionName + " is available.\n\nWhat's new:\n" + whatsNew)
                .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_link))));
                    }
                })
                .setNegativeButton("Later", null)
                .create();
    }

    private int installedVersionCode() {
        try {
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be looked up, MAX_VALUE makes every offered code compare as
            // not newer, so no upgrade is offered.
            return Integer.MAX_VALUE;
        }
    }
}
