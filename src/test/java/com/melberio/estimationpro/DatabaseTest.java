/*
 * Runs DBAdapter against the app's database under Robolectric. It covers items written and read
 * back by id, a date-range invoice report over rows too large for one cursor window, and restoring
 * a version-2 backup through ImportDatabaseFromSdcard. Each test builds its data with the same
 * calls the app uses and then checks the values that come back.
 */
package com.melberio.estimationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.melberio.estimationpro.behaviour.ImportDatabaseFromSdcard;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.EstimationItem;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.domain.InvoiceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void anItemReadByIdKeepsItsTaxAndDiscount() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        InvoiceItem invoiceItem = new InvoiceItem();
        invoiceItem.setItemName("Tiles");
        invoiceItem.setTaxable(true);
        invoiceItem.setDiscountRate(5);
        // The insert returns the new row id as a long, which is cast to int for the lookup.
        InvoiceItem readInvoiceItem = db.getInvoiceItemById((int) db.insertIntoTblInvoiceItem(invoiceItem, 1));
        assertTrue(readInvoiceItem.isTaxable());
        // A delta of 0 requires the exact discount rate back.
        assertEquals(5, readInvoiceItem.getDiscountRate(), 0);
        EstimationItem estimationItem = new EstimationItem();
        estimationItem.setItemName("Grout");
        estimationItem.setTaxable(true);
        estimationItem.setDiscountRate(7);
        EstimationItem readEstimationItem = db.getEstimationItemById((int) db.insertIntoTblEstimationItem(estimationItem, 1));
        assertTrue(readEstimationItem.isTaxable());
        assertEquals(7, readEstimationItem.getDiscountRate(), 0);
    }

    @Test
    public void invoiceReportReadsPastTheFirstCursorWindowWithTaxTypes() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        // Fifteen addresses of 200,000 characters make 3,000,000 characters, so reading every row
        // needs the cursor to move past its first window.
        char[] longAddress = new char[200000];
        Arrays.fill(longAddress, 'a');
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        for (int i = 0; i < 15; i++) {
            Invoice invoice = new Invoice("Asha", new String(longAddress), "111", "", "INV" + i, today, 0, 0, "", "");
            invoice.setTaxDetail("None", "", 0);
            // The tax type is set by a separate update after the insert, so the report must return
            // the updated column.
            db.updateInvoiceTaxType((int) db.insertIntoTblInvoice(invoice), Invoice.TAX_TYPE_IGST);
        }
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Both bounds are today in yyyyMMdd, while the invoices were created with today's date in
        // dd-MM-yyyy, so all 15 must fall inside the range.
        ArrayList<Invoice> report = db.getInvoicesBetweenDates(day, day);
        assertEquals(15, report.size());
        // Index 14 is the last row read, beyond the first window.
        assertEquals(Invoice.TAX_TYPE_IGST, report.get(14).getTaxType());
    }

    @Test
    public void aVersionTwoBackupIsUpgradedOnRestore() {
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "version2.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(backup, null);
        // The two item tables differ only in their name, item-name and parent-id columns; the
        // shared remaining columns are appended below.
        for (String items : new String[]{"tblEstimationItems(_id integer primary key, estimation_item_name text, estimation_ref_id integer",
                "tblInvoiceItems(_id integer primary key, invoice_item_name text, invoice_ref_id integer"}) {
            old.execSQL("create table " + items + ", quantity real, quantity_unit text, price real, is_item_taxable int, item_tax_rate real, item_discount_rate real)");
        }
        // The values follow column order: id 1, name, parent id 1, quantity 2, unit, price 100,
        // then 0 for taxable, tax rate and discount rate. The parent id 1 is what
        // getAllEstimationItems(1) reads at the end.
        old.execSQL("insert into tblEstimationItems values (1, 'Tiles', 1, 2, 'box', 100, 0, 0, 0)");
        // These tables get only an id column, which is enough for them to exist in the file.
        for (String table : new String[]{"tblEstimations", "tblInvoices", "tblProducts", "tblCustomer"}) {
            old.execSQL("create table " + table + " (_id integer primary key)");
        }
        // setVersion stores 2 in the file, which marks the backup as version 2 for the upgrade on
        // restore.
        old.setVersion(2);
        // Closed so that every write is in the file before it is imported.
        old.close();
        new ImportDatabaseFromSdcard().importDb(RuntimeEnvironment.getApplication(), backup.getPath());
        // The toast text is how the import reports success.
        assertEquals("Import Successful!", ShadowToast.getTextOfLatestToast());
        assertEquals("Tiles", new DBAdapter(RuntimeEnvironment.getApplication()).getAllEstimationItems(1).get(0).getItemName());
    }
}
