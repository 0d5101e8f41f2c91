/*
 * Shared base for the drawer screens. onCreate sets the common layout, makes the toolbar the
 * action bar, keeps the content frame for subclasses, and wires a drawer toggle and the navigation
 * menu to this activity. A menu tap maps the item to a screen class, closes the drawer, and starts
 * that screen unless it is the one already showing.
 */
package com.melberio.estimationpro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melberio.estimationpro.R;

/**
 * Base of the screens reached from the navigation drawer. It sets the drawer layout and the
 * toolbar; each screen inflates its own content into contentFrame.
 */
public abstract class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnCloseListener {

    /**
     * Set in onCreate and null before then, so subclasses can fill it only after calling
     * super.onCreate.
     */
    protected ViewGroup contentFrame;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        contentFrame = findViewById(R.id.content_frame);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle turns the toolbar's navigation button into the drawer opener; the two strings
        // describe its open and closed states for accessibility.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Puts the toolbar icon in step with whether the drawer is open right now.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Stays null for any menu item not listed below, and such an item only closes the drawer.
        Class<?> screen = null;
        switch (item.getItemId()) {
            case R.id.nav_estimations:
                screen = EstimationActivity.class;
                break;
            case R.id.nav_invoice:
                screen = InvoiceActivity.class;
                break;
            case R.id.nav_customers:
                screen = CustomerMasterActivity.class;
                break;
            case R.id.nav_products:
                screen = ProductMasterActivity.class;
                break;
            case R.id.nav_export_report:
                screen = ExportReportActivity.class;
                break;
            case R.id.nav_settings:
                screen = EstimationSettingsActivity.class;
                break;
            case R.id.nav_tutorials:
                screen = TutorialActivity.class;
                break;
        }
        drawer.closeDrawers();
        // Comparing with getClass keeps a screen from stacking a second copy of itself. For
        // example, picking Invoice while the running activity is InvoiceActivity only closes the
        // drawer.
        if (screen != null && screen != getClass()) {
            startActivity(new Intent(this, screen));
        }
        // Returns true for every item, so the item is shown as selected even when nothing is
        // started.
        return true;
    }
}
