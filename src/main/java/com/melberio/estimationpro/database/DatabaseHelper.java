/*
 * Stores estimations, invoices, their line items, products and customers in one SQLite file
 * through SQLiteOpenHelper. The helper calls onCreate for a file with no tables and onUpgrade when
 * the stored version is below DATABASE_VERSION. Every data method takes the SQLiteDatabase to use
 * as an argument instead of opening one itself, so the caller chooses the handle and any
 * transaction around the work. Item rows point at their parent through estimation_ref_id or
 * invoice_ref_id, and headers point at a customer through customer_ref_id. No foreign keys or
 * cascades are declared, so deleting a parent leaves its items unless the caller deletes them too.
 * importDatabase swaps the file on disk and reopens it so the upgrade path runs on the copied
 * data.
 */
package com.melberio.estimationpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melberio.estimationpro.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;

/**
 * Column-name constants are reused across tables wherever the same name recurs: CUSTOMER_NAME,
 * CUSTOMER_ADDRESS, CUSTOMER_EMAIL and QUANTITY_UNIT each appear in more than one table. Renaming
 * one of them renames that column in every table that uses it, and the ALTER and rebuild steps in
 * onUpgrade would then no longer match files already on devices.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Changing this name makes the helper open a different, empty file and run onCreate there,
     * leaving any existing data behind in the old file.
     */
    private static final String DATABASE_NAME = "contract_estimation_pro.db";

    /**
     * Table names; onCreate, the upgrade steps and every query build their SQL from these, so they
     * must keep matching the names in files already created.
     */
    private static final String TABLE_ESTIMATION = "tblEstimations";
    private static final String TABLE_ESTIMATION_ITEMS = "tblEstimationItems";
    private static final String TABLE_INVOICES = "tblInvoices";
    private static final String TABLE_INVOICE_ITEMS = "tblInvoiceItems";
    private static final String TABLE_PRODUCTS = "tblProducts";
    private static final String TABLE_CUSTOMER = "tblCustomer";

    /**
     * All six tables use _id as their integer primary key, and every *_ID constant in this class
     * holds that same text, so the id constants are interchangeable in the SQL they build.
     */
    private static final String ESTIMATION_ID = "_id";
    private static final String CUSTOMER_NAME = "customer_name";
    private static final String CUSTOMER_ADDRESS = "customer_address";
    /**
     * Mobile column on estimation and invoice rows; it is customer_mobile_no, which differs from
     * customer_mobileno used by the customer table, so the two constants cannot be swapped.
     */
    private static final String CUSTOMER_MOBILE_NO = "customer_mobile_no";
    private static final String CUSTOMER_EMAIL = "customer_email";

    private static final String ESTIMATION_NO = "estimation_no";
    private static final String DISCOUNT_TYPE = "discount_type";
    private static final String DISCOUNT_VALUE = "discount_value";
    private static final String TAX_GST_TYPE = "tax_gst_type";
    private static final String TAX_TYPE = "tax_type";
    private static final String TAX_LABEL = "tax_label";
    private static final String TAX_RATE = "tax_rate";
    private static final String SHIPPING_AMOUNT = "shipping_amount";
    private static final String SHIPPING_DATE = "shipping_date";
    private static final String SHIPPING_COMPANY = "shipping_company";
    private static final String FOB = "fob";
    private static final String TRACKING_NO = "tracking_no";
    /**
     * insertValuesToEstimationTable writes 0.00 here, and only updateEstimationRecord later writes
     * the computed total.
     */
    private static final String ESTIMATION_FINAL_TOTAL = "estimation_final_total";
    private static final String ESTIMATION_DATE_TIME = "estimation_date";
    /**
     * Holds the customer table's _id for the customer an estimation or invoice belongs to; the two
     * customer queries join invoices to customers on this column.
     */
    private static final String CUSTOMER_REF_ID = "customer_ref_id";
    /**
     * Stored on each estimation and invoice row, so every document keeps its own symbol; the
     * customer queries read it from one joined invoice row per customer.
     */
    private static final String CURRENCY_SYMBOL = "currencySymbol";
    private static final String EST_CUSTOMER_TAX_NO = "est_customer_tax_no";
    private static final String ESTIMATION_TYPE = "estimation_type";
    private static final String EST_CUSTOMER_COMPANY = "est_customer_company";

    private static final String ESTIMATION_ITEM_ID = "_id";
    private static final String ESTIMATION_ITEM_NAME = "estimation_item_name";
    /**
     * Shared by both item tables; it is declared real not null, so each item needs a quantity.
     */
    private static final String QUANTITY = "quantity";
    private static final String QUANTITY_UNIT = "quantity_unit";
    private static final String PRICE = "price";
    /**
     * The item methods put a Java boolean here, which SQLite keeps as 1 or 0 in this int column.
     */
    private static final String IS_ITEM_TAXABLE = "is_item_taxable";
    private static final String ITEM_TAX_RATE = "item_tax_rate";
    private static final String ITEM_DISCOUNT_RATE = "item_discount_rate";
    /**
     * Links an estimation item to the _id of its estimation row; nothing checks that the row
     * exists.
     */
    private static final String ESTIMATION_REF_ID = "estimation_ref_id";
    private static final String ESTIMATION_ITEM_CODE = "estimation_item_code";
    private static final String ESTIMATION_ITEM_BRAND = "estimation_item_brand";
    private static final String ESTIMATION_ITEM_DESCRIPTION = "estimation_item_description";

    private static final String INVOICE_ID = "_id";
    private static final String INVOICE_NO = "invoice_no";
    private static final String INVOICE_FINAL_TOTAL = "invoice_final_total";
    /**
     * Set when an invoice is inserted and later only by updateInvoicePaid; updateInvoiceRecord
     * leaves it untouched.
     */
    private static final String INVOICE_PAID = "invoice_paid";
    private static final String INV_CUSTOMER_TAX_NO = "inv_customer_tax_no";
    private static final String INV_CUSTOMER_COMPANY = "inv_customer_company";
    private static final String INVOICE_DATE_TIME = "invoice_date";

    private static final String INVOICE_ITEM_ID = "_id";
    private static final String INVOICE_ITEM_NAME = "invoice_item_name";
    private static final String INVOICE_REF_ID = "invoice_ref_id";
    private static final String INVOICE_ITEM_CODE = "invoice_item_code";
    private static final String INVOICE_ITEM_BRAND = "invoice_item_brand";
    private static final String INVOICE_ITEM_DESCRIPTION = "invoice_item_description";

    private static final String PRODUCT_ID = "_id";
    private static final String PRODUCT_NAME = "product_name";
    private static final String PRODUCT_PRICE = "product_price";
    /**
     * The product methods convert the boolean to 1 or 0 themselves before storing it.
     */
    private static final String PRODUCT_TAXABLE = "product_taxable";
    private static final String PRODUCT_WISE_TAX_RATE = "product_wise_tax_rate";
    private static final String PRODUCT_CODE = "product_code";
    private static final String PRODUCT_DESCRIPTION = "product_description";
    private static final String PRODUCT_BRAND = "product_brand";
    private static final String MAX_DISCOUNT_ALLOWED = "max_discount_allowed";

    private static final String CUSTOMER_ID = "_id";
    /**
     * Customer table's mobile column; it is not null there, so inserting a customer without a
     * mobile number fails.
     */
    private static final String CUSTOMER_MOBILENO = "customer_mobileno";
    private static final String CUSTOMER_TAX_NO = "customer_tax_no";
    private static final String CUSTOMER_COMPANY = "customer_company";

    private static final String TAG = "DatabaseHelper";

    /**
     * Invoice payment columns added by the case 3 upgrade step; payment_list holds the JSON text
     * written by updateInvoicePayments.
     */
    private static final String PAID_AMOUNT = "paidAmount";
    private static final String BALANCE_DUE = "balanceDue";
    private static final String PAYMENT_LIST = "payment_list";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the file's stored version, so every
     * raise needs a matching case in onUpgrade and the same change in onCreate.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * This must name the same file the helper opens under DATABASE_NAME, because importDatabase
     * overwrites whatever file it points to. The constructor takes it from the Context.
     */
    public static String DB_FILEPATH = "/data/data/com.melberio.estimationpro/databases/contract_estimation_pro.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Because the field is static, the most recently constructed helper sets the path for all
        // code that reads it.
        DB_FILEPATH = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
    }

    /**
     * Runs once for a file with no tables and creates all six tables at the version 7 layout; a
     * fresh install never passes through onUpgrade, so the columns here must equal what onUpgrade
     * produces from any older version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Customer details are copied into each estimation row, not only referenced by
        // customer_ref_id, so later edits to a customer record do not change existing estimations.
        String CREATE_ESTIMATIONS_TABLE = "create table " + TABLE_ESTIMATION
                + " (" + ESTIMATION_ID + " integer primary key autoincrement, "
                + CUSTOMER_NAME + " text not null, "
                + CUSTOMER_ADDRESS + " text null, "
                + CUSTOMER_MOBILE_NO + " text null, "
                + CUSTOMER_EMAIL + " text null, "
                + ESTIMATION_NO + " text not null, "
                + DISCOUNT_TYPE + " text  null, "
                + DISCOUNT_VALUE + " real  null, "
                + TAX_GST_TYPE + " text  null, "
                + TAX_TYPE + " text  null, "
                + TAX_LABEL + " text  null, "
                + TAX_RATE + " real  null, "
                + SHIPPING_AMOUNT + " real  null, "
                + SHIPPING_DATE + " text  null, "
                + SHIPPING_COMPANY + " text  null, "
                + TRACKING_NO + " text  null, "
                + FOB + " text  null, "
                + ESTIMATION_FINAL_TOTAL + " real  null, "
                + CUSTOMER_REF_ID + " integer  null, "
                + CURRENCY_SYMBOL + " text  null, "
                + EST_CUSTOMER_TAX_NO + " text  null, "
                + ESTIMATION_TYPE + " text  null, "
                + EST_CUSTOMER_COMPANY + " text  null, "
                + ESTIMATION_DATE_TIME + " text )";
        db.execSQL(CREATE_ESTIMATIONS_TABLE);

        // Items carry their own name, price, tax and discount values rather than a product
        // reference, so product edits never alter saved line items.
        String CREATE_ESTIMATION_ITEMS_TABLE = "create table " + TABLE_ESTIMATION_ITEMS
                + " (" + ESTIMATION_ITEM_ID + " integer primary key autoincrement, "
                + ESTIMATION_ITEM_NAME + " text not null, "
                + QUANTITY + " real not null, "
                + QUANTITY_UNIT + " text null, "
                + PRICE + " real, "
                + ESTIMATION_REF_ID + " integer,"
                + IS_ITEM_TAXABLE + " int null,"
                + ITEM_TAX_RATE + " real null ,"
                + ITEM_DISCOUNT_RATE + " real null,"
                + ESTIMATION_ITEM_CODE + " text null ,"
                + ESTIMATION_ITEM_BRAND + " text null ,"
                + ESTIMATION_ITEM_DESCRIPTION + " text null)";
        db.execSQL(CREATE_ESTIMATION_ITEMS_TABLE);

        // Same header columns as estimations, plus payment tracking in paidAmount, balanceDue,
        // payment_list and invoice_paid.
        String CREATE_INVOICES_TABLE = "create table " + TABLE_INVOICES
                + " (" + INVOICE_ID + " integer primary key autoincrement, "
                + CUSTOMER_NAME + " text not null, "
                + CUSTOMER_ADDRESS + " text null, "
                + CUSTOMER_MOBILE_NO + " text null, "
                + CUSTOMER_EMAIL + " text null, "
                + INVOICE_NO + " text not null, "
                + DISCOUNT_TYPE + " text  null, "
                + DISCOUNT_VALUE + " real  null, "
                + TAX_GST_TYPE + " text  null, "
                + TAX_TYPE + " text  null, "
                + TAX_LABEL + " text  null, "
                + TAX_RATE + " real  null, "
                + SHIPPING_AMOUNT + " real  null, "
                + SHIPPING_DATE + " text  null, "
                + SHIPPING_COMPANY + " text  null, "
                + TRACKING_NO + " text  null, "
                + FOB + " text  null, "
                + CUSTOMER_REF_ID + " integer  null, "
                + INVOICE_FINAL_TOTAL + " real  null, "
                + CURRENCY_SYMBOL + " text  null, "
                + PAID_AMOUNT + " real  null, "
                + BALANCE_DUE + " real  null, "
                + PAYMENT_LIST + " text  null, "
                + INVOICE_PAID + " integer  null, "
                + INV_CUSTOMER_TAX_NO + " text  null, "
                + INV_CUSTOMER_COMPANY + " text  null, "
                + INVOICE_DATE_TIME + " text )";

        db.execSQL(CREATE_INVOICES_TABLE);

        String CREATE_INVOICE_ITEMS_TABLE = "create table " + TABLE_INVOICE_ITEMS
                + " (" + INVOICE_ITEM_ID + " integer primary key autoincrement, "
                + INVOICE_ITEM_NAME + " text not null, "
                + QUANTITY + " real not null, "
                + QUANTITY_UNIT + " text null, "
                + PRICE + " real, "
                + INVOICE_REF_ID + " integer,"
                + IS_ITEM_TAXABLE + " int null,"
                + ITEM_TAX_RATE + " real null ,"
                + ITEM_DISCOUNT_RATE + " real null,"
                + INVOICE_ITEM_CODE + " text null ,"
                + INVOICE_ITEM_BRAND + " text null ,"
                + INVOICE_ITEM_DESCRIPTION + " text null)";
        db.execSQL(CREATE_INVOICE_ITEMS_TABLE);

        // product_name and product_price are not null, so an insert lacking either one fails and
        // returns -1.
        String CREATE_PRODUCTS_TABLE = "create table " + TABLE_PRODUCTS
                + " (" + PRODUCT_ID + " integer primary key autoincrement, "
                + PRODUCT_NAME + " text not null, "
                + PRODUCT_PRICE + " real not null, "
                + PRODUCT_TAXABLE + " int null, "
                + QUANTITY_UNIT + " text null, "
                + PRODUCT_CODE + " text null, "
                + PRODUCT_DESCRIPTION     + " text null, "
                + PRODUCT_BRAND + " text null, "
                + MAX_DISCOUNT_ALLOWED     + " real null, "
                + PRODUCT_WISE_TAX_RATE + " real null) ";
        db.execSQL(CREATE_PRODUCTS_TABLE);


        // customer_name and customer_mobileno are not null; the other customer columns may be
        // empty.
        String CREATE_CUSTOMERS_TABLE = "create table " + TABLE_CUSTOMER
                + " (" + CUSTOMER_ID + " integer primary key autoincrement, "
                + CUSTOMER_NAME + " text not null, "
                + CUSTOMER_MOBILENO + " text not null, "
                + CUSTOMER_EMAIL + " text null, "
                + CUSTOMER_TAX_NO + " text null, "
                + CUSTOMER_COMPANY + " text null, "
                + CUSTOMER_ADDRESS + " text null) ";
        db.execSQL(CREATE_CUSTOMERS_TABLE);
    }

    /**
     * SQLiteOpenHelper calls this only when the file's stored version is below DATABASE_VERSION
     * and records the new version afterwards. Example: a file at version 4 enters at case 4, adds
     * invoice_paid, then falls through cases 5 and 6 and finishes at 7.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currVersion) {
        // Cases fall through so every step from the old version onwards is applied.
        switch (oldVersion) {
            // Files at version 1 or 2 lack the code, brand and description item columns, so both
            // item tables are rebuilt with the full column list instead of altered in place.
            case 1:
            case 2:
                db.execSQL("BEGIN TRANSACTION;");
                //create table Estimation Item
                db.execSQL("ALTER TABLE " + TABLE_ESTIMATION_ITEMS +
                        " RENAME TO  _" + TABLE_ESTIMATION_ITEMS + "_old");
                // Recreated with the same column list as onCreate, so rebuilt files and new files
                // end up with the same item layout.
                db.execSQL("create table " + TABLE_ESTIMATION_ITEMS
                        + " (" + ESTIMATION_ITEM_ID + " integer primary key autoincrement, "
                        + ESTIMATION_ITEM_NAME + " text not null, "
                        + QUANTITY + " real not null, "
                        + QUANTITY_UNIT + " text null, "
                        + PRICE + " real, "
                        + ESTIMATION_REF_ID + " integer,"
                        + IS_ITEM_TAXABLE + " int null,"
                        + ITEM_TAX_RATE + " real null ,"
                        + ITEM_DISCOUNT_RATE + " real null,"
                        + ESTIMATION_ITEM_CODE + " text null ,"
                        + ESTIMATION_ITEM_BRAND + " text null ,"
                        + ESTIMATION_ITEM_DESCRIPTION + " text null)");
                // Copies only the nine columns that existed before, keeping each _id so existing
                // item ids stay the same; the three new text columns are null on every copied row.
                db.execSQL("INSERT INTO " + TABLE_ESTIMATION_ITEMS
                        + " (" + ESTIMATION_ITEM_ID + ", "
                        + ESTIMATION_ITEM_NAME + ", "
                        + QUANTITY + ", "
                        + QUANTITY_UNIT + ","
                        + PRICE + ","
                        + ESTIMATION_REF_ID + ","
                        + IS_ITEM_TAXABLE + ","
                        + ITEM_TAX_RATE + ","
                        + ITEM_DISCOUNT_RATE + ")\n "
                        + " SELECT " + ESTIMATION_ITEM_ID + ", "
                        + ESTIMATION_ITEM_NAME + ", "
                        + QUANTITY + ", "
                        + QUANTITY_UNIT + ","
                        + PRICE + ","
                        + ESTIMATION_REF_ID + ","
                        + IS_ITEM_TAXABLE + ","
                        + ITEM_TAX_RATE + ","
                        + ITEM_DISCOUNT_RATE + "  FROM _" + TABLE_ESTIMATION_ITEMS + "_old;");
                // The old table is dropped only after the copy, because the INSERT ... SELECT
                // above reads from it.
                db.execSQL("DROP TABLE _" + TABLE_ESTIMATION_ITEMS + "_old;");

                //create table Invoice Item
                db.execSQL("ALTER TABLE " + TABLE_INVOICE_ITEMS +
                        " RENAME TO  _" + TABLE_INVOICE_ITEMS + "_old");
                // Same rename, create, copy and drop sequence for invoice items, again matching
                // onCreate's column list.
                db.execSQL("create table " + TABLE_INVOICE_ITEMS
                        + " (" + INVOICE_ITEM_ID + " integer primary key autoincrement, "
                        + INVOICE_ITEM_NAME + " text not null, "
                        + QUANTITY + " real not null, "
                        + QUANTITY_UNIT + " text null, "
                        + PRICE + " real, "
                        + INVOICE_REF_ID + " integer,"
                        + IS_ITEM_TAXABLE + " int null,"
                        + ITEM_TAX_RATE + " real null ,"
                        + ITEM_DISCOUNT_RATE + " real null,"
                        + INVOICE_ITEM_CODE + " text null ,"
                        + INVOICE_ITEM_BRAND + " text null ,"
                        + INVOICE_ITEM_DESCRIPTION + " text null)");
                db.execSQL("INSERT INTO " + TABLE_INVOICE_ITEMS
                        + " (" + INVOICE_ITEM_ID + ", "
                        + INVOICE_ITEM_NAME + ", "
                        + QUANTITY + ", "
                        + QUANTITY_UNIT + ","
                        + PRICE + ","
                        + INVOICE_REF_ID + ","
                        + IS_ITEM_TAXABLE + ","
                        + ITEM_TAX_RATE + ","
                        + ITEM_DISCOUNT_RATE + ")\n "
                        + " SELECT " + INVOICE_ITEM_ID + ", "
                        + INVOICE_ITEM_NAME + ", "
                        + QUANTITY + ", "
                        + QUANTITY_UNIT + ","
                        + PRICE + ","
                        + INVOICE_REF_ID + ","
                        + IS_ITEM_TAXABLE + ","
                        + ITEM_TAX_RATE + ","
                        + ITEM_DISCOUNT_RATE + "  FROM _" + TABLE_INVOICE_ITEMS + "_old;");
                db.execSQL("DROP TABLE _" + TABLE_INVOICE_ITEMS + "_old;");
                db.execSQL("COMMIT;");
                Log.d(TAG, "inside case 2");
            // Versions 1 to 3 reach this step. The three payment columns start as null on existing
            // invoices, so SUM in the customer queries skips those rows until an update writes
            // them.
            case 3:
                db.execSQL("BEGIN TRANSACTION;");
                db.execSQL("ALTER TABLE " + TABLE_INVOICES + " ADD COLUMN " + PAID_AMOUNT + " real DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_INVOICES + " ADD COLUMN " + BALANCE_DUE + " real DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_INVOICES + " ADD COLUMN " + PAYMENT_LIST + " text DEFAULT null");
                db.execSQL("COMMIT;");
                Log.d(TAG, "inside case 3");
            // Adds invoice_paid; invoices already in the file get null until updateInvoicePaid or
            // a new insert sets it.
            case 4:
                db.execSQL("ALTER TABLE " + TABLE_INVOICES + " ADD COLUMN " + INVOICE_PAID + " integer DEFAULT null");
                Log.d(TAG, "inside case 4");
            // Adds the columns onCreate already includes for products, customers and both headers.
            // The item columns are guarded below because adding a column that already exists makes
            // SQLite throw and stop the upgrade.
            case 5:
                db.execSQL("BEGIN TRANSACTION;");
                db.execSQL("ALTER TABLE " + TABLE_PRODUCTS + " ADD COLUMN " + PRODUCT_CODE + " text DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_PRODUCTS + " ADD COLUMN " + PRODUCT_DESCRIPTION + " text DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_PRODUCTS + " ADD COLUMN " + PRODUCT_BRAND + " text DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_PRODUCTS + " ADD COLUMN " + MAX_DISCOUNT_ALLOWED + " real DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_CUSTOMER + " ADD COLUMN " + CUSTOMER_TAX_NO + " text DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_CUSTOMER + " ADD COLUMN " + CUSTOMER_COMPANY + " text DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_INVOICES + " ADD COLUMN " + INV_CUSTOMER_TAX_NO + " text DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_INVOICES + " ADD COLUMN " + INV_CUSTOMER_COMPANY + " text DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_ESTIMATION + " ADD COLUMN " + EST_CUSTOMER_TAX_NO + " text DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_ESTIMATION + " ADD COLUMN " + ESTIMATION_TYPE + " text DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_ESTIMATION + " ADD COLUMN " + EST_CUSTOMER_COMPANY + " text DEFAULT null");
                // The version 1 and 2 rebuild above already made these item columns.
                if (oldVersion > 2) {
                    db.execSQL("ALTER TABLE " + TABLE_INVOICE_ITEMS + " ADD COLUMN " + INVOICE_ITEM_CODE + " text DEFAULT null");
                    db.execSQL("ALTER TABLE " + TABLE_INVOICE_ITEMS + " ADD COLUMN " + INVOICE_ITEM_DESCRIPTION + " text DEFAULT null");
                    db.execSQL("ALTER TABLE " + TABLE_INVOICE_ITEMS + " ADD COLUMN " + INVOICE_ITEM_BRAND + " text DEFAULT null");
                    db.execSQL("ALTER TABLE " + TABLE_ESTIMATION_ITEMS + " ADD COLUMN " + ESTIMATION_ITEM_CODE + " text DEFAULT null");
                    db.execSQL("ALTER TABLE " + TABLE_ESTIMATION_ITEMS + " ADD COLUMN " + ESTIMATION_ITEM_DESCRIPTION + " text DEFAULT null");
                    db.execSQL("ALTER TABLE " + TABLE_ESTIMATION_ITEMS + " ADD COLUMN " + ESTIMATION_ITEM_BRAND + " text DEFAULT null");
                }
                db.execSQL("COMMIT;");
                Log.d(TAG, "inside case 5");
            // tax_gst_type ends up last in upgraded tables but in the middle in onCreate, so code
            // reading these cursors must look columns up by name rather than position.
            case 6:
                db.execSQL("ALTER TABLE " + TABLE_ESTIMATION + " ADD COLUMN " + TAX_GST_TYPE + " text DEFAULT null");
                db.execSQL("ALTER TABLE " + TABLE_INVOICES + " ADD COLUMN " + TAX_GST_TYPE + " text DEFAULT null");
                Log.d(TAG, "inside case 6");
            // A file already at version 7 never reaches onUpgrade, so this case only ends the
            // switch.
            case 7:
                Log.d(TAG, "inside case 6");
        }
    }

    /**
     * Replaces the current database file with the file at dbPath and returns true; when dbPath
     * does not exist it returns false and the current file is left as it was. Failures while
     * opening or copying the files surface as IOException.
     */
    public boolean importDatabase(String dbPath) throws IOException {
        // Closes the helper's open database first, so no handle is reading or writing the file
        // while its bytes are replaced.
        close();
        File newDb = new File(dbPath);
        File oldDb = new File(DB_FILEPATH);
        if (newDb.exists()) {
            // Only the source is checked for existence; FileOutputStream creates the target or
            // truncates it before the copy writes into it.
            FileUtils.copyFile(new FileInputStream(newDb), new FileOutputStream(oldDb));
            // Opening once makes SQLiteOpenHelper read the copied file's version and run onUpgrade
            // when it is older, for example a backup at version 5 gets the case 5 and case 6
            // steps; the handle is then closed again.
            getWritableDatabase().close();

            return true;
        }
        Log.d(TAG, "Returning false as file not exist" + newDb.exists());
        return false;
    }


    public long insertValuesToInvoiceTable(String cusName,
                                           String cusAddress,
                                           String cusNo,
                                           String cusEmail,
                                           String invoiceNo,
                                           String invoiceDateTime,
                                           String currencySymbol,
                                           double finalTotal,
                                           int cusId,
                                           int invoicePaidInper,
                                           String invCustomerTaxNo,
                                           String invCustomerCompany,
                                           SQLiteDatabase database) {
        //ContentValues to insert

        ContentValues newFactValues = new ContentValues();
        // Creates an invoice header and returns its new _id, or -1 when the insert fails, for
        // example a null cusName or invoiceNo against a not null column. Discount, tax, shipping
        // and payment columns stay null here and are filled later by the separate update methods.
        newFactValues.put(CUSTOMER_NAME, cusName);
        newFactValues.put(CUSTOMER_ADDRESS, cusAddress);
        newFactValues.put(CUSTOMER_MOBILE_NO, cusNo);
        newFactValues.put(CUSTOMER_EMAIL, cusEmail);
        newFactValues.put(INVOICE_NO, invoiceNo);
        newFactValues.put(INVOICE_DATE_TIME, invoiceDateTime);
        newFactValues.put(CURRENCY_SYMBOL, currencySymbol);
        newFactValues.put(INVOICE_FINAL_TOTAL, finalTotal);
        newFactValues.put(CUSTOMER_REF_ID, cusId);
        newFactValues.put(INVOICE_PAID, invoicePaidInper);
        newFactValues.put(INV_CUSTOMER_TAX_NO, invCustomerTaxNo);
        newFactValues.put(INV_CUSTOMER_COMPANY, invCustomerCompany);
        // Insert the row.
        long rowID = database.insert(TABLE_INVOICES, null, newFactValues);
        newFactValues.clear();
        return rowID;

    }

    public long updateInvoiceRecord(int rowId,
                                    String cusName,
                                    String cusAddress,
                                    String cusNo,
                                    String cusEmail,
                                    String invoiceNo,
                                    String invoiceDateTime,
                                    String currencySymbol,
                                    double finalInvoiceTotal,
                                    double paidAmount,
                                    double balanceDue,
                                    int cusId,
                                    String invCusTaxNo,
                                    String invCusCompan,
                                    SQLiteDatabase database) {
        //ContentValues to update

        ContentValues newFactValues = new ContentValues();
        // Rewrites the header fields, total, paid amount and balance of invoice rowId and returns
        // the number of rows changed: 1 when the id exists, 0 when it does not. Discount, tax,
        // shipping, payment_list and invoice_paid are left as they were.
        newFactValues.put(CUSTOMER_NAME, cusName);
        newFactValues.put(CUSTOMER_ADDRESS, cusAddress);
        newFactValues.put(CUSTOMER_MOBILE_NO, cusNo);
        newFactValues.put(CUSTOMER_EMAIL, cusEmail);
        newFactValues.put(INVOICE_NO, invoiceNo);
        newFactValues.put(INVOICE_DATE_TIME, invoiceDateTime);
        newFactValues.put(CURRENCY_SYMBOL, currencySymbol);
        newFactValues.put(INVOICE_FINAL_TOTAL, finalInvoiceTotal);
        newFactValues.put(PAID_AMOUNT, paidAmount);
        newFactValues.put(BALANCE_DUE, balanceDue);
        newFactValues.put(CUSTOMER_REF_ID, cusId);
        newFactValues.put(INV_CUSTOMER_TAX_NO, invCusTaxNo);
        newFactValues.put(INV_CUSTOMER_COMPANY, invCusCompan);
        // The id is bound through the ? placeholder as text, for example rowId 15 becomes "15",
        // and SQLite converts it to match the integer _id.
        long rowUpdated = database.update(TABLE_INVOICES, newFactValues, INVOICE_ID + " = ?",
                new String[]{rowId + ""});
        return rowUpdated;

    }

    public long updateInvoicePaid(int invoiceId, int invoicePaid, SQLiteDatabase database) {

        ContentValues newFactValues = new ContentValues();
        // Changes only invoice_paid for one invoice and returns the changed row count.
        newFactValues.put(INVOICE_PAID, invoicePaid);
        long rowUpdated = database.update(TABLE_INVOICES, newFactValues, INVOICE_ID + " = ?",
                new String[]{invoiceId + ""});
        return rowUpdated;
    }

    public long updateInvoiceDiscountDetail(int invoiceId, String discountType, double discountValue, SQLiteDatabase database) {
        ContentValues newFactValues = new ContentValues();
        // Type and value are written in one update so they always change together; discountValue
        // is a primitive double, so this method cannot reset the column to null.
        newFactValues.put(DISCOUNT_TYPE, discountType);
        newFactValues.put(DISCOUNT_VALUE, discountValue);
        long rowUpdated = database.update(TABLE_INVOICES, newFactValues, INVOICE_ID + " = ?",
                new String[]{invoiceId + ""});
        return rowUpdated;
    }

    public long updateInvoiceTaxTypeDetail(int invoiceId, String taxGstType, SQLiteDatabase database) {
        ContentValues newFactValues = new ContentValues();
        // Writes only tax_gst_type, separate from the tax type, label and rate written by
        // updateInvoiceTaxDetail.
        newFactValues.put(TAX_GST_TYPE, taxGstType);
        long rowUpdated = database.update(TABLE_INVOICES, newFactValues, INVOICE_ID + " = ?",
                new String[]{invoiceId + ""});
        return rowUpdated;
    }

    public long updateInvoiceTaxDetail(int invoiceId, String taxType, String taxLabel, double taxRate,
                                       SQLiteDatabase database) {
        ContentValues newFactValues = new ContentValues();
        // Type, label and rate are written together in one update; taxRate cannot be null here
        // because it is a primitive.
        newFactValues.put(TAX_TYPE, taxType);
        newFactValues.put(TAX_LABEL, taxLabel);
        newFactValues.put(TAX_RATE, taxRate);
        long rowUpdated = database.update(TABLE_INVOICES, newFactValues, INVOICE_ID + " = ?",
                new String[]{invoiceId + ""});
        return rowUpdated;
    }

    public long updateInvoiceShippinigDetail(int invoiceId, double shippingAmount, String shippingDate, String shippingCompany, String trackingNo
            , String fob, SQLiteDatabase database) {
        ContentValues newFactValues = new ContentValues();
        // All five shipping fields are replaced at once; passing null for any String argument
        // clears that column.
        newFactValues.put(SHIPPING_AMOUNT, shippingAmount);
        newFactValues.put(SHIPPING_DATE, shippingDate);
        newFactValues.put(SHIPPING_COMPANY, shippingCompany);
        newFactValues.put(TRACKING_NO, trackingNo);
        newFactValues.put(FOB, fob);
        long rowUpdated = database.update(TABLE_INVOICES, newFactValues, INVOICE_ID + " = ?",
                new String[]{invoiceId + ""});
        return rowUpdated;
    }

    public void deleteInvoiceRecord(long rowID, SQLiteDatabase database) {
        // Removes only the header; item rows whose invoice_ref_id holds this id remain until
        // deleteInvoiceItemRecord removes them. The id is joined into the clause text, so rowID 12
        // gives _id=12.
        database.delete(TABLE_INVOICES, INVOICE_ID + '=' + rowID, null);
    }

    public Cursor getInvoiceCursor(SQLiteDatabase database) throws android.database.SQLException {

        // Returns every invoice, highest _id first, positioned on the first row; distinct has no
        // effect because each row has a unique _id. The caller closes the returned cursor.
        Cursor cursor = database.query(true, TABLE_INVOICES, null,
                null, null,
                null, null, INVOICE_ID + " DESC", null);
        if (cursor != null) {
            // On an empty table moveToFirst returns false and that result is ignored here, so
            // callers check getCount before reading a row.
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getUnPaidInvoiceCursor(String param, SQLiteDatabase database) throws android.database.SQLException {

        // Which invoices come back depends only on the param selection string, passed without
        // bound arguments; this query is identical to getPaidInvoiceCursor.
        Cursor cursor = database.query(true, TABLE_INVOICES, null,
                param, null,
                null, null, INVOICE_ID + " DESC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getPaidInvoiceCursor(String param, SQLiteDatabase database) throws android.database.SQLException {

        // Same query as getUnPaidInvoiceCursor; the caller's param alone separates paid from
        // unpaid invoices.
        Cursor cursor = database.query(true, TABLE_INVOICES, null,
                param, null,
                null, null, INVOICE_ID + " DESC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getInvoiceByIdCursor(String invoiceId, SQLiteDatabase database) throws android.database.SQLException {

        // invoiceId is used as the whole WHERE clause, so the caller passes a full condition
        // rather than a bare number; a null value returns every invoice.
        Cursor cursor = database.query(true, TABLE_INVOICES, null,
                invoiceId, null,
                null, null, INVOICE_ID + " DESC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public long insertValuesToInvoiceItemTable(String itemName,
                                               double quantity,
                                               String quantityUnit,
                                               double price,
                                               boolean isTaxable,
                                               double taxRate,
                                               double discountRate,
                                               String productCode,
                                               String description,
                                               int invoiceRefId,
                                               String productBrand,
                                               SQLiteDatabase database) {
        //ContentValues to insert

        ContentValues newFactValues = new ContentValues();
        // Adds one line item under invoiceRefId and returns its _id, or -1 when the insert fails,
        // for example a null itemName against the not null name column.
        newFactValues.put(INVOICE_ITEM_NAME, itemName);
        newFactValues.put(QUANTITY, quantity);
        newFactValues.put(QUANTITY_UNIT, quantityUnit);
        newFactValues.put(PRICE, price);

        // isTaxable goes in as a Boolean, which SQLite stores as 1 or 0 in the int column.
        newFactValues.put(IS_ITEM_TAXABLE, isTaxable);
        newFactValues.put(ITEM_TAX_RATE, taxRate);
        newFactValues.put(ITEM_DISCOUNT_RATE, discountRate);
        newFactValues.put(INVOICE_REF_ID, invoiceRefId);

        newFactValues.put(INVOICE_ITEM_CODE, productCode);
        newFactValues.put(INVOICE_ITEM_DESCRIPTION, description);
        newFactValues.put(INVOICE_ITEM_BRAND, productBrand);
        // Insert the row.
        long rowID = database.insert(TABLE_INVOICE_ITEMS, null, newFactValues);
        newFactValues.clear();
        return rowID;

    }


    public long updateInvoiceItemRecord(int rowId,
                                        String invoiceItemName,
                                        double quantity,
                                        String quantityUnit,
                                        double price,
                                        boolean isTaxable,
                                        double taxRate,
                                        double discountRate,
                                        String productCode,
                                        String description,
                                        int invoiceRefId,
                                        String productBrand, SQLiteDatabase database) {

        ContentValues newFactValues = new ContentValues();
        // Rewrites every column of item rowId, including invoice_ref_id, so the same call can move
        // an item to another invoice; returns the changed row count.
        newFactValues.put(INVOICE_ITEM_NAME, invoiceItemName);
        newFactValues.put(QUANTITY, quantity);
        newFactValues.put(QUANTITY_UNIT, quantityUnit);
        newFactValues.put(PRICE, price);

        newFactValues.put(IS_ITEM_TAXABLE, isTaxable);
        newFactValues.put(ITEM_TAX_RATE, taxRate);
        newFactValues.put(ITEM_DISCOUNT_RATE, discountRate);
        newFactValues.put(INVOICE_REF_ID, invoiceRefId);

        newFactValues.put(INVOICE_ITEM_CODE, productCode);
        newFactValues.put(INVOICE_ITEM_DESCRIPTION, description);
        newFactValues.put(INVOICE_ITEM_BRAND, productBrand);

        long rowUpdated = database.update(TABLE_INVOICE_ITEMS, newFactValues, INVOICE_ITEM_ID + " = ?",
                new String[]{rowId + ""});
        return rowUpdated;

    }

    public void deleteInvoiceItemRecord(String where, SQLiteDatabase database) {
        // where is passed straight to delete with no arguments; a null where removes every invoice
        // item, because SQLiteDatabase.delete treats null as no filter.
        database.delete(TABLE_INVOICE_ITEMS, where, null);
    }

    public Cursor getInvoiceItemCursor(String where, SQLiteDatabase database) throws android.database.SQLException {

        // Items come back in ascending _id order; with AUTOINCREMENT keys that is the order they
        // were inserted, so lines read back in the order they were added.
        Cursor cursor = database.query(true, TABLE_INVOICE_ITEMS, null,
                where, null,
                null, null, INVOICE_ITEM_ID + " ASC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public long insertValuesToEstimationTable(String cusName,
                                              String cusAddress,
                                              String cusNo,
                                              String cusEmail,
                                              String estimationNo,
                                              String estimationDateTime,
                                              String currencySymbol,
                                              int cusId,
                                              String estCusTaxNo,
                                              String estimationType,
                                              String estCusCompany,
                                              SQLiteDatabase database) {
        //ContentValues to insert

        ContentValues newFactValues = new ContentValues();
        // Creates an estimation header with its total fixed at 0.00 and returns the new _id or -1;
        // the real total comes later from updateEstimationRecord, and discount, tax and shipping
        // from their own update methods.
        newFactValues.put(CUSTOMER_NAME, cusName);
        newFactValues.put(CUSTOMER_ADDRESS, cusAddress);
        newFactValues.put(CUSTOMER_MOBILE_NO, cusNo);
        newFactValues.put(CUSTOMER_EMAIL, cusEmail);
        newFactValues.put(ESTIMATION_NO, estimationNo);
        newFactValues.put(ESTIMATION_DATE_TIME, estimationDateTime);
        newFactValues.put(CURRENCY_SYMBOL, currencySymbol);
        newFactValues.put(ESTIMATION_FINAL_TOTAL, 0.00);
        newFactValues.put(CUSTOMER_REF_ID, cusId);
        newFactValues.put(EST_CUSTOMER_TAX_NO, estCusTaxNo);
        newFactValues.put(ESTIMATION_TYPE, estimationType);
        newFactValues.put(EST_CUSTOMER_COMPANY, estCusCompany);
        // Insert the row.
        long rowID = database.insert(TABLE_ESTIMATION, null, newFactValues);
        newFactValues.clear();
        return rowID;
    }

    public long updateEstimationRecord(int rowId,
                                       String cusName,
                                       String cusAddress,
                                       String cusNo,
                                       String cusEmail,
                                       String estimationNo,
                                       String estimationDateTime,
                                       String currencySymbol,
                                       double finalEstimationTotal,
                                       String estCusTaxNo,
                                       String estimationType,
                                       String estCusCompany,
                                       SQLiteDatabase database) {
        //ContentValues to update

        ContentValues newFactValues = new ContentValues();
        // Rewrites the header fields and total of estimation rowId. Unlike updateInvoiceRecord it
        // never writes customer_ref_id, so the customer link set at insert stays.
        newFactValues.put(CUSTOMER_NAME, cusName);
        newFactValues.put(CUSTOMER_ADDRESS, cusAddress);
        newFactValues.put(CUSTOMER_MOBILE_NO, cusNo);
        newFactValues.put(CUSTOMER_EMAIL, cusEmail);
        newFactValues.put(ESTIMATION_NO, estimationNo);
        newFactValues.put(ESTIMATION_DATE_TIME, estimationDateTime);
        newFactValues.put(CURRENCY_SYMBOL, currencySymbol);
        newFactValues.put(ESTIMATION_FINAL_TOTAL, finalEstimationTotal);
        newFactValues.put(EST_CUSTOMER_TAX_NO, estCusTaxNo);
        newFactValues.put(ESTIMATION_TYPE, estimationType);
        newFactValues.put(EST_CUSTOMER_COMPANY, estCusCompany);
        long rowUpdated = database.update(TABLE_ESTIMATION, newFactValues, ESTIMATION_ID + " = ?",
                new String[]{rowId + ""});
        return rowUpdated;
    }

    public long updateEstimationDiscountDetail(int estimationId, String discountType, double discountValue, SQLiteDatabase database) {
        ContentValues newFactValues = new ContentValues();
        // Same two-column pattern as the invoice discount update, applied to the estimation row
        // keyed by estimationId.
        newFactValues.put(DISCOUNT_TYPE, discountType);
        newFactValues.put(DISCOUNT_VALUE, discountValue);
        long rowUpdated = database.update(TABLE_ESTIMATION, newFactValues, ESTIMATION_ID + " = ?",
                new String[]{estimationId + ""});
        return rowUpdated;
    }

    public long updateEstimationTaxTypeDetail(int estimationId, String taxGstType, SQLiteDatabase database) {
        ContentValues newFactValues = new ContentValues();
        // Writes only tax_gst_type; type, label and rate come from updateEstimationTaxDetail.
        newFactValues.put(TAX_GST_TYPE, taxGstType);
        long rowUpdated = database.update(TABLE_ESTIMATION, newFactValues, ESTIMATION_ID + " = ?",
                new String[]{estimationId + ""});
        return rowUpdated;
    }

    public long updateEstimationTaxDetail(int estimationId, String taxType,
                                          String taxLabel, double taxRate,
                                          SQLiteDatabase database) {
        ContentValues newFactValues = new ContentValues();
        // Returns 0 when estimationId matches no row, since update reports the count of changed
        // rows.
        newFactValues.put(TAX_TYPE, taxType);
        newFactValues.put(TAX_LABEL, taxLabel);
        newFactValues.put(TAX_RATE, taxRate);
        long rowUpdated = database.update(TABLE_ESTIMATION, newFactValues, ESTIMATION_ID + " = ?",
                new String[]{estimationId + ""});
        return rowUpdated;
    }

    public long updateEstimationShippinigDetail(int estimationId, double shippingAmount,
                                                String shippingDate, String shippingCompany,
                                                String trackingNo, String fob, SQLiteDatabase database) {
        ContentValues newFactValues = new ContentValues();
        // The five shipping fields are replaced together; a null String argument clears its
        // column.
        newFactValues.put(SHIPPING_AMOUNT, shippingAmount);
        newFactValues.put(SHIPPING_DATE, shippingDate);
        newFactValues.put(SHIPPING_COMPANY, shippingCompany);
        newFactValues.put(TRACKING_NO, trackingNo);
        newFactValues.put(FOB, fob);
        long rowUpdated = database.update(TABLE_ESTIMATION, newFactValues, ESTIMATION_ID + " = ?",
                new String[]{estimationId + ""});
        return rowUpdated;
    }

    public void deleteEstimationRecord(long rowID, SQLiteDatabase database) {
        // Deletes only the estimation header; its items stay until deleteEstimationItemRecord
        // removes them with a matching where clause.
        database.delete(TABLE_ESTIMATION, ESTIMATION_ID + '=' + rowID, null);
    }

    public Cursor getEstimationCursor(SQLiteDatabase database) throws android.database.SQLException {

        // All estimations, highest _id first, positioned on the first row; the caller closes the
        // cursor.
        Cursor cursor = database.query(true, TABLE_ESTIMATION, null,
                null, null,
                null, null, ESTIMATION_ID + " DESC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getEstimationReportCursor(SQLiteDatabase database, String filterStr) throws android.database.SQLException {

        // Report query: rows matching filterStr in ascending _id order, oldest first, where the
        // invoice list methods sort descending; a null filterStr selects every estimation.
        Cursor cursor = database.query(true, TABLE_ESTIMATION, null,
                filterStr, null,
                null, null, ESTIMATION_ID + " ASC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getInvoiceReportCursor(SQLiteDatabase database, String filterStr) throws android.database.SQLException {

        // Invoice counterpart of getEstimationReportCursor, with filterStr as the full WHERE
        // clause and rows ascending by _id.
        Cursor cursor = database.query(true, TABLE_INVOICES, null,
                filterStr, null,
                null, null, INVOICE_ID + " ASC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }


    public Cursor getEstimationByIdCursor(String estimationId, SQLiteDatabase database) throws android.database.SQLException {

        // estimationId is the whole selection clause, as in getInvoiceByIdCursor, so the caller
        // supplies a complete condition.
        Cursor cursor = database.query(true, TABLE_ESTIMATION, null,
                estimationId, null,
                null, null, ESTIMATION_ID + " DESC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public long insertValuesToEstimationItemTable(String itemName,
                                                  double quantity,
                                                  String quantityUnit,
                                                  double price,
                                                  boolean isTaxable,
                                                  double taxRate,
                                                  double discountRate,
                                                  String productCode,
                                                  String description,
                                                  String productBrand,
                                                  int estimationRefId, SQLiteDatabase database) {
        //ContentValues to insert

        ContentValues newFactValues = new ContentValues();
        // Here productBrand comes before estimationRefId, the reverse of
        // updateEstimationItemRecord, so arguments must follow each method's own order. Returns
        // the new _id or -1.
        newFactValues.put(ESTIMATION_ITEM_NAME, itemName);
        newFactValues.put(QUANTITY, quantity);
        newFactValues.put(QUANTITY_UNIT, quantityUnit);
        newFactValues.put(PRICE, price);

        newFactValues.put(IS_ITEM_TAXABLE, isTaxable);
        newFactValues.put(ITEM_TAX_RATE, taxRate);
        newFactValues.put(ITEM_DISCOUNT_RATE, discountRate);
        newFactValues.put(ESTIMATION_REF_ID, estimationRefId);

        newFactValues.put(ESTIMATION_ITEM_CODE, productCode);
        newFactValues.put(ESTIMATION_ITEM_DESCRIPTION, description);
        newFactValues.put(ESTIMATION_ITEM_BRAND, productBrand);
        // Insert the row.
        long rowID = database.insert(TABLE_ESTIMATION_ITEMS, null, newFactValues);
        newFactValues.clear();
        return rowID;
    }

    public long updateEstimationItemRecord(int rowId,
                                           String invoiceItemName,
                                           double quantity,
                                           String quantityUnit,
                                           double price,
                                           boolean isTaxable,
                                           double taxRate,
                                           double discountRate,
                                           String productCode,
                                           String description,
                                           int estimationRefId,
                                           String productBrand,
                                           SQLiteDatabase database) {


        ContentValues newFactValues = new ContentValues();
        // Rewrites every column of item rowId, including estimation_ref_id; the name argument
        // fills estimation_item_name. Returns the changed row count.
        newFactValues.put(ESTIMATION_ITEM_NAME, invoiceItemName);
        newFactValues.put(QUANTITY, quantity);
        newFactValues.put(QUANTITY_UNIT, quantityUnit);
        newFactValues.put(PRICE, price);


        newFactValues.put(IS_ITEM_TAXABLE, isTaxable);
        newFactValues.put(ITEM_TAX_RATE, taxRate);
        newFactValues.put(ITEM_DISCOUNT_RATE, discountRate);
        newFactValues.put(ESTIMATION_REF_ID, estimationRefId);

        newFactValues.put(ESTIMATION_ITEM_CODE, productCode);
        newFactValues.put(ESTIMATION_ITEM_DESCRIPTION, description);
        newFactValues.put(ESTIMATION_ITEM_BRAND, productBrand);
        long rowUpdated = database.update(TABLE_ESTIMATION_ITEMS, newFactValues, ESTIMATION_ITEM_ID + " = ?",
                new String[]{rowId + ""});
        return rowUpdated;

    }

    public void deleteEstimationItemRecord(String where, SQLiteDatabase database) {
        // where is passed unchanged to delete; null removes every estimation item in the table.
        database.delete(TABLE_ESTIMATION_ITEMS, where, null);
    }

    public Cursor getEstimationItemCursor(String where, SQLiteDatabase database) throws android.database.SQLException {
        // Ascending _id keeps items in insertion order; a null where returns the items of every
        // estimation.
        Cursor cursor = database.query(true, TABLE_ESTIMATION_ITEMS, null,
                where, null,
                null, null, ESTIMATION_ITEM_ID + " ASC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    //Product
    public long insertValuesToProductTable(String productName,
                                           Double price, boolean taxable, String qunit,
                                           Double taxRate, String productCode, String productDescription,
                                           String productBrand, double maxDiscountAllowed, SQLiteDatabase database) {
        //ContentValues to insert

        ContentValues newFactValues = new ContentValues();
        // price and taxRate are boxed Doubles: a null price becomes SQL NULL and fails the not
        // null price column, so insert returns -1, while a null taxRate is simply stored as null.
        newFactValues.put(PRODUCT_NAME, productName);
        newFactValues.put(PRODUCT_PRICE, price);
        // Stored explicitly as 1 or 0, matching what the item methods get from Boolean values.
        newFactValues.put(PRODUCT_TAXABLE, taxable ? 1 : 0);
        newFactValues.put(QUANTITY_UNIT, qunit);
        newFactValues.put(PRODUCT_WISE_TAX_RATE, taxRate);
        newFactValues.put(PRODUCT_CODE, productCode);
        newFactValues.put(PRODUCT_DESCRIPTION, productDescription);
        newFactValues.put(PRODUCT_BRAND, productBrand);
        newFactValues.put(MAX_DISCOUNT_ALLOWED, maxDiscountAllowed);
        // Insert the row.
        long rowID = database.insert(TABLE_PRODUCTS, null, newFactValues);
        newFactValues.clear();
        return rowID;

    }

    public long updateProductRecord(int rowId,
                                    String productname,
                                    Double productprice, boolean producttaxable, String productDeltaunit,
                                    Double productWisTaxRate, String productCode, String productDescription,
                                    String productBrand, double maxDiscountAllowed, SQLiteDatabase database) {
//ContentValues to update

        ContentValues newFactValues = new ContentValues();
        // Rewrites all product columns of rowId and returns the changed row count; line items
        // already saved keep their own copies of name, price and tax.
        newFactValues.put(PRODUCT_NAME, productname);
        newFactValues.put(PRODUCT_PRICE, productprice);
        newFactValues.put(PRODUCT_TAXABLE, producttaxable ? 1 : 0);
        newFactValues.put(QUANTITY_UNIT, productDeltaunit);
        newFactValues.put(PRODUCT_WISE_TAX_RATE, productWisTaxRate);
        newFactValues.put(PRODUCT_CODE, productCode);
        newFactValues.put(PRODUCT_DESCRIPTION, productDescription);
        newFactValues.put(PRODUCT_BRAND, productBrand);
        newFactValues.put(MAX_DISCOUNT_ALLOWED, maxDiscountAllowed);
        long rowUpdated = database.update(TABLE_PRODUCTS, newFactValues, PRODUCT_ID + " = ?",
                new String[]{rowId + ""});
        return rowUpdated;
    }

    public void deleteProductRecord(long rowID, SQLiteDatabase database) {
        // The id is joined into the clause, so rowID 7 gives _id=7; saved items are unaffected
        // because they hold copies, not product references.
        database.delete(TABLE_PRODUCTS, PRODUCT_ID + '=' + rowID, null);
    }

    public Cursor getProductCursor(SQLiteDatabase database) throws android.database.SQLException {
        // All products, highest _id first, positioned on the first row.
        Cursor cursor = database.query(true, TABLE_PRODUCTS, null,
                null, null,
                null, null, PRODUCT_ID + " DESC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    //Customer
    public long insertValuesToCustomerTable(String cusName,
                                            String cusMob,
                                            String cusEmail, String cusAdd,
                                            String customerTaxNo,
                                            String customerCompany, SQLiteDatabase database) {
        //ContentValues to insert

        ContentValues newFactValues = new ContentValues();
        // Inserts a customer and returns the new _id; a null name or mobile number hits a not null
        // column and insert returns -1.
        newFactValues.put(CUSTOMER_NAME, cusName);
        newFactValues.put(CUSTOMER_MOBILENO, cusMob);
        newFactValues.put(CUSTOMER_EMAIL, cusEmail);
        newFactValues.put(CUSTOMER_ADDRESS, cusAdd);
        newFactValues.put(CUSTOMER_TAX_NO, customerTaxNo);
        newFactValues.put(CUSTOMER_COMPANY, customerCompany);
        // Insert the row.
        long rowID = database.insert(TABLE_CUSTOMER, null, newFactValues);
        newFactValues.clear();
        return rowID;

    }

    public long updateCustomerRecord(int rowId,
                                     String customername,
                                     String customermobileno,
                                     String customeremail,
                                     String customeraddress,
                                     String customerTaxNo,
                                     String customerCompany,
                                     SQLiteDatabase database) {
//ContentValues to update
        ContentValues newFactValues = new ContentValues();
        // Updates only customer rowId; estimations and invoices keep the name, address and other
        // copies they were created with.
        newFactValues.put(CUSTOMER_NAME, customername);
        newFactValues.put(CUSTOMER_MOBILENO, customermobileno);
        newFactValues.put(CUSTOMER_EMAIL, customeremail);
        newFactValues.put(CUSTOMER_ADDRESS, customeraddress);
        newFactValues.put(CUSTOMER_TAX_NO, customerTaxNo);
        newFactValues.put(CUSTOMER_COMPANY, customerCompany);
        long rowUpdated = database.update(TABLE_CUSTOMER, newFactValues, CUSTOMER_ID + " = ?",
                new String[]{rowId + ""});
        return rowUpdated;

    }

    public void deleteCustomerRecord(long rowID, SQLiteDatabase database) {
        // Estimations and invoices whose customer_ref_id names this customer remain; those
        // invoices drop out of the customer queries, which join from the customer side.
        database.delete(TABLE_CUSTOMER, CUSTOMER_ID + '=' + rowID, null);
    }

    public Cursor getCustomerCursor(SQLiteDatabase database) throws android.database.SQLException {
        // Left-joins invoices to customers and groups by customer. COUNT ignores the NULL ids of
        // unmatched joins, so a customer without invoices gets totalInvoices 0 and a null
        // balanceDue. Example: balances 100 and 50 give totalInvoices 2 and balanceDue 150. The
        // currency symbol comes from one invoice in each group. Null balances sort after every
        // number in descending order.
        Cursor cursor = database.rawQuery("select " + TABLE_CUSTOMER + ".*, count(" + TABLE_INVOICES + "." + INVOICE_ID + ") as totalInvoices,sum(" + TABLE_INVOICES + "." + BALANCE_DUE + ") as balanceDue,"
                + TABLE_INVOICES + "." + CURRENCY_SYMBOL + " from \n" + TABLE_CUSTOMER + " \nleft join " + TABLE_INVOICES + " on "
                + TABLE_CUSTOMER + "." + CUSTOMER_ID + " = " + TABLE_INVOICES + "." + CUSTOMER_REF_ID
                + " group by " + TABLE_CUSTOMER + "." + CUSTOMER_ID + " ORDER BY  balanceDue DESC", null);


        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getCustomerByIdCursor(String customerId, SQLiteDatabase database) throws android.database.SQLException {

        Cursor cursor = database.query(true, TABLE_CUSTOMER, null,
                customerId, null,
                null, null, CUSTOMER_ID + " DESC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getCustomerDuePaymentCursor(SQLiteDatabase database) throws android.database.SQLException {
        // The WHERE filters joined invoice rows before grouping, so customers with no positive
        // balance are dropped and every sum covers only invoices still owing. Example: invoices of
        // 200 fully paid and 100 with 40 paid give one row with totalInvoices 1, final total 100,
        // paid 40 and balance 60.
        Cursor cursor = database.rawQuery("select " + TABLE_CUSTOMER + ".*, count(" + TABLE_INVOICES + "." + INVOICE_ID + ") as totalInvoices,"
                + "sum(" + TABLE_INVOICES + "." + INVOICE_FINAL_TOTAL + ") as " + INVOICE_FINAL_TOTAL + ","
                + "sum(" + TABLE_INVOICES + "." + PAID_AMOUNT + ") as " + PAID_AMOUNT + ","
                + "sum(" + TABLE_INVOICES + "." + BALANCE_DUE + ") as " + BALANCE_DUE + ","
                + TABLE_INVOICES + "." + CURRENCY_SYMBOL + " from \n" + TABLE_CUSTOMER + " \nleft join "
                + TABLE_INVOICES + " on "
                + TABLE_CUSTOMER + "." + CUSTOMER_ID + " = " + TABLE_INVOICES + "." + CUSTOMER_REF_ID
                + " where " + BALANCE_DUE + " >0 "
                + " group by " + TABLE_CUSTOMER + "." + CUSTOMER_ID + " ORDER BY  " + BALANCE_DUE + " DESC", null);


        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public long updateInvoicePayments(int rowId, double paidAmount, double balanceDue, JSONArray paymentDetailArr,
                                      SQLiteDatabase database) {
        ContentValues updateValues = new ContentValues();
        // Stores the array's JSON text and the two amounts in one update; paymentDetailArr must be
        // non-null because toString is called on it. Returns the changed row count.
        updateValues.put(PAYMENT_LIST, paymentDetailArr.toString());
        updateValues.put(PAID_AMOUNT, paidAmount);
        updateValues.put(BALANCE_DUE, balanceDue);
        long rowUpdated = database.update(TABLE_INVOICES, updateValues, INVOICE_ID + " = ?", new String[]{rowId + ""});
        return rowUpdated;
    }
}
