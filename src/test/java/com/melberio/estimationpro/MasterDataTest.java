/*
 * Drives the customer, product and settings screens under Robolectric and checks both what they
 * show and what reaches the database or the default shared preferences. Each test seeds rows
 * through DBAdapter where it needs them, builds the activity, then acts through the Ui helpers.
 * Those helpers click views, type into the latest AlertDialog, press its positive button and idle
 * the main looper so posted work runs before the assertions. The Contacts provider answers queries
 * on the contacts authority after a pick result. The backup test chains backup to a file, backup
 * by e-mail and restore from the e-mailed Uri, so its steps depend on their order.
 */
package com.melberio.estimationpro;

import static com.melberio.estimationpro.Ui.alert;
import static com.melberio.estimationpro.Ui.idle;
import static com.melberio.estimationpro.Ui.row;
import static com.melberio.estimationpro.Ui.save;
import static com.melberio.estimationpro.Ui.text;
import static com.melberio.estimationpro.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.melberio.estimationpro.activity.CustomerMasterActivity;
import com.melberio.estimationpro.activity.EstimationSettingsActivity;
import com.melberio.estimationpro.activity.ProductMasterActivity;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Customer;
import com.melberio.estimationpro.domain.Invoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Robolectric simulates the Android framework, so activities, dialogs, preferences and the SQLite
 * database all run in the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterDataTest {

    /**
     * The phone's contacts, as the contact picker's result points into them.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Holds the cursor most recently returned by query, so the test can check later that the
         * screen closed it; it is static because the test keeps no reference to the provider
         * instance.
         */
        static MatrixCursor cursor;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets a fresh one-row cursor with a display name and a number, whatever
            // its Uri or selection, so the row id appended to the picked Uri has no effect.
            cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"Divya", "98000 11111"});
            return cursor;
        }

        /**
         * Only query yields data; onCreate reports the provider as loaded and the remaining
         * methods return null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Covers the customer list end to end: row totals from an invoice, the empty-name check,
     * filling the add dialog from a picked contact, editing, case-insensitive search and deletion
     * through selection mode.
     */
    @Test
    public void customersAddFromContactsEditSearchDeleteAndShowWhatTheyOwe() {
        // The customer and the invoice are written before the activity starts, so the list's first
        // load already includes them.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.insertIntoTblCustomer(new Customer("Asha", "111", "", "", "", ""));
        Invoice invoice = new Invoice("Asha", "", "111", "", "INV0001", "01-12-2026", 300, 1, "", "");
        invoice.setCurrencySymbol("$");
        invoice.setTaxDetail("None", "", 0);
        // The id returned by the insert is set on the invoice before updateInvoice runs, so the
        // update targets the row just inserted; the long id is narrowed to int.
        invoice.setInvoiceId((int) db.insertIntoTblInvoice(invoice));
        db.updateInvoice(invoice);

        CustomerMasterActivity activity = Robolectric.buildActivity(CustomerMasterActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.customer_list);
        // Row texts are read by asking the adapter to build the view for that position, so they
        // reflect the adapter's data rather than what is laid out on screen.
        assertEquals(" 1 invoices , ", row(list, 0, R.id.total_invoices));
        assertEquals("$ 300.00 Due", row(list, 0, R.id.balance_due));

        activity.findViewById(R.id.add_customer_fab).performClick();
        idle();
        AlertDialog dialog = alert();
        // Saving with an empty name leaves the dialog open with an error on the name field, which
        // is why the same dialog is reused below.
        save(dialog);
        assertEquals("Customer Name can not be empty.", ((EditText) dialog.findViewById(R.id.customer_name1)).getError().toString());
        // The provider is registered under the contacts authority just before the pick, so the
        // Phone Uri in the result resolves to the one-row cursor.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        dialog.findViewById(R.id.txt_add_customer_from_contacts).performClick();
        // The pick request is recorded rather than launched; receiveResult then delivers a Phone
        // Uri as if a contact had been chosen.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        assertEquals("Divya", text(dialog, R.id.customer_name1));
        assertEquals("98000 11111", text(dialog, R.id.customer_mobile1));
        save(dialog);
        // Two rows: the seeded customer plus the one filled in from the contact.
        assertEquals(2, list.getCount());

        // After the contact is added, position 1 holds the seeded customer, as the name check in
        // the edit dialog confirms.
        shadowOf(list).performItemClick(1);
        idle();
        AlertDialog edit = alert();
        assertEquals("Asha", text(edit, R.id.customer_name1));
        // An empty name makes this save fail, so the mobile number typed alongside it is not
        // stored; after the manual dismiss the row still shows the original name.
        type(edit, R.id.customer_name1, "");
        type(edit, R.id.customer_mobile1, "999");
        save(edit);
        edit.dismiss();
        assertEquals("Asha", row(list, 1, R.id.customer_name1));
        // By now the screen must have closed the contacts cursor it read.
        assertTrue(Contacts.cursor.isClosed());
        shadowOf(list).performItemClick(1);
        idle();
        edit = alert();
        type(edit, R.id.customer_email1, "asha@mail.example");
        save(edit);
        // Id 1 is the seeded customer, the first row inserted in this test.
        assertEquals("asha@mail.example", db.getCustomerById(1).getEmail());

        // An upper-case query finds the contact-added customer only, so matching ignores case; the
        // empty query restores the full list before a row is selected.
        activity.onQueryTextChange("DIV");
        idle();
        assertEquals(1, list.getCount());
        activity.onQueryTextChange("");
        idle();
        // Long-pressing position 0 enters selection mode and deleteSelected confirms the deletion;
        // both the list and the table drop to one customer.
        Ui.deleteSelected(Ui.select(activity, list, 0));
        assertEquals(1, list.getCount());
        assertEquals(1, db.getAllCustomer().size());
    }

    /**
     * Covers the product dialog's checks, which report one field at a time, then editing, a
     * rejected tax rate, case-insensitive search and deletion.
     */
    @Test
    public void productsAddEditSearchAndDelete() {
        ProductMasterActivity activity = Robolectric.buildActivity(ProductMasterActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.product_list);
        activity.findViewById(R.id.add_product_fab).performClick();
        idle();
        AlertDialog dialog = alert();
        type(dialog, R.id.product_name, "Tiles");
        save(dialog);
        assertEquals("Quantity Unit can not be empty.", ((EditText) dialog.findViewById(R.id.prod_quantity_unit)).getError().toString());
        type(dialog, R.id.product_price, "40");
        type(dialog, R.id.prod_quantity_unit, "box");
        save(dialog);
        activity.findViewById(R.id.add_product_fab).performClick();
        idle();
        AlertDialog second = alert();
        type(second, R.id.product_name, "Grout");
        type(second, R.id.product_price, "5");
        type(second, R.id.prod_quantity_unit, "kg");
        save(second);
        assertEquals(2, list.getCount());

        // The test does not rely on the list order: it looks up the position of the Tiles row once
        // and reuses it for the edits and the delete.
        int tiles = "Tiles".equals(row(list, 0, R.id.product_name)) ? 0 : 1;
        shadowOf(list).performItemClick(tiles);
        idle();
        AlertDialog edit = alert();
        // With both fields emptied, the name error appears first; once the name is restored, the
        // price error appears, so name is checked before price.
        type(edit, R.id.product_name, "");
        type(edit, R.id.product_price, "");
        save(edit);
        assertEquals("Product Name can not be empty.", ((EditText) edit.findViewById(R.id.product_name)).getError().toString());
        type(edit, R.id.product_name, "Tiles");
        save(edit);
        assertEquals("Product Price can not be empty.", ((EditText) edit.findViewById(R.id.product_price)).getError().toString());
        // The name is emptied again while a valid price is typed; this save is refused too, so
        // after the manual dismiss the row still shows price 40.
        type(edit, R.id.product_name, "");
        type(edit, R.id.product_price, "45");
        save(edit);
        edit.dismiss();
        assertEquals("Tiles", row(list, tiles, R.id.product_name));
        // The price text is the currency prefix, the price as a double (40 prints as 40.0), a
        // slash and the unit.
        assertEquals("Rs.40.0 / box", row(list, tiles, R.id.product_price));
        shadowOf(list).performItemClick(tiles);
        idle();
        edit = alert();
        type(edit, R.id.product_price, "45");
        // A lone dot is rejected as not a number. Once the tax rate and the maximum discount are
        // cleared, the save passes, so these fields may be empty and the price becomes 45.0.
        type(edit, R.id.product_wise_tax_rate, ".");
        save(edit);
        assertEquals("Not a number.", ((EditText) edit.findViewById(R.id.product_wise_tax_rate)).getError().toString());
        type(edit, R.id.product_wise_tax_rate, "");
        type(edit, R.id.max_discount_allowed, "");
        save(edit);
        assertEquals("Rs.45.0 / box", row(list, tiles, R.id.product_price));

        // Mixed-case text finds the single matching product, so the search ignores case.
        activity.onQueryTextChange("grOUT");
        idle();
        assertEquals(1, list.getCount());
        activity.onQueryTextChange("");
        idle();
        Ui.deleteSelected(Ui.select(activity, list, tiles));
        // A fresh DBAdapter on the activity's context confirms that only the other product is left
        // in the table.
        assertEquals(1, new DBAdapter(activity).getAllProduct().size());
        assertEquals("Grout", new DBAdapter(activity).getAllProduct().get(0).getProductName());
    }

    /**
     * The settings screen hosts its PreferenceFragment in android.R.id.content, so it is found by
     * that container id.
     */
    private static PreferenceFragment settings(EstimationSettingsActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Calls the preference's own click listener directly, which throws if none is set, then idles
     * so the dialog it opens is showing.
     */
    private static void clickPreference(EstimationSettingsActivity activity, String key) {
        Preference preference = settings(activity).findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    /**
     * Checks the radio button at that child index in the latest AlertDialog's group, confirms with
     * the positive button and idles so the chosen action runs.
     */
    private static void chooseOption(int groupId, int index) {
        AlertDialog dialog = alert();
        RadioGroup group = dialog.findViewById(groupId);
        group.check(group.getChildAt(index).getId());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Checks the initial summaries, that summaries follow edits without a dialog, that edits
     * persist to default shared preferences, and that a currency picked by search is stored and
     * shown.
     */
    @Test
    public void settingsShowAndStoreEveryValueAndTheCurrency() {
        EstimationSettingsActivity activity = Robolectric.buildActivity(EstimationSettingsActivity.class).setup().get();
        idle();
        PreferenceFragment fragment = settings(activity);
        assertEquals("Your business name", fragment.findPreference("business_name").getSummary());
        assertEquals("On Total", fragment.findPreference("tax_calculation").getSummary());
        assertEquals("VAT", fragment.findPreference("tax_label").getSummary());
        assertEquals("INR (\u20b9) ", fragment.findPreference("currency_code").getSummary());

        ((EditTextPreference) fragment.findPreference("business_name")).setText("Acme Tiles");
        ((EditTextPreference) fragment.findPreference("tax_rate")).setText("18");
        ((android.preference.ListPreference) fragment.findPreference("tax_calculation")).setValue("Per Item");
        // Summaries change right after setText or setValue, so the screen updates them on each
        // stored change.
        assertEquals("Acme Tiles", fragment.findPreference("business_name").getSummary());
        assertEquals("18", fragment.findPreference("tax_rate").getSummary());
        assertEquals("Per Item", fragment.findPreference("tax_calculation").getSummary());
        assertEquals("Acme Tiles", PreferenceManager.getDefaultSharedPreferences(activity).getString("business_name", ""));

        // Searching in lower case still stores an upper-case code, and the summary takes the same
        // code-and-symbol form as the initial one.
        clickPreference(activity, "currency_code");
        Ui.pickCurrency("usd");
        assertEquals("USD", PreferenceManager.getDefaultSharedPreferences(activity).getString("currency_code", ""));
        assertEquals("USD ($) ", fragment.findPreference("currency_code").getSummary());
    }

    /**
     * The steps share state: the e-mail step's attachment Uri is the file the restore reads, and
     * the customer added after the backup must be gone once that file is restored.
     */
    @Test
    public void backupToTheCardByEmailAndRestore() throws Exception {
        // FileProvider caches folder paths statically; clearing the cache makes Uris resolve
        // against this test's files folder.
        Ui.resetFileProvider();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.insertIntoTblCustomer(new Customer("Asha", "111", "", "", "", ""));
        EstimationSettingsActivity activity = Robolectric.buildActivity(EstimationSettingsActivity.class).setup().get();
        idle();

        clickPreference(activity, "backup_database");
        // Option 0 of the export dialog writes the backup under the app's documents folder.
        chooseOption(R.id.export_radio_group, 0);
        assertEquals("Backup Successful!", ShadowToast.getTextOfLatestToast());
        // The expected name is today's date as day-month-year with dashes, followed by the fixed
        // suffix; a length above zero shows the file was written with content.
        File backup = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "estimation_db_backup/"
                + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + "_contract_estimation_pro.db");
        assertTrue(backup.length() > 0);

        clickPreference(activity, "backup_database");
        // Option 1 sends the backup by e-mail; its attachment is a content Uri under the app's
        // FileProvider authority rather than a file path.
        chooseOption(R.id.export_radio_group, 1);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attachment.getScheme());
        assertEquals("com.melberio.estimationpro.provider", attachment.getAuthority());

        db.insertIntoTblCustomer(new Customer("Bela", "222", "", "", "", ""));
        assertEquals(2, db.getAllCustomer().size());
        // Permissions are granted first, so the restore goes straight to the file chooser asserted
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickPreference(activity, "restore_database");
        chooseOption(R.id.import_radio_group, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The e-mailed Uri is handed back as the chosen file. The restore therefore reads the
        // backup from the earlier step, and only the customer stored before the backup remains.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(attachment));
        assertEquals("Import Successful!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllCustomer().size());
        assertEquals("Asha", db.getAllCustomer().get(0).getCustomerName());
    }
}
