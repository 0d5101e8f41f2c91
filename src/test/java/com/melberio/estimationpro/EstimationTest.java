/*
 * Runs the estimation list screen under Robolectric. It covers creating estimations through the
 * add dialog, the stop after two without a subscription, search, edit from the row menu,
 * multi-select delete, the promo code request to the server, creating a customer along the way,
 * and the rate prompt. The Ui helpers find the latest alert, type into fields and press save, and
 * idle() runs work posted to the main looper so each check sees its result. Within one test, data
 * stays in the database across activities built one after another, which the reload, delete and
 * customer checks depend on.
 */
package com.melberio.estimationpro;

import static com.melberio.estimationpro.Ui.alert;
import static com.melberio.estimationpro.Ui.idle;
import static com.melberio.estimationpro.Ui.row;
import static com.melberio.estimationpro.Ui.save;
import static com.melberio.estimationpro.Ui.text;
import static com.melberio.estimationpro.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melberio.estimationpro.activity.CustomerMasterActivity;
import com.melberio.estimationpro.activity.EstimationActivity;
import com.melberio.estimationpro.activity.EstimationItemsActivity;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.EstimationItem;
import com.melberio.estimationpro.server.PdfServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EstimationTest {
    /**
     * Builds the list screen through resume and lets posted work finish, so the list and any
     * prompt are ready.
     */
    private EstimationActivity start() {
        EstimationActivity activity = Robolectric.buildActivity(EstimationActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens the add dialog, types only the customer name and saves, so the number and date keep
     * their defaults.
     */
    static void addEstimation(EstimationActivity activity, String customer) {
        activity.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        AlertDialog dialog = alert();
        type(dialog, R.id.customer_name, customer);
        save(dialog);
    }

    @Test
    public void createListsNewestFirstAndRejectsAnEmptyName() {
        EstimationActivity activity = start();
        assertEquals("Estimations", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        AlertDialog dialog = alert();
        // In this dialog the number is in shipping_amount, and the first estimation gets EST0001.
        assertEquals("EST0001", text(dialog, R.id.shipping_amount));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(dialog, R.id.estimation_date));
        save(dialog);
        // With an empty customer name, save keeps the dialog open and sets the error checked next.
        assertTrue(dialog.isShowing());
        assertEquals("Customer Name can not be empty.", ((EditText) dialog.findViewById(R.id.customer_name)).getError().toString());
        dialog.findViewById(R.id.estimation_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 0 appears as 01 in the field.
        picker.updateDate(2020, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05-01-2020", text(dialog, R.id.estimation_date));
        type(dialog, R.id.customer_name, "Asha");
        save(dialog);
        assertFalse(dialog.isShowing());
        activity.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        AlertDialog next = alert();
        // The next dialog shows today again, so a date picked earlier does not carry over.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(next, R.id.estimation_date));
        type(next, R.id.customer_name, "Bela");
        save(next);

        ListView list = activity.findViewById(R.id.estimation_list);
        assertEquals(2, list.getCount());
        // Row 0 is the estimation saved last, carrying the next number, EST0002.
        assertEquals("Bela", row(list, 0, R.id.shipping_date));
        assertEquals("EST0002", row(list, 0, R.id.shipping_amount));
        assertEquals("Asha", row(list, 1, R.id.shipping_date));

        // A new activity reads the list back from the database.
        EstimationActivity again = start();
        ListView reloaded = again.findViewById(R.id.estimation_list);
        assertEquals(2, reloaded.getCount());
    }

    @Test
    public void thirdEstimationNeedsASubscriptionThatTheStoreNeverGrants() {
        EstimationActivity activity = start();
        addEstimation(activity, "Asha");
        addEstimation(activity, "Bela");
        // Two estimations are allowed; this third press opens the subscription prompt instead of
        // the add dialog.
        activity.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        AlertDialog prompt = alert();
        assertNotNull(prompt.findViewById(R.id.monthly_sibscription_btn));
        // The monthly button closes the prompt, and the purchase ends in an error alert that adds
        // nothing, so the list keeps 2 rows.
        prompt.findViewById(R.id.monthly_sibscription_btn).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.screen_main).getVisibility());
        assertEquals(2, ((ListView) activity.findViewById(R.id.estimation_list)).getCount());
        assertTrue(shadowOf(alert()).getMessage().toString().startsWith("Error: "));
    }

    @Test
    public void searchFiltersByCustomerOrNumberInAnyCase() {
        EstimationActivity activity = start();
        addEstimation(activity, "Asha");
        addEstimation(activity, "Bela");
        ListView list = activity.findViewById(R.id.estimation_list);
        // Calls the search callback directly, as the search view would; the upper-case query still
        // matches the name.
        activity.onQueryTextChange("ASH");
        idle();
        assertEquals(1, list.getCount());
        assertEquals("Asha", row(list, 0, R.id.shipping_date));
        // Matching also runs on the estimation number, in any case.
        activity.onQueryTextChange("est0002");
        idle();
        assertEquals("Bela", row(list, 0, R.id.shipping_date));
        // An empty query brings back every row.
        activity.onQueryTextChange("");
        idle();
        assertEquals(2, list.getCount());
    }

    @Test
    public void searchRunsOverTheRowsHeldNow() {
        EstimationActivity activity = start();
        addEstimation(activity, "Ravi Traders");
        ListView list = activity.findViewById(R.id.estimation_list);
        // Filtering, clearing, deleting and adding in turn shows that each query runs on the rows
        // held at that moment, not on a set taken at an earlier search.
        activity.onQueryTextChange("ravi");
        idle();
        activity.onQueryTextChange("");
        idle();
        Ui.deleteSelected(Ui.select(activity, list, 0));
        // After the delete, the earlier match must be gone.
        activity.onQueryTextChange("ravi");
        idle();
        assertEquals(0, list.getCount());
        addEstimation(activity, "Meena Stores");
        activity.onQueryTextChange("");
        idle();
        assertEquals(1, list.getCount());
        assertEquals("Meena Stores", row(list, 0, R.id.shipping_date));
        // An estimation added after the first search is found as well.
        activity.onQueryTextChange("meena");
        idle();
        assertEquals(1, list.getCount());
    }

    @Test
    public void editFromTheRowMenuAndOpenTheEstimation() {
        EstimationActivity activity = start();
        addEstimation(activity, "Asha");
        ListView list = activity.findViewById(R.id.estimation_list);
        // Builds row 0's view directly to reach its action button, which opens the popup menu.
        android.view.View rowView = list.getAdapter().getView(0, null, list);
        rowView.findViewById(R.id.estimation_action).performClick();
        idle();
        // Calls the menu's listener with the edit item, as tapping it would.
        shadowOf(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_edit));
        idle();
        AlertDialog dialog = alert();
        assertEquals("Asha", text(dialog, R.id.customer_name));
        type(dialog, R.id.customer_name, "Asha Rao");
        save(dialog);
        // The edit changes the row in place.
        assertEquals("Asha Rao", row(list, 0, R.id.shipping_date));

        // Tapping the row starts the items screen, whose title and number show the edited
        // estimation.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstimationItemsActivity.class.getName(), next.getComponent().getClassName());
        EstimationItemsActivity items = Robolectric.buildActivity(EstimationItemsActivity.class, next).setup().get();
        assertEquals("Asha Rao", ((android.widget.TextView) items.findViewById(R.id.estimationTitle)).getText().toString());
        assertEquals("EST0001", ((android.widget.TextView) items.findViewById(R.id.shipping_amount)).getText().toString());
    }

    @Test
    public void deleteSelectedEstimationsAfterConfirming() {
        EstimationActivity activity = start();
        addEstimation(activity, "Asha");
        addEstimation(activity, "Bela");
        new DBAdapter(activity).insertIntoTblEstimationItem(new EstimationItem(), 2);
        assertEquals(1, new DBAdapter(activity).getAllEstimationItems(2).size());
        ListView list = activity.findViewById(R.id.estimation_list);
        // Starts selection on row 1; tapping row 0 adds it and tapping row 1 again removes it,
        // which leaves one selected.
        android.view.ActionMode mode = Ui.select(activity, list, 1);
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        assertEquals("1 selected", mode.getTitle().toString());
        // Row 0 is the newest estimation, id 2, so deleting it also removes the item stored under
        // 2 while the other estimation stays.
        Ui.deleteSelected(mode);
        assertEquals(1, list.getCount());
        assertEquals("Asha", row(list, 0, R.id.shipping_date));
        assertEquals(0, new DBAdapter(activity).getAllEstimationItems(2).size());
        assertEquals(1, new DBAdapter(activity).getAllEstimations().size());
    }

    @Test
    public void promoCodeIsRefusedByTheServerAndSupportLinksStartAnEmail() throws Exception {
        // The port the server reports goes into the property RetrofitClientInstance reads, so
        // requests reach it. The finally block clears the property and stops the server even when
        // a check fails.
        PdfServer server = new PdfServer(0);
        System.setProperty("estimation.server.url", "http://127.0.0.1:" + server.port() + "/");
        try {
            EstimationActivity activity = start();
            addEstimation(activity, "Asha");
            addEstimation(activity, "Bela");
            activity.findViewById(R.id.add_estimation_fab).performClick();
            idle();
            AlertDialog prompt = alert();
            type(prompt, R.id.promo_code, "FREE2026");
            prompt.findViewById(R.id.apply_promotion).performClick();
            // Replies are handed to the main looper, so the test polls until the error toast
            // appears before checking its text.
            Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().startsWith("Error while applying promo code"));
            assertEquals("Error while applying promo code. Reason:Promo code is not valid.", ShadowToast.getTextOfLatestToast());

            // The promo request link starts an email send intent with a fixed subject.
            prompt.findViewById(R.id.get_promo_code).performClick();
            Intent email = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, email.getAction());
            assertEquals("SaralInvoice App: Promo Code Request", email.getStringExtra(Intent.EXTRA_SUBJECT));
        } finally {
            System.clearProperty("estimation.server.url");
            server.stop();
        }
    }

    @Test
    public void createForANewCustomerComesBackFilledIn() {
        EstimationActivity activity = start();
        activity.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        // This link leaves for the customer screen and finishes the list screen.
        alert().findViewById(R.id.txt_create_new).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        CustomerMasterActivity customers = Robolectric.buildActivity(CustomerMasterActivity.class, pick).setup().get();
        customers.findViewById(R.id.add_customer_fab).performClick();
        idle();
        AlertDialog dialog = alert();
        type(dialog, R.id.customer_name1, "Chitra");
        type(dialog, R.id.customer_mobile1, "98450");
        save(dialog);
        // Saving the customer starts the list screen again, and that intent carries the new
        // customer.
        Intent back = shadowOf(customers).getNextStartedActivity();
        EstimationActivity again = Robolectric.buildActivity(EstimationActivity.class, back).setup().get();
        idle();
        // The rebuilt list screen opens the add dialog on its own, already filled with the
        // customer's name and mobile number.
        AlertDialog filled = alert();
        assertEquals("Chitra", text(filled, R.id.customer_name));
        assertEquals("98450", text(filled, R.id.customer_mobile));
        save(filled);
        assertEquals("Chitra", row(again.findViewById(R.id.estimation_list), 0, R.id.shipping_date));
    }

    @Test
    public void ratePromptComesAfterEnoughUseAndNotAgainOnceAnswered() {
        // Presets 5 launches and a first launch 4 × 24 × 3600 × 1000 = 345,600,000 ms ago, which
        // is four days, in the file named apprater with mode 0.
        android.content.SharedPreferences rater = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        rater.edit().putLong("launch_count", 5).putLong("date_first_launch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        // The first start after this preset shows no prompt; the second one does.
        start();
        assertEquals(null, alert());
        EstimationActivity activity = start();
        AlertDialog rate = alert();
        assertEquals("Rate this app", shadowOf(rate).getTitle().toString());
        // The positive answer starts a view intent.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // The alert record is reset so the last check sees only what the next start shows; once
        // answered, no prompt comes.
        org.robolectric.shadows.ShadowAlertDialog.reset();
        start();
        assertEquals(null, alert());
    }
}
