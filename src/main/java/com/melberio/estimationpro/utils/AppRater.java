/*
 * Counts launches and records the first-launch time in a private preferences file named apprater.
 * Each show call raises the count and, once both thresholds are met, opens a rating dialog. The
 * dialog's buttons either set a permanent do-not-show flag or reset both counters.
 */
package com.melberio.estimationpro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a rating once the app has been opened LAUNCHES_UNTIL_PROMPT times over at least
 * DAYS_UNTIL_PROMPT days. "Later" starts the count again; "No thanks" and "Rate now" end it.
 */
public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final String DONT_SHOW_AGAIN = "dont_show_again";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_first_launch";

    private final Activity activity;
    private final SharedPreferences prefs;

    public AppRater(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("apprater", Activity.MODE_PRIVATE);
    }

    public void show() {
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        // A stored time of 0 means no first launch was recorded yet, so this call becomes the
        // first launch.
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        // The count is saved before the check, so every call counts, including the one that shows
        // the dialog.
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();
        // Both conditions must hold, and 24L keeps the product in long. With the first launch at
        // time T, the seventh launch shows the dialog only if it comes at least 259,200,000 ms, or
        // three days, after T; otherwise each later launch checks again.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog();
        }
    }

    private void showRateDialog() {
        // Closing the dialog without pressing a button changes nothing, so the count stays past
        // the threshold and the next launch asks again.
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the store is opened, so the prompt never returns
                        // whatever happens next.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarts both thresholds: seven more launches and three more days
                        // counted from now.
                        prefs.edit().putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).commit();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }
}
