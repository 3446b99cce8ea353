package com.valvirel.watasiha.mylibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Small working replacement for the maker's own library, which no registry serves: counts
 * launches in SharedPreferences and asks once for a review when the count reaches LAUNCHES.
 */
public class ReviewingDialog {
    private static final String PREFERENCES = "reviewing_dialog";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final int LAUNCHES = 10;

    public void showIfMeetCondition(final Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        int count = preferences.getInt(LAUNCH_COUNT, 0);
        if (count >= LAUNCHES) return;
        count++;
        preferences.edit().putInt(LAUNCH_COUNT, count).apply();
        if (count < LAUNCHES) return;

        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage("Would you write a review?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
