/*
 * Checks where the app goes at launch and between screens: the splash delay, the first-run setup
 * flow and the preferences it writes, skipping setup, drawer navigation and the tutorial screen.
 * The launch helper builds the splash screen, advances the main looper clock and returns the class
 * of the screen it started, so tests can assert routing before and after setup. The prefs field
 * reads the default shared preferences the screens write into. The first-run test expects the
 * setup screen, so it relies on starting with no setup stored.
 */
package com.melberio.estimationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.melberio.estimationpro.activity.CustomerMasterActivity;
import com.melberio.estimationpro.activity.EstimationActivity;
import com.melberio.estimationpro.activity.EstimationSettingsActivity;
import com.melberio.estimationpro.activity.ExportReportActivity;
import com.melberio.estimationpro.activity.InvoiceActivity;
import com.melberio.estimationpro.activity.MainActivity;
import com.melberio.estimationpro.activity.ProductMasterActivity;
import com.melberio.estimationpro.activity.SetupActivity;
import com.melberio.estimationpro.activity.SplashActivity;
import com.melberio.estimationpro.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Read after the screens act, so values they store show up here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * No screen is started after 4 seconds, but one is after 5, so the splash delay lies between
     * those two marks.
     */
    private Class<?> launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return classOf(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Turns the started Intent's component name into a Class so screens can be compared with
     * assertEquals; a missing class fails the test as an AssertionError.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void leavingTheSplashEarlyOpensNoScreen() {
        // Destroying the splash before its delay runs out, then advancing past it, must start no
        // screen.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void firstRunSetupStoresEveryFieldAndFinishOpensEstimations() {
        // With no setup stored, the splash routes to the setup screen.
        assertEquals(SetupActivity.class, launch());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.business_name)).setText("Acme Tiles");
        ((EditText) setup.findViewById(R.id.business_address_line1)).setText("1 Main St");
        // Picking USD stores both the code and the symbol and shows "USD ($) " with a trailing
        // space.
        setup.findViewById(R.id.currency_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Ui.pickCurrency("usd");
        assertEquals("USD", prefs.getString("currency_code", null));
        assertEquals("$", prefs.getString("currency_symbol", null));
        assertEquals("USD ($) ", ((android.widget.TextView) setup.findViewById(R.id.currency_value)).getText().toString());
        ((EditText) setup.findViewById(R.id.business_phone)).setText("555-0100");
        // Two clicks on next move to the page holding the bank detail field.
        setup.findViewById(R.id.next_btn).performClick();
        setup.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) setup.findViewById(R.id.bank_detail)).setText("Bank 42");
        // The typed values are already in preferences before finish is pressed, so the setup
        // screen stores fields as they change.
        assertEquals("Acme Tiles", prefs.getString("business_name", null));
        assertEquals("1 Main St", prefs.getString("business_address_line1", null));
        assertEquals("555-0100", prefs.getString("business_phone", null));
        assertEquals("Bank 42", prefs.getString("bank_detail", null));

        ((android.view.ViewGroup) setup.findViewById(R.id.bank_detail).getParent()).findViewById(R.id.finish_btn).performClick();
        assertEquals(EstimationActivity.class, classOf(shadowOf(setup).getNextStartedActivity()));
        assertTrue(setup.isFinishing());
        // Once setup is finished, a new launch routes straight to the estimations screen.
        assertEquals(EstimationActivity.class, launch());
    }

    @Test
    public void skipMarksSetupSkipped() {
        // Skipping sets setup_skipped_key and opens the estimations screen; later launches also go
        // there.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        shadowOf(setup).clickMenuItem(R.id.action_skip);
        assertTrue(prefs.getBoolean("setup_skipped_key", false));
        assertEquals(EstimationActivity.class, classOf(shadowOf(setup).getNextStartedActivity()));
        assertTrue(setup.isFinishing());
        assertEquals(EstimationActivity.class, launch());
    }

    @Test
    public void drawerOpensEveryScreen() {
        // ExportReportActivity is used as a MainActivity; each drawer item must start its matching
        // screen, in the order of the two arrays.
        MainActivity activity = Robolectric.buildActivity(ExportReportActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_estimations, R.id.nav_invoice, R.id.nav_customers, R.id.nav_products,
                R.id.nav_settings, R.id.nav_tutorials};
        Class<?>[] screens = {EstimationActivity.class, InvoiceActivity.class, CustomerMasterActivity.class,
                ProductMasterActivity.class, EstimationSettingsActivity.class, TutorialActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i], classOf(shadowOf(activity).getNextStartedActivity()));
        }
        // The export report item is checked from the tutorial screen, because the loop above runs
        // on the export screen itself.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        nav = tutorial.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_export_report, 0);
        assertEquals(ExportReportActivity.class, classOf(shadowOf(tutorial).getNextStartedActivity()));
    }

    @Test
    public void tutorialLoadsTheTutorialPage() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The tutorial screen sets its title and loads the tutorial page into its WebView.
        assertEquals("Video Tutorials", tutorial.getSupportActionBar().getTitle());
        WebView webView = tutorial.findViewById(R.id.tutorial_webview);
        assertEquals("https://tutorials.example/invoice-tutorials.html", shadowOf(webView).getLastLoadedUrl());
    }
}
