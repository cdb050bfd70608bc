/*
 * Sends the user to the app's page in the store it was installed from. showRateDialog asks on each
 * call unless the user earlier chose never, and on OK hands off to openStore. openStore picks a
 * URI scheme from the installer package kept in AppState, so that field must be filled in before
 * either is used.
 */
package com.welberio.phototools.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.welberio.phototools.free.R;

public class AppStoreUtils {


    /**
     * PackageManager reports null for an app not installed through a store, and openStore treats
     * null as no store found.
     */
    public static String getInstallerPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        return pm.getInstallerPackageName(packageName);
    }

    public static void showRateDialog(final View view, final Context context) {
        // The never_rate flag is read from the APP_SETTINGS preferences file; while it is true,
        // nothing is shown.
        SharedPreferences mPref = context.getSharedPreferences(context.getString(R.string.APP_SETTINGS), Context.MODE_PRIVATE);

        boolean neverRate = mPref.getBoolean(context.getString(R.string.never_rate), false);

        if (!neverRate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    openStore(view, context, "CURRENT", null);
                }
            });
            // Maybe later only closes the dialog, so the next call shows it again.
            builder.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.setNeutralButton(R.string.never, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    SharedPreferences mPref = context.getSharedPreferences(context.getString(R.string.APP_SETTINGS), Context.MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mPref.edit();
                    mEditor.putBoolean(context.getString(R.string.never_rate), true);
                    // apply writes to disk asynchronously but updates the in-memory preferences at
                    // once, so an immediate second call already sees the flag.
                    mEditor.apply();

                }
            });

            builder.setMessage(context.getString(R.string.rate_dialog_part1) + context.getString(R.string.app_name) + context.getString(R.string.rate_dialog_part2))
                    .setTitle(context.getString(R.string.rate) + " " + context.getString(R.string.app_name) + "?");


            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * An explicit packageName wins. Otherwise which selects it: CURRENT gives
     * AppState.currentPackageName, PRO gives the package_name_pro resource, and anything else
     * gives an empty name.
     */
    public static void openStore(View view, Context context, String which, String packageName) {

        String installerPackage = AppState.installerPackage;

        String storeIntentPrefix = "";

        // Only null counts as no store. An empty installerPackage matches neither store below, so
        // the prefix stays empty and the URI is just the bare package name.
        if (installerPackage == null) {

            Snackbar.make(view, R.string.app_store_not_found, Snackbar.LENGTH_SHORT).show();

        } else {

            if (installerPackage.equals(context.getString(R.string.GooglePlayStorePackageNameOld)) ||
                    installerPackage.equals(context.getString(R.string.GooglePlayStorePackageNameNew))) {

                storeIntentPrefix = "market://details?id=";

            } else if (installerPackage.equals(context.getString(R.string.AmazonAppStorePackageName))) {

                storeIntentPrefix = "amzn://apps/android?p=";

            }

            if (packageName == null) {
                if (which.equals("CURRENT")) {
                    packageName = AppState.currentPackageName;
                } else if (which.equals("PRO")) {
                    packageName = context.getString(R.string.package_name_pro);
                } else {
                    packageName = "";
                }
            }


            String appPackageStoreUrl = storeIntentPrefix + packageName;

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(appPackageStoreUrl));

                // FLAG_ACTIVITY_NEW_TASK lets the store be launched from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);

            } catch (Exception e) {
                // Any failure to start the store, such as no app handling the scheme, becomes a
                // short snackbar instead of a crash.
                Snackbar.make(view, R.string.problem_opening_store, Snackbar.LENGTH_SHORT).show();
            }

        }

    }

}
