/*
 * Runs the estimation items screen under Robolectric. It adds, edits and deletes items through
 * their dialogs, sets discount, shipping and tax, changes currency, makes an invoice and deletes
 * the estimation. Each test first creates an estimation on the list screen and opens it with the
 * intent that the row tap starts, so the items screen works on a stored estimation. Totals are
 * checked both in the footer text and in what DBAdapter reads back, so screen and storage must
 * agree. The Ui and EstimationTest helpers fill and save dialogs, and idle() lets posted work
 * finish.
 */
package com.melberio.estimationpro;

import static com.melberio.estimationpro.Ui.alert;
import static com.melberio.estimationpro.Ui.idle;
import static com.melberio.estimationpro.Ui.save;
import static com.melberio.estimationpro.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melberio.estimationpro.activity.EstimationActivity;
import com.melberio.estimationpro.activity.EstimationItemsActivity;
import com.melberio.estimationpro.activity.InvoiceActivity;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EstimationItemsTest {

    /**
     * Creates an estimation on the list screen and opens it as a row tap does.
     */
    static EstimationItemsActivity openNewEstimation() {
        // setup runs create, start and resume, and idle lets queued work finish before the button
        // is used.
        EstimationActivity list = Robolectric.buildActivity(EstimationActivity.class).setup().get();
        idle();
        EstimationTest.addEstimation(list, "Asha");
        shadowOf((ListView) list.findViewById(R.id.estimation_list)).performItemClick(0);
        // Robolectric records the started intent instead of launching it, and that intent is used
        // to build the items screen.
        Intent open = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(EstimationItemsActivity.class, open).setup().get();
    }

    /**
     * Fills and saves the item dialog opened by the add button. saveAsProduct ticks the box that
     * also stores the item as a product, which the suggestion check below relies on.
     */
    static void addItem(android.app.Activity activity, String name, String quantity, String price, boolean saveAsProduct) {
        activity.findViewById(R.id.add_estimation_item_fab).performClick();
        idle();
        AlertDialog dialog = alert();
        type(dialog, R.id.item_name, name);
        type(dialog, R.id.quantity, quantity);
        type(dialog, R.id.price, price);
        ((CheckBox) dialog.findViewById(R.id.save_item_in_products_chk)).setChecked(saveAsProduct);
        save(dialog);
    }

    /**
     * Reads a footer text view, such as the total, as a string.
     */
    static String footer(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addEditAndDeleteItemsKeepTheTotals() {
        EstimationItemsActivity activity = openNewEstimation();
        activity.findViewById(R.id.add_estimation_item_fab).performClick();
        idle();
        AlertDialog empty = alert();
        // Saving with no name must add nothing and put an error on the name field.
        save(empty);
        assertEquals("Item Name can not empty.", ((AutoCompleteTextView) empty.findViewById(R.id.item_name)).getError().toString());
        empty.dismiss();

        addItem(activity, "Tiles", "2", "100", true);
        addItem(activity, "Grout", "1", "50", false);
        // 2 × 100 plus 1 × 50 gives 250, printed after the symbol and a space.
        assertEquals("$ 250.00", footer(activity, R.id.total_value));

        ListView items = activity.findViewById(R.id.item_list);
        // Row 1 holds the second item added, so items are listed in the order they were added.
        shadowOf(items).performItemClick(1);
        idle();
        AlertDialog edit = alert();
        assertEquals("Grout", ((TextView) edit.findViewById(R.id.item_name)).getText().toString());
        type(edit, R.id.price, "70");
        save(edit);
        // 2 × 100 plus 1 × 70 gives 270.
        assertEquals("$ 270.00", footer(activity, R.id.total_value));

        // Row 0, the first item, is selected and deleted, leaving the second item at 70.
        Ui.deleteSelected(Ui.select(activity, items, 0));
        // The list's adapter counts one row more than there are items, so a count of 2 here means
        // one item is left.
        assertEquals(1, items.getAdapter().getCount() - 1);
        assertEquals("$ 70.00", footer(activity, R.id.total_value));
        // The estimation's stored final total follows the footer.
        assertEquals(70.0, new DBAdapter(activity).getAllEstimations().get(0).getFinalTotal(), 0.001);
        assertEquals(1, new DBAdapter(activity).getEstimationById(1).getEstimationItems().size());

        // "Tiles" was saved as a product: it can be picked at once and fills the item fields.
        activity.findViewById(R.id.add_estimation_item_fab).performClick();
        idle();
        AlertDialog pick = alert();
        AutoCompleteTextView name = pick.findViewById(R.id.item_name);
        // Types part of the product name saved above in lower case; idle lets the filter publish
        // its matches.
        name.setText("til");
        idle();
        assertEquals(1, name.getAdapter().getCount());
        // Calls the field's click listener as picking suggestion 0 would, after which the price
        // field carries the product's price.
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("100.0", ((TextView) pick.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void discountShippingAndTaxFollowIntoTheFooter() {
        EstimationItemsActivity activity = openNewEstimation();
        addItem(activity, "Tiles", "2", "100", false);
        addItem(activity, "Grout", "1", "100", false);

        activity.findViewById(R.id.discount_link).performClick();
        idle();
        AlertDialog discount = alert();
        ((Spinner) discount.findViewById(R.id.discount_type)).setSelection(1);
        type(discount, R.id.discount_value, "10");
        save(discount);
        // Discount option 1 with value 10 takes 30 off 300, so in this case the option acts as a
        // percentage.
        assertEquals("$ 270.00", footer(activity, R.id.total_value));

        activity.findViewById(R.id.shipping_link).performClick();
        idle();
        AlertDialog shipping = alert();
        type(shipping, R.id.shipping_amount, "30");
        save(shipping);

        activity.findViewById(R.id.tax_link).performClick();
        idle();
        AlertDialog tax = alert();
        ((Spinner) tax.findViewById(R.id.tax_type)).setSelection(0);
        type(tax, R.id.tax_rate, "18");
        type(tax, R.id.tax_label, "GST");
        save(tax);
        // (300 - 30) + 30 shipping + 18% of 270
        assertEquals("$ 348.60", footer(activity, R.id.total_value));

        activity.findViewById(R.id.tax_type_link).performClick();
        idle();
        // Item 0 of the tax type list shows CGST/SGST, is stored as "1" and makes the split
        // container visible; the total stays at 348.60.
        shadowOf(alert()).clickOnItem(0);
        idle();
        assertEquals("CGST/SGST", footer(activity, R.id.tax_type_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cgst_container).getVisibility());
        assertEquals("1", new DBAdapter(activity).getEstimationById(1).getTaxType());
        assertEquals(348.60, new DBAdapter(activity).getAllEstimations().get(0).getFinalTotal(), 0.001);
    }

    @Test
    public void changeCurrencyRedrawsAndStoresTheSymbol() {
        EstimationItemsActivity activity = openNewEstimation();
        addItem(activity, "Tiles", "1", "10", false);
        // clickMenuItem runs the options menu handler, and Ui.pickCurrency then chooses EUR.
        shadowOf(activity).clickMenuItem(R.id.action_change_currency);
        idle();
        Ui.pickCurrency("EUR");
        // Both the footer and the stored estimation switch to the euro symbol.
        assertEquals("€ 10.00", footer(activity, R.id.total_value));
        assertEquals("€", new DBAdapter(activity).getEstimationById(1).getCurrencySymbol());
    }

    @Test
    public void makeInvoiceOnlyWithASubscription() {
        EstimationItemsActivity activity = openNewEstimation();
        addItem(activity, "Tiles", "2", "100", false);
        shadowOf(activity).clickMenuItem(R.id.action_make_invoice);
        // Without a subscription the action stops at a toast and stores no invoice.
        assertEquals("Please subscribe to saralinvoice subscriptions in order to make invoice", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DBAdapter(activity).getAllInvoices().size());

        // Only a test may stand for a paid subscription.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean(Preferences.PrefKey.SUBSCRIBED_TO_INFINITE_ESTIMATION, true);
        // A new screen is built after the flag is stored, with no intent, and it still makes the
        // invoice from the estimation created above.
        EstimationItemsActivity subscribed = Robolectric.buildActivity(EstimationItemsActivity.class).setup().get();
        shadowOf(subscribed).clickMenuItem(R.id.action_make_invoice);
        assertEquals(InvoiceActivity.class.getName(), shadowOf(subscribed).getNextStartedActivity().getComponent().getClassName());
        Invoice invoice = new DBAdapter(activity).getInvoiceById(1);
        // The first invoice gets number INV0001, and its customer, single item and total of 2 ×
        // 100 come from the estimation.
        assertEquals("INV0001", invoice.getInvoiceNo());
        assertEquals("Asha", invoice.getCustomerName());
        assertEquals(1, invoice.getInvoiceItems().size());
        assertEquals(200.0, invoice.getFinalTotal(), 0.001);
    }

    @Test
    public void deleteTheEstimationAndItsItems() {
        EstimationItemsActivity activity = openNewEstimation();
        addItem(activity, "Tiles", "2", "100", false);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The screen finishes, and both the estimation and its items under id 1 are gone.
        assertTrue(activity.isFinishing());
        assertEquals(0, new DBAdapter(activity).getAllEstimations().size());
        assertEquals(0, new DBAdapter(activity).getAllEstimationItems(1).size());
    }
}
