/*
 * Shows the splash layout for a fixed delay, then finishes itself. It opens SetupActivity if the
 * stored business name still has its default value and setup was not skipped, and
 * EstimationActivity otherwise.
 */
package com.melberio.estimationpro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.melberio.estimationpro.R;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds, so the splash shows for five seconds.
     */
    private static int SPLASH_TIME_OUT = 5000;
    private SharedPreferences defaultSharedPrefs;
    /**
     * Kept as a field so onDestroy can cancel the pending runnable.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both preferences are read once, before the delay, so changes made while the splash is
        // showing are not seen.
        final String businessName = defaultSharedPrefs.getString("business_name", "Your business name");
        final boolean shouldSkipSetup = defaultSharedPrefs.getBoolean("setup_skipped_key", false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // Setup opens only when both conditions hold; a saved business name or a true skip
                // flag alone leads straight to EstimationActivity.
                if(businessName.equals("Your business name")
                        && shouldSkipSetup == false) {
                    intent = new Intent(SplashActivity.this, SetupActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, EstimationActivity.class);
                }
                // This method will be executed once the timer is over
                // Start your app main activity
                startActivity(intent);
                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends cancels the screen it was about to open.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
