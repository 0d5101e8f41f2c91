/*
 * Drives the invoice screens end to end under Robolectric: creating invoices, the All, Unpaid and
 * Paid tabs, editing and searching, item totals with discount, tax and currency, payments,
 * reminders and deletion. Four helpers build on each other: start builds and settles the list
 * screen, addInvoice fills the create dialog, tab switches the pager and finds that page's list,
 * and openNewInvoice chains them and adds two items. Screens hand off only through started
 * Intents, which each test captures and replays by hand to build the next activity. Stored state
 * is read back through fresh DBAdapter instances.
 */
package com.melberio.estimationpro;

import static com.melberio.estimationpro.EstimationItemsTest.addItem;
import static com.melberio.estimationpro.EstimationItemsTest.footer;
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
import android.app.SearchManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.melberio.estimationpro.activity.CustomerMasterActivity;
import com.melberio.estimationpro.activity.InvoiceActivity;
import com.melberio.estimationpro.activity.InvoiceItemsActivity;
import com.melberio.estimationpro.activity.PaymentActivity;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.domain.ShippingInfo;
import com.melberio.estimationpro.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    /**
     * setup() takes the activity through create, start and resume; idle() runs before it is
     * returned, the same pattern every UI step here follows before its effect is asserted.
     */
    private static InvoiceActivity start() {
        InvoiceActivity activity = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Moves the pager to the page, then finds that page's fragment by the prefix of its class name
     * and returns the fragment's estimation_list.
     */
    private static ListView tab(InvoiceActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.tabs_view_pager);
        pager.setCurrentItem(index);
        idle();
        // Index 0 matches "All", 1 matches "UnPaid" and 2 matches "Paid"; startsWith keeps "Paid"
        // from matching an UnPaid fragment. An index above 2 throws out of the array, and no
        // matching fragment makes get() throw.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().startsWith(new String[]{"All", "UnPaid", "Paid"}[index]))
                .findFirst().get().getView().findViewById(R.id.estimation_list);
    }

    /**
     * Only the customer name is typed; every other field keeps the dialog's defaults. The tests
     * call it at most twice per run, because the third click on the add button shows the
     * subscription dialog instead.
     */
    private static void addInvoice(InvoiceActivity activity, String customer) {
        activity.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        AlertDialog dialog = alert();
        type(dialog, R.id.customer_name, customer);
        save(dialog);
    }

    /**
     * Creates an invoice with two items and opens it as a row tap does.
     */
    private static ActivityController<InvoiceItemsActivity> openNewInvoice(String customer) {
        // Row 0 of the All tab is the newest invoice, which is the one just added.
        InvoiceActivity activity = start();
        addInvoice(activity, customer);
        ListView all = tab(activity, 0);
        shadowOf(all).performItemClick(0);
        // The row tap only records the Intent, so the items screen is built from it here rather
        // than launched.
        Intent open = shadowOf(activity).getNextStartedActivity();
        ActivityController<InvoiceItemsActivity> controller = Robolectric.buildActivity(InvoiceItemsActivity.class, open).setup();
        // The two items give a total of 2 × 100 + 1 × 50 = 250, which the later tests start from.
        addItem(controller.get(), "Tiles", "2", "100", false);
        addItem(controller.get(), "Grout", "1", "50", false);
        // The controller rather than the activity is returned, so callers can drive its lifecycle,
        // as the payments test does.
        return controller;
    }

    @Test
    public void createShowsInTheTabsAndRejectsAnEmptyName() {
        InvoiceActivity activity = start();
        assertEquals("Invoices", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        AlertDialog dialog = alert();
        // In the create dialog the shipping_amount view holds the invoice number, INV0001 for the
        // first invoice.
        assertEquals("INV0001", text(dialog, R.id.shipping_amount));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(dialog, R.id.estimation_date));
        // An empty customer name leaves the dialog open and puts an error on the name field.
        save(dialog);
        assertEquals("Customer Name can not be empty.", ((EditText) dialog.findViewById(R.id.customer_name)).getError().toString());
        type(dialog, R.id.customer_name, "Asha");
        save(dialog);
        // A valid name closes the dialog.
        assertFalse(dialog.isShowing());
        addInvoice(activity, "Bela");

        // The list is newest first: Bela, added second, is row 0 with number INV0002, and the
        // shipping_date view shows the customer name.
        ListView all = tab(activity, 0);
        assertEquals(2, all.getCount());
        assertEquals("Bela", row(all, 0, R.id.shipping_date));
        assertEquals("INV0002", row(all, 0, R.id.shipping_amount));
        // New invoices are unpaid, so both appear on the Unpaid tab and none on the Paid tab.
        assertEquals(2, tab(activity, 1).getCount());
        assertEquals(0, tab(activity, 2).getCount());

        // The free limit: a third invoice needs a subscription.
        tab(activity, 0);
        // The yearly subscription button is only found in the dialog shown once the free limit is
        // reached.
        activity.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        assertNotNull(alert().findViewById(R.id.yearly_subscription_btn));
    }

    @Test
    public void invoicesMadeOnTheUnpaidTabCountTowardTheFreeLimit() {
        InvoiceActivity activity = start();
        // Creating from the Unpaid page must still raise INVOICE_COUNT, so after two invoices the
        // count is 2 and the third click is blocked.
        tab(activity, 1);
        addInvoice(activity, "Asha");
        addInvoice(activity, "Bela");
        assertEquals(2, Preferences.getInstance(activity).getInt(Preferences.PrefKey.INVOICE_COUNT));
        activity.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        assertNotNull(alert().findViewById(R.id.yearly_subscription_btn));
    }

    @Test
    public void editFromTheRowMenuSearchAndOpen() {
        InvoiceActivity activity = start();
        addInvoice(activity, "Asha");
        addInvoice(activity, "Bela");
        ListView unpaid = tab(activity, 1);
        // The adapter builds row 1 (Asha, the older invoice) and its action button is clicked,
        // which opens the row's popup menu.
        unpaid.getAdapter().getView(1, null, unpaid).findViewById(R.id.estimation_action).performClick();
        idle();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The popup's listener is invoked directly with the edit item, which opens the edit dialog
        // with the stored name.
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_edit));
        idle();
        AlertDialog dialog = alert();
        assertEquals("Asha", text(dialog, R.id.customer_name));
        type(dialog, R.id.customer_name, "Asha Rao");
        save(dialog);
        // The rename shows on both tabs and in the database row with id 1, Asha's invoice being
        // created first.
        assertEquals("Asha Rao", row(unpaid, 1, R.id.shipping_date));
        assertEquals("Asha Rao", row(tab(activity, 0), 1, R.id.shipping_date));
        assertEquals("Asha Rao", new DBAdapter(activity).getInvoiceById(1).getCustomerName());

        ListView all = tab(activity, 0);
        // The typed query "RAO" leaves one row for "Asha Rao", so the match ignores case.
        activity.onQueryTextChange("RAO");
        idle();
        assertEquals(1, all.getCount());
        // A search Intent with the lowercase query filters a newly built list screen in the same
        // way.
        InvoiceActivity searched = Robolectric.buildActivity(InvoiceActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "rao")).setup().get();
        idle();
        assertEquals(1, tab(searched, 0).getCount());
        // Tapping the single filtered row opens the items screen for that invoice, whose footer
        // shows the new name and INV0001.
        shadowOf(all).performItemClick(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvoiceItemsActivity.class.getName(), open.getComponent().getClassName());
        InvoiceItemsActivity items = Robolectric.buildActivity(InvoiceItemsActivity.class, open).setup().get();
        assertEquals("Asha Rao", footer(items, R.id.estimationTitle));
        assertEquals("INV0001", footer(items, R.id.shipping_amount));
    }

    @Test
    public void createForANewCustomerComesBackFilledIn() {
        InvoiceActivity activity = start();
        activity.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        // The create-new link starts the customer screen; its Intent is captured and replayed.
        alert().findViewById(R.id.txt_create_new).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        CustomerMasterActivity customers = Robolectric.buildActivity(CustomerMasterActivity.class, pick).setup().get();
        customers.findViewById(R.id.add_customer_fab).performClick();
        idle();
        AlertDialog dialog = alert();
        type(dialog, R.id.customer_name1, "Chitra");
        type(dialog, R.id.customer_company, "Chitra Traders");
        save(dialog);
        // Saving the new customer starts the invoice list again, which opens the create dialog
        // filled with that customer's name and company.
        InvoiceActivity again = Robolectric.buildActivity(InvoiceActivity.class, shadowOf(customers).getNextStartedActivity()).setup().get();
        idle();
        AlertDialog filled = alert();
        assertEquals("Chitra", text(filled, R.id.customer_name));
        assertEquals("Chitra Traders", text(filled, R.id.customer_company));
        save(filled);
        assertEquals("Chitra", row(tab(again, 0), 0, R.id.shipping_date));
    }

    @Test
    public void itemsDiscountTaxAndCurrencyMakeTheTotal() {
        InvoiceItemsActivity items = openNewInvoice("Asha").get();
        // 2 × 100 + 1 × 50 = 250, shown with the default $ symbol.
        assertEquals("$ 250.00", footer(items, R.id.total_value));
        ListView list = items.findViewById(R.id.item_list);
        // Row 1 is Grout (price 50). A quantity of "." is rejected as not a number; a quantity of
        // 2 gives 2 × 100 + 2 × 50 = 300.
        shadowOf(list).performItemClick(1);
        idle();
        AlertDialog edit = alert();
        type(edit, R.id.quantity, ".");
        save(edit);
        assertEquals("Not a number.", ((EditText) edit.findViewById(R.id.quantity)).getError().toString());
        type(edit, R.id.quantity, "2");
        save(edit);
        assertEquals("$ 300.00", footer(items, R.id.total_value));
        // Removing Grout and adding it again at quantity 1 brings the total back to 250.
        Ui.deleteSelected(Ui.select(items, list, 1));
        addItem(items, "Grout", "1", "50", true);
        assertEquals("$ 250.00", footer(items, R.id.total_value));
        items.findViewById(R.id.discount_link).performClick();
        idle();
        AlertDialog discount = alert();
        ((Spinner) discount.findViewById(R.id.discount_type)).setSelection(2);
        // The expected 220 traces as 250 − 50 discount = 200, plus a 10 rate of tax on 200 = 20.
        type(discount, R.id.discount_value, "50");
        save(discount);
        items.findViewById(R.id.tax_link).performClick();
        idle();
        AlertDialog tax = alert();
        ((Spinner) tax.findViewById(R.id.tax_type)).setSelection(0);
        type(tax, R.id.tax_rate, "10");
        save(tax);
        assertEquals("$ 220.00", footer(items, R.id.total_value));
        // Nothing is paid yet, so the balance due equals the total, and the same 220 is stored as
        // the invoice's final total.
        assertEquals("$ 220.00", footer(items, R.id.balance_due_value));
        assertEquals(220.0, new DBAdapter(items).getInvoiceById(1).getFinalTotal(), 0.001);

        // Choosing the second tax type shows IGST and puts the whole 20 of tax on the IGST line.
        items.findViewById(R.id.tax_type_link).performClick();
        idle();
        shadowOf(alert()).clickOnItem(1);
        idle();
        assertEquals("IGST", footer(items, R.id.tax_type_value));
        assertEquals("$ 20.00", footer(items, R.id.igst_value));

        // Picking a new currency re-renders the totals with € and stores that symbol on the
        // invoice.
        shadowOf(items).clickMenuItem(R.id.action_change_currency);
        idle();
        Ui.pickCurrency("eur");
        assertEquals("€ 220.00", footer(items, R.id.total_value));
        assertEquals("€", new DBAdapter(items).getInvoiceById(1).getCurrencySymbol());

        // "Grout" was saved as a product and can be picked in the next item.
        items.findViewById(R.id.add_estimation_item_fab).performClick();
        idle();
        AlertDialog pick = alert();
        // Typing part of a product name lists saved products; clicking suggestion 0 fills the
        // price from the stored product.
        android.widget.AutoCompleteTextView name = pick.findViewById(R.id.item_name);
        name.setText("gro");
        idle();
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("50.0", text(pick, R.id.price));

        // A stored shipping amount shows even when the shipping date was never stored.
        new DBAdapter(items).updateInvoiceShippingDetail(1, new ShippingInfo(15.0, null, "Van", null, null));
        // Rebuilding the items screen from the same Intent makes the shipping dialog read the
        // values written straight to the database: amount 15.0 and "Van", with the date and other
        // fields null.
        InvoiceItemsActivity reopened = Robolectric.buildActivity(InvoiceItemsActivity.class, items.getIntent()).setup().get();
        reopened.findViewById(R.id.shipping_link).performClick();
        idle();
        AlertDialog shipping = alert();
        assertEquals("15.0", text(shipping, R.id.shipping_amount));
        assertEquals("Van", text(shipping, R.id.ship_via));
    }

    @Test
    public void paymentsSettleTheInvoiceAndMoveItToPaid() {
        ActivityController<InvoiceItemsActivity> controller = openNewInvoice("Asha");
        InvoiceItemsActivity items = controller.get();
        // The paid link passes the invoice id 1 and its current total of 250 to the payment
        // screen.
        items.findViewById(R.id.paid_link).performClick();
        Intent pay = shadowOf(items).getNextStartedActivity();
        assertEquals(1, pay.getIntExtra("invoice_id", 0));
        assertEquals(250.0, pay.getDoubleExtra("invoice_total", 0), 0.001);
        // The items screen is paused and stopped so it can be restarted later and refresh from the
        // database.
        controller.pause().stop();

        PaymentActivity payments = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        payments.findViewById(R.id.add_payment_fab).performClick();
        idle();
        AlertDialog first = alert();
        // A new payment is prefilled with the whole unpaid balance.
        assertEquals("250.0", text(first, R.id.payment_amount));
        // An empty amount keeps the dialog open; "." is rejected as not a number.
        type(first, R.id.payment_amount, "");
        save(first);
        assertTrue(first.isShowing());
        type(first, R.id.payment_amount, ".");
        save(first);
        assertEquals("Not a number.", ((EditText) first.findViewById(R.id.payment_amount)).getError().toString());
        type(first, R.id.payment_amount, "100");
        ((Spinner) first.findViewById(R.id.payment_method_options)).setSelection(1);
        save(first);
        payments.findViewById(R.id.add_payment_fab).performClick();
        idle();
        AlertDialog second = alert();
        // The second payment is prefilled with what remains: 250 − 100 = 150. Saving it brings the
        // balance due to 0.
        assertEquals("150.0", text(second, R.id.payment_amount));
        save(second);
        assertEquals("$ 0.00", footer(payments, R.id.payment_balancedue_value));
        ListView list = payments.findViewById(R.id.payment_list);
        // Row 0 shows the method chosen in the spinner for the first payment.
        assertEquals("Cash", row(list, 0, R.id.payment_mode));

        // Edit the first payment, then delete the second.
        shadowOf(list).performItemClick(0);
        idle();
        AlertDialog edit = alert();
        // Changing the first payment to 80 makes paid 80 + 150 = 230; deleting the second leaves
        // 80 paid and 250 − 80 = 170 due.
        type(edit, R.id.payment_amount, "80");
        save(edit);
        assertEquals("$ 230.00", footer(payments, R.id.payment_paid_value));
        Ui.deleteSelected(Ui.select(payments, list, 1));
        assertEquals("$ 80.00", footer(payments, R.id.payment_paid_value));
        assertEquals("$ 170.00", footer(payments, R.id.payment_balancedue_value));
        assertEquals(1, new DBAdapter(payments).getPaymentListByInvoiceId(1).length());

        // Back on the invoice the paid amount follows, and a save keeps it.
        controller.restart().start().resume();
        // Restarting the items screen reloads the paid amount from the stored payments.
        assertEquals("$ 80.00", footer(items, R.id.paid_value));
        // Adding a 10 item makes the total 260; the save keeps paid at 80 and stores a balance of
        // 260 − 80 = 180.
        addItem(items, "Sealant", "1", "10", false);
        Invoice stored = new DBAdapter(items).getInvoiceById(1);
        assertEquals(80.0, stored.getPaid(), 0.001);
        assertEquals(180.0, stored.getBalanceDue(), 0.001);

        // Paying the rest moves the invoice to the Paid tab.
        PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        // The payment dialog is saved with its prefilled amount, which settles the invoice.
        again.findViewById(R.id.add_payment_fab).performClick();
        idle();
        save(alert());
        InvoiceActivity invoices = start();
        // A fresh list screen shows the settled invoice only on the Paid tab.
        assertEquals(0, tab(invoices, 1).getCount());
        assertEquals(1, tab(invoices, 2).getCount());
    }

    @Test
    public void reminderNeedsATemplateAndCarriesTheBalance() {
        InvoiceItemsActivity items = openNewInvoice("Asha").get();
        // Without a reminder template the menu item shows a toast and starts nothing.
        shadowOf(items).clickMenuItem(R.id.action_reminder);
        assertEquals("Payment reminder template is empty, please set payment reminder template from the setting screen",
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(items).getNextStartedActivity());

        // With a template set, {0} is replaced by the currency symbol and the balance due, giving
        // "$250.0", and a share Intent is started.
        PreferenceManager.getDefaultSharedPreferences(items).edit().putString("payment_reminder_template", "Please pay {0}").commit();
        shadowOf(items).clickMenuItem(R.id.action_reminder);
        Intent send = shadowOf(items).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Please pay $250.0", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteTheInvoice() {
        InvoiceItemsActivity items = openNewInvoice("Asha").get();
        // Deleting finishes the items screen and removes both the invoice and its items from the
        // database.
        shadowOf(items).clickMenuItem(R.id.action_delete);
        assertTrue(items.isFinishing());
        assertEquals(0, new DBAdapter(items).getAllInvoices().size());
        assertEquals(0, new DBAdapter(items).getAllInvoiceItems(1).size());
    }
}
