/*
 * Three-page first-run wizard inside a ViewPager. The adapter builds the business, contact and
 * payment pages by position. The Next button moves one page on and hides itself on the last page.
 * The Skip action stores a flag in the default shared preferences, opens the estimations screen
 * and finishes setup.
 */
package com.melberio.estimationpro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melberio.estimationpro.R;

/**
 * First-run setup: business, contact and payment details, one page each. Skip leaves setup for
 * good; SplashActivity then opens the estimations.
 */
public class SetupActivity extends AppCompatActivity {
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        viewPager = findViewById(R.id.setup_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 give the business and contact pages; any other position, which
                // can only be 2 since getCount is 3, gives the payment page.
                switch (position) {
                    case 0:
                        return BusinessDetailSetupFragment.newInstance();
                    case 1:
                        return ContactDetailSetupFragment.newInstance(null, null);
                    default:
                        return PaymentDetailSetupFragment.newInstance(null, null);
                }
            }

            @Override
            public int getCount() {
                // This page count must agree with the cases above and with index 2 in
                // onPageSelected.
                return 3;
            }
        });
        final Button nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page; ViewPager clamps an index past the end, though the button is
                // hidden on the last page anyway.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Hides Next on the payment page, index 2, and shows it on pages 0 and 1.
                nextBtn.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_setup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_skip) {
            // commit writes synchronously, so the flag is stored before the next screen starts and
            // this one finishes.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(EstimationSettingsActivity.SETUP_SKIPPED_KEY, true).commit();
            startActivity(new Intent(this, EstimationActivity.class));
            // Finishing removes setup from the back stack, so Back from the estimations does not
            // return here.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
