/*
 * Stores and loads invoices, estimations, their line items, products, customers and invoice
 * payment lists, turning domain objects into rows and rows back into objects. Each public data
 * method calls open() to get a writable database, does its work through the helper or a raw query
 * on the shared db field, and calls close() before it returns, so no connection stays open between
 * calls. Writes unpack a domain object into the helper's long parameter lists. Reads walk a cursor
 * the helper returns and copy named columns into new objects, and the detail and report loaders
 * call the item loaders to fill nested item lists.
 */
package com.melberio.estimationpro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melberio.estimationpro.domain.Customer;
import com.melberio.estimationpro.domain.Discount;
import com.melberio.estimationpro.domain.Estimation;
import com.melberio.estimationpro.domain.EstimationItem;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.domain.InvoiceItem;
import com.melberio.estimationpro.domain.Product;
import com.melberio.estimationpro.domain.ShippingInfo;
import com.melberio.estimationpro.domain.TaxDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds one SQLiteDatabase reference at a time in db. Each open() replaces it, and close() closes
 * whichever reference was opened last, so open() and close() must be paired around every unit of
 * work.
 */
public class DBAdapter {
    private final Context context;
    /**
     * Set by open() and used by the raw MAX queries, and passed to every helper call. It is null
     * until the first open(), so close() depends on open() having run before it.
     */
    private SQLiteDatabase db;
    /**
     * Supplies the writable database and runs the table-specific SQL. close() closes it right
     * after db.
     */
    private final DatabaseHelper  dBHelper;


    /**
     * Only builds the helper. No database is opened until a method calls open().
     */
    public DBAdapter(Context context)
    {
        this.context=context;
        dBHelper = new DatabaseHelper(context);
    }
    /**
     * Opens the writable database and closes it again at once inside try/finally, so whatever the
     * helper does on getWritableDatabase runs now and no connection is left open afterwards.
     */
    public void openDatabase(){
        try {
            open();
        }
        finally {
            this.close();
        }
    }
    /**
     * Passes the given string to the helper unchanged. The boolean is the helper's result, and an
     * IOException from it propagates to the caller.
     */
    public boolean importDB(String databaseToImport) throws IOException
    {
        return dBHelper.importDatabase(databaseToImport);
    }
    /**
     * Returns this so a call can be chained. A SQLException from getWritableDatabase propagates to
     * the caller.
     */
    public DBAdapter open() throws SQLException{
        db = dBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Dereferences db, so it needs a prior open(). The database handle is closed first and then
     * the helper.
     */
    public void close(){
        db.close();
        dBHelper.close();
    }

    /**
     * Reads the highest row id in tblInvoices. The aggregate query yields one row, so the do-while
     * runs once and invNo takes its value. invNo keeps its starting 0 only if moveToFirst finds no
     * row. The cursor is closed before the database.
     */
    public int getMaxInvoiceNo() {
        int invNo = 0;
        open();
        String query = "SELECT MAX(_id) AS max_id FROM tblInvoices";
        final Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()) {
            do {
                invNo = cursor.getInt(0);
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        close();
        return invNo;

    }

    /**
     * Inserts the invoice header, then writes its tax calculation method, label and rate against
     * the new row id as a second step. The code treats a returned -1 as a failed insert: the tax
     * write is skipped and -1 goes back to the caller.
     */
    public long insertIntoTblInvoice(Invoice invoice) {
        long lastInsertedRowId = -1;
        open();
        lastInsertedRowId = dBHelper.insertValuesToInvoiceTable(invoice.getCustomerName(),invoice.getCustomerAddress(),invoice.getCustomerMobile(),invoice.getCustomerEmail(),invoice.getInvoiceNo(),
                invoice.getDateCreated(),invoice.getCurrencySymbol(),invoice.getFinalTotal(),invoice.getCustomerId(),invoice.getInvoicePaid(),invoice.getCustomerTaxNo(),invoice.getCustomerCompany(),db);
        if(lastInsertedRowId != -1){
            // The long row id is narrowed to int for the helper. getTaxDetail() must return a
            // non-null object here, because its three getters are called directly.
            dBHelper.updateInvoiceTaxDetail((int)lastInsertedRowId,invoice.getTaxDetail().getTaxCalculationMethod(),invoice.getTaxDetail().getTaxLabel(),invoice.getTaxDetail().getTaxRate(),db);
        }
        close();
        return lastInsertedRowId;
    }


    /**
     * Rewrites the header of the invoice identified by getInvoiceId(). Unlike the insert, it sends
     * the full customer name, the paid amount and the calculated balance due. Tax, discount and
     * shipping are left to their own update methods.
     */
    public long updateInvoice(Invoice invoice) {
        long updateVal = -1;
        open();
        updateVal = dBHelper.updateInvoiceRecord(invoice.getInvoiceId(),invoice.getCustomerFullName(),invoice.getCustomerAddress(),invoice.getCustomerMobile(),invoice.getCustomerEmail(),
                invoice.getInvoiceNo(),
                invoice.getDateCreated(),invoice.getCurrencySymbol(),invoice.getFinalTotal(),invoice.getPaid(),invoice.getCalculatedBalanceDue(),invoice.getCustomerId(),invoice.getCustomerTaxNo(),invoice.getCustomerCompany(),db);
        close();
        return updateVal;
    }

    /**
     * The paid amount goes to the helper as an int. Despite the local's name, the return value is
     * whatever the helper's update reports.
     */
    public long updateInvoicePaidDetail(int invoiceId, int paidAmount){
        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.updateInvoicePaid(invoiceId,paidAmount,db);
        close();
        return lastInsertedId;
    }

    /**
     * Copies the discount type and value of the given Discount onto one invoice row. The Discount
     * must be non-null. getInvoiceById reads both back together through updateDiscount.
     */
    public long updateInvoiceDiscountDetail(int invoiceId,Discount discount){
        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.updateInvoiceDiscountDetail(invoiceId,discount.getDiscountType(),discount.getDiscountValue(),db);
        close();
        return lastInsertedId;
    }

    /**
     * Stores the caller's string unchanged. The detail and report loaders read it back from
     * tax_gst_type into setTaxType.
     */
    public long updateInvoiceTaxType(int invoiceId, String isPerItemTaxApplicable){
        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.updateInvoiceTaxTypeDetail(invoiceId,isPerItemTaxApplicable,db);
        close();
        return lastInsertedId;
    }

    /**
     * Same helper write that insertIntoTblInvoice makes after a successful insert, offered here
     * for changing the tax settings of an existing invoice.
     */
    public long updateInvoiceTaxDetail(int invoiceId,TaxDetail taxDetail){
        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.updateInvoiceTaxDetail(invoiceId,taxDetail.getTaxCalculationMethod(),taxDetail.getTaxLabel(),taxDetail.getTaxRate(),db);
        close();
        return lastInsertedId;
    }

    /**
     * Spreads ShippingInfo over five helper arguments: amount, date, shipping-via value, tracking
     * number and FOB. The loaders read the via value back from the shipping_company column into
     * the third ShippingInfo constructor argument.
     */
    public long updateInvoiceShippingDetail(int invoiceId, ShippingInfo shippingInfo){
        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.updateInvoiceShippinigDetail(invoiceId,shippingInfo.getShippingAmount(),shippingInfo.getShippingDate(),shippingInfo.getShippingVia(),shippingInfo.getTrackingNo(),shippingInfo.getFOB(),db);
        close();
        return lastInsertedId;
    }

    /**
     * Hands the row removal to the helper by id. This class also offers
     * deleteInvoiceItemsByInvoiceId for the item rows linked to an invoice.
     */
    public void deleteInvoice(long invoiceId) {
        open();
        dBHelper.deleteInvoiceRecord(invoiceId,db);
        close();
    }



    /**
     * Builds one lightweight Invoice per row, holding header, customer and amount fields only,
     * with no items, shipping, discount or tax detail. The loop never calls moveToFirst, so it
     * relies on the helper returning a cursor already on its first row. An empty result makes
     * isAfterLast true at once and gives an empty list.
     */
    public ArrayList<Invoice> getAllInvoices() {
        Cursor cursor = null;
        try {
            open();
            ArrayList<Invoice> retList = new ArrayList<>();
            cursor = dBHelper.getInvoiceCursor(db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    final Invoice invoice = new Invoice();
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is not
                    // in the cursor, so every name read in this loop must be in the helper's
                    // select list.
                    invoice.setInvoiceId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    invoice.setCustomerName(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
                    invoice.setCustomerAddress(cursor.getString(cursor.getColumnIndexOrThrow("customer_address")));
                    invoice.setInvoiceNo(cursor.getString(cursor.getColumnIndexOrThrow("invoice_no")));
                    invoice.setDateCreated(cursor.getString(cursor.getColumnIndexOrThrow("invoice_date")));
                    invoice.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
                    invoice.setCustomerMobile(cursor.getString(cursor.getColumnIndexOrThrow("customer_mobile_no")));
                    invoice.setCustomerEmail(getStringFromCursor(cursor, "customer_email"));
                    invoice.setCustomerTaxNo(getStringFromCursor(cursor, "inv_customer_tax_no"));
                    invoice.setCustomerCompany(getStringFromCursor(cursor, "inv_customer_company"));
                    // Paid, balance due and final total are taken as stored doubles. Nothing here
                    // recomputes the balance from the other two.
                    invoice.setPaid(getDoubleFromCursor(cursor, "paidAmount"));
                    invoice.setBalanceDue(getDoubleFromCursor(cursor, "balanceDue"));
                    invoice.setCustomerId(getIntFromCursor(cursor, "customer_ref_id"));
                    invoice.setFinalTotal(getDoubleFromCursor(cursor, "invoice_final_total"));
                    retList.add(invoice);
                    cursor.moveToNext();
                }
            }
            return retList;
        }
        finally {
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    /**
     * Same row-to-Invoice mapping as getAllInvoices, with the filter passed to the helper as a raw
     * where clause.
     */
    public ArrayList<Invoice> getUnPaidInvoices(){
        Cursor cursor = null;
        try {
            open();
            final ArrayList<Invoice> retList = new ArrayList<>();
            // The IS NULL branch is needed because in SQL a NULL invoice_paid makes
            // invoice_paid!=1 evaluate to NULL, which is not true. Without it, invoices whose flag
            // was never written would be left out. A value of 0 or 2 matches the first test, so
            // anything other than exactly 1 counts as unpaid.
            cursor = dBHelper.getUnPaidInvoiceCursor("invoice_paid!=1 OR invoice_paid IS NULL", db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    final Invoice invoice = new Invoice();
                    invoice.setInvoiceId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    invoice.setCustomerName(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
                    invoice.setCustomerAddress(cursor.getString(cursor.getColumnIndexOrThrow("customer_address")));
                    invoice.setInvoiceNo(cursor.getString(cursor.getColumnIndexOrThrow("invoice_no")));
                    invoice.setDateCreated(cursor.getString(cursor.getColumnIndexOrThrow("invoice_date")));
                    invoice.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
                    invoice.setCustomerMobile(cursor.getString(cursor.getColumnIndexOrThrow("customer_mobile_no")));
                    invoice.setCustomerEmail(getStringFromCursor(cursor, "customer_email"));
                    invoice.setCustomerTaxNo(getStringFromCursor(cursor, "inv_customer_tax_no"));
                    invoice.setCustomerCompany(getStringFromCursor(cursor, "inv_customer_company"));
                    invoice.setPaid(getDoubleFromCursor(cursor, "paidAmount"));
                    invoice.setBalanceDue(getDoubleFromCursor(cursor, "balanceDue"));
                    invoice.setCustomerId(getIntFromCursor(cursor, "customer_ref_id"));
                    invoice.setFinalTotal(getDoubleFromCursor(cursor, "invoice_final_total"));
                    retList.add(invoice);
                    cursor.moveToNext();
                }
            }
            return retList;
        }
        finally {
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }

    }

    /**
     * Returns only rows whose invoice_paid is exactly 1. Its clause is the complement of the one
     * in getUnPaidInvoices, so rows with NULL land in the unpaid list and not here.
     */
    public ArrayList<Invoice> getPaidInvoices(){
        Cursor cursor = null;
        try {
            open();
            final ArrayList<Invoice> retList = new ArrayList<>();
            cursor = dBHelper.getPaidInvoiceCursor("invoice_paid=1", db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    final Invoice invoice = new Invoice();
                    invoice.setInvoiceId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    invoice.setCustomerName(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
                    invoice.setCustomerAddress(cursor.getString(cursor.getColumnIndexOrThrow("customer_address")));
                    invoice.setInvoiceNo(cursor.getString(cursor.getColumnIndexOrThrow("invoice_no")));
                    invoice.setDateCreated(cursor.getString(cursor.getColumnIndexOrThrow("invoice_date")));
                    invoice.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
                    invoice.setCustomerMobile(cursor.getString(cursor.getColumnIndexOrThrow("customer_mobile_no")));
                    invoice.setCustomerEmail(getStringFromCursor(cursor, "customer_email"));
                    invoice.setCustomerTaxNo(getStringFromCursor(cursor, "inv_customer_tax_no"));
                    invoice.setCustomerCompany(getStringFromCursor(cursor, "inv_customer_company"));
                    invoice.setPaid(getDoubleFromCursor(cursor, "paidAmount"));
                    invoice.setBalanceDue(getDoubleFromCursor(cursor, "balanceDue"));
                    invoice.setCustomerId(getIntFromCursor(cursor, "customer_ref_id"));
                    invoice.setFinalTotal(getDoubleFromCursor(cursor, "invoice_final_total"));
                    retList.add(invoice);
                    cursor.moveToNext();
                }
            }
            return retList;
        }
        finally {
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }




    /**
     * Loads the full invoice: header, customer, amounts, shipping, discount, both tax settings and
     * its items. When no row matches, a fresh default Invoice is returned rather than null, so
     * callers can't detect a missing id with a null check. If several rows matched, the last row's
     * values would remain.
     */
    public Invoice getInvoiceById(int invoiceId){
        Cursor cursor = null;
        try {
            open();
            final Invoice invoice = new Invoice();
            // invoiceId is an int, so the concatenated clause holds only digits and at most a
            // leading minus sign.
            cursor = dBHelper.getInvoiceByIdCursor("_id=" + invoiceId, db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    invoice.setInvoiceId(getIntFromCursor(cursor,"_id"));
                    invoice.setCustomerName(getStringFromCursor(cursor,"customer_name"));
                    invoice.setCustomerAddress(getStringFromCursor(cursor,"customer_address"));
                    invoice.setInvoiceNo(getStringFromCursor(cursor,"invoice_no"));
                    invoice.setDateCreated(getStringFromCursor(cursor,"invoice_date"));
                    invoice.setCustomerMobile(getStringFromCursor(cursor,"customer_mobile_no"));
                    invoice.setCustomerEmail(getStringFromCursor(cursor,"customer_email"));
                    invoice.setCustomerTaxNo(getStringFromCursor(cursor,"inv_customer_tax_no"));
                    invoice.setCustomerCompany(getStringFromCursor(cursor,"inv_customer_company"));
                    invoice.setCustomerId(getIntFromCursor(cursor,"customer_ref_id"));
                    invoice.setPaid(getDoubleFromCursor(cursor,"paidAmount"));
                    invoice.setBalanceDue(getDoubleFromCursor(cursor,"balanceDue"));
                    invoice.setFinalTotal(getDoubleFromCursor(cursor,"invoice_final_total"));
                    // The five shipping columns are passed positionally to ShippingInfo in the
                    // same order that updateInvoiceShippingDetail writes them.
                    invoice.setShippingInfo(new ShippingInfo(getDoubleFromCursor(cursor,"shipping_amount"),
                            getStringFromCursor(cursor,"shipping_date"),
                            getStringFromCursor(cursor,"shipping_company"),
                            getStringFromCursor(cursor,"tracking_no"),
                            getStringFromCursor(cursor,"fob")));
                    // Discount type and value go to updateDiscount together rather than through
                    // separate setters, so the Invoice gets both at once.
                    invoice.updateDiscount(getStringFromCursor(cursor,"discount_type"),
                            getDoubleFromCursor(cursor,"discount_value"));
                    // tax_gst_type holds the per-item tax flag written by updateInvoiceTaxType.
                    // tax_type holds the calculation method written by updateInvoiceTaxDetail, and
                    // setTaxDetail receives it with the label and rate.
                    invoice.setTaxType(getStringFromCursor(cursor,"tax_gst_type"));
                    invoice.setTaxDetail(getStringFromCursor(cursor,"tax_type"),getStringFromCursor(cursor,"tax_label"), getDoubleFromCursor(cursor,"tax_rate"));
                    invoice.setInvoiceItems(getAllInvoiceItems(invoice.getInvoiceId()));
                    invoice.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol"))); cursor.moveToNext();
                }
            }
            return invoice;
        }

        finally
        {
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }



    /**
     * Inserts one line item linked to the given invoice row id. The item's full name is what gets
     * stored, and the taxable flag goes to the helper as a boolean. Returns the helper's row id.
     */
    public long insertIntoTblInvoiceItem(InvoiceItem invoiceItem, int invoice_detail_ref_id) {

        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.insertValuesToInvoiceItemTable(invoiceItem.getItemFullName(),invoiceItem.getQuantity(),invoiceItem.getQuantityUnit(),invoiceItem.getPrice(),invoiceItem.isTaxable(),
                invoiceItem.getTaxRate(),invoiceItem.getDiscountRate(),invoiceItem.getItemCode(),invoiceItem.getItemDescription(),invoice_detail_ref_id,invoiceItem.getItemBrand(),db);

        close();
        return lastInsertedId;
    }

    /**
     * Returns the items of one invoice in the order the helper's cursor yields them. An invoice
     * with no items gives an empty list, never null.
     */
    public ArrayList<InvoiceItem> getAllInvoiceItems(int invoice_detail_ref_id) {
        Cursor cursor = null;
        try {
            open();
            final ArrayList<InvoiceItem> retList = new ArrayList<>();
            // invoice_ref_id links an item row to its invoice's _id. The id is an int, so the
            // clause text stays numeric.
            cursor = dBHelper.getInvoiceItemCursor("invoice_ref_id=" + invoice_detail_ref_id, db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    InvoiceItem item=  new InvoiceItem();
                    item.setItemId(getIntFromCursor(cursor,"_id"));
                    item.setItemName(getStringFromCursor(cursor,"invoice_item_name"));
                    item.setQuantity(getDoubleFromCursor(cursor,"quantity"));
                    item.setQuantityUnit(getStringFromCursor(cursor,"quantity_unit"));
                    item.setPrice(getDoubleFromCursor(cursor,"price"));
                    item.setTaxRate(getDoubleFromCursor(cursor,"item_tax_rate"));
                    // is_item_taxable is stored as an integer. Exactly 1 reads as taxable, and 0
                    // or any other value reads as not taxable.
                    item.setTaxable((cursor.getInt(cursor.getColumnIndexOrThrow("is_item_taxable")) == 1));
                    item.setDiscountRate(getDoubleFromCursor(cursor,"item_discount_rate"));
                    item.setItemCode(getStringFromCursor(cursor,"invoice_item_code"));
                    item.setItemDescription(getStringFromCursor(cursor,"invoice_item_description"));
                    item.setItemBrand(getStringFromCursor(cursor,"invoice_item_brand"));
                    retList.add(item);
                    cursor.moveToNext();
                }
            }
            return retList;
        }
        finally{
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }

    }

    /**
     * Reads a single item by its own row id through the same helper cursor as getAllInvoiceItems,
     * with a different where clause. A missing id yields an empty InvoiceItem, not null.
     */
    public InvoiceItem getInvoiceItemById(int invoiceItemId){
        Cursor cursor = null;
        try {
            open();
            final InvoiceItem invoiceItem = new InvoiceItem();
            cursor = dBHelper.getInvoiceItemCursor("_id=" + invoiceItemId, db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    invoiceItem.setItemId(getIntFromCursor(cursor, "_id"));
                    invoiceItem.setItemName(getStringFromCursor(cursor, "invoice_item_name"));
                    invoiceItem.setQuantity(getDoubleFromCursor(cursor, "quantity"));
                    invoiceItem.setQuantityUnit(getStringFromCursor(cursor, "quantity_unit"));
                    invoiceItem.setPrice(getDoubleFromCursor(cursor, "price"));
                    invoiceItem.setTaxRate(getDoubleFromCursor(cursor, "item_tax_rate"));
                    invoiceItem.setTaxable(cursor.getInt(cursor.getColumnIndexOrThrow("is_item_taxable")) == 1);
                    invoiceItem.setDiscountRate(getDoubleFromCursor(cursor, "item_discount_rate"));
                    invoiceItem.setItemCode(getStringFromCursor(cursor, "invoice_item_code"));
                    invoiceItem.setItemDescription(getStringFromCursor(cursor, "invoice_item_description"));
                    invoiceItem.setItemBrand(getStringFromCursor(cursor, "invoice_item_brand"));
                    cursor.moveToNext();
                }
            }
            return invoiceItem;
        }
        finally{
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    /**
     * Rewrites the item identified by getItemId() and points it at the invoice id passed in, so
     * this call can also move an item to another invoice.
     */
    public long updateInvoiceItem(InvoiceItem invoiceItem, int invoice_detail_ref_id) {
        long modifiedVal = -1;
        open();
        modifiedVal = dBHelper.updateInvoiceItemRecord(invoiceItem.getItemId(),invoiceItem.getItemFullName(),invoiceItem.getQuantity(),invoiceItem.getQuantityUnit(),invoiceItem.getPrice(),invoiceItem.isTaxable(),invoiceItem.getTaxRate(),
                invoiceItem.getDiscountRate(),invoiceItem.getItemCode(),invoiceItem.getItemDescription(),invoice_detail_ref_id,invoiceItem.getItemBrand(),db);
        close();
        return modifiedVal;
    }

    /**
     * Removes one item row selected by its _id.
     */
    public void   deleteInvoiceItem(long invoiceItemId) {
        open();
        dBHelper.deleteInvoiceItemRecord("_id=" + invoiceItemId,db);
        close();
    }

    /**
     * Removes every item row whose invoice_ref_id equals the given invoice id.
     */
    public void deleteInvoiceItemsByInvoiceId(long invoiceId){
        open();
        dBHelper.deleteInvoiceItemRecord("invoice_ref_id=" + invoiceId,db);
        close();
    }


    /**
     * Estimation counterpart of getMaxInvoiceNo. It reads the highest _id of tblEstimations and
     * keeps 0 only when moveToFirst finds no row.
     */
    public int getMaxEstimationNo() {
        int estNo = 0;
        open();
        String query = "SELECT MAX(_id) AS max_id FROM tblEstimations";
        final Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()) {
            do {
                estNo = cursor.getInt(0);
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        close();
        return estNo;
    }

    /**
     * Unlike insertIntoTblInvoice, it stores no final total or paid flag on insert but adds the
     * estimation type. The final total reaches the row only through updateEstimation. The tax
     * detail follows as a second write only when the returned row id is not -1, and getTaxDetail()
     * must be non-null.
     */
    public long insertIntoTblEstimation(Estimation estimation) {
        long lastInsertedRowId = -1;
        open();
        lastInsertedRowId = dBHelper.insertValuesToEstimationTable(estimation.getCustomerName(),estimation.getCustomerAddress(),estimation.getCustomerMobile(),estimation.getCustomerEmail(),estimation.getEstimationNo(),
                estimation.getDateCreated(),estimation.getCurrencySymbol(),estimation.getCustomerId(),estimation.getCustomerTaxNo(),estimation.getEstimationType(),estimation.getCustomerCompany(),db);
        if(lastInsertedRowId != -1){
            dBHelper.updateEstimationTaxDetail((int)lastInsertedRowId,estimation.getTaxDetail().getTaxCalculationMethod(),estimation.getTaxDetail().getTaxLabel(),estimation.getTaxDetail().getTaxRate(),db);
        }
        close();
        return lastInsertedRowId;
    }

    /**
     * Sends the final total and estimation type with the header fields. Like updateInvoice, it
     * uses the full customer name where the insert uses the plain name.
     */
    public long updateEstimation(Estimation estimation) {
        long updateVal = -1;
        open();
        updateVal = dBHelper.updateEstimationRecord(estimation.getEstimationId(),estimation.getCustomerFullName(),estimation.getCustomerAddress(),estimation.getCustomerMobile(),estimation.getCustomerEmail(),
                estimation.getEstimationNo(),estimation.getDateCreated(),estimation.getCurrencySymbol(),estimation.getFinalTotal(),estimation.getCustomerTaxNo(),estimation.getEstimationType(),estimation.getCustomerCompany(),db);
        close();
        return updateVal;
    }


    /**
     * Writes the discount type and value onto one estimation row. getEstimationById reads them
     * back together through updateDiscount.
     */
    public long updateEstimationDiscountDetail(int estimationId,Discount discount){
        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.updateEstimationDiscountDetail(estimationId,discount.getDiscountType(),discount.getDiscountValue(),db);
        close();
        return lastInsertedId;
    }

    /**
     * Stores the per-item tax flag string unchanged in the estimation row. It is read back from
     * tax_gst_type.
     */
    public long updateEstimationTaxType(int estimationId, String isPerItemTaxApplicable){
        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.updateEstimationTaxTypeDetail(estimationId,isPerItemTaxApplicable,db);
        close();
        return lastInsertedId;
    }

    /**
     * Same helper write that insertIntoTblEstimation makes after a successful insert, for changing
     * an existing estimation's tax method, label and rate.
     */
    public long updateEstimationTaxDetail(int estimationId,TaxDetail taxDetail){
        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.updateEstimationTaxDetail(estimationId,taxDetail.getTaxCalculationMethod(),taxDetail.getTaxLabel(),taxDetail.getTaxRate(),db);
        close();
        return lastInsertedId;
    }

    /**
     * Maps ShippingInfo to the same five arguments as the invoice version: amount, date, via,
     * tracking number and FOB.
     */
    public long updateEstimationShippingDetail(int estimationId, ShippingInfo shippingInfo){
        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.updateEstimationShippinigDetail(estimationId,shippingInfo.getShippingAmount(),shippingInfo.getShippingDate(),shippingInfo.getShippingVia(),shippingInfo.getTrackingNo(),shippingInfo.getFOB(),db);
        close();
        return lastInsertedId;
    }

    /**
     * Hands the estimation row removal to the helper. Items have their own delete in
     * deleteEstimationItemsByEstimationId.
     */
    public void deleteEstimation(long estimationId) {
        open();
        dBHelper.deleteEstimationRecord(estimationId,db);
        close();
    }


    /**
     * List view of estimations with header, customer, final total and type. It carries no items,
     * shipping, discount or tax. Like the invoice lists, it relies on the helper's cursor already
     * being on its first row, and an empty table gives an empty list.
     */
    public ArrayList<Estimation> getAllEstimations() {
        Cursor cursor = null;
        try {
            open();
            ArrayList<Estimation> retList = new ArrayList<>();
            cursor = dBHelper.getEstimationCursor(db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    final Estimation estimation = new Estimation();
                    estimation.setEstimationId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    estimation.setCustomerName(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
                    estimation.setCustomerAddress(cursor.getString(cursor.getColumnIndexOrThrow("customer_address")));
                    estimation.setEstimationNo(cursor.getString(cursor.getColumnIndexOrThrow("estimation_no")));
                    estimation.setDateCreated(cursor.getString(cursor.getColumnIndexOrThrow("estimation_date")));
                    estimation.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
                    estimation.setCustomerMobile(cursor.getString(cursor.getColumnIndexOrThrow("customer_mobile_no")));
                    estimation.setCustomerEmail(getStringFromCursor(cursor, "customer_email"));
                    // Estimation customer tax number and company columns carry an est_ prefix
                    // where the invoice table uses inv_.
                    estimation.setCustomerTaxNo(getStringFromCursor(cursor, "est_customer_tax_no"));
                    estimation.setCustomerCompany(getStringFromCursor(cursor, "est_customer_company"));
                    estimation.setFinalTotal(getDoubleFromCursor(cursor,"estimation_final_total"));
                    estimation.setCustomerId(getIntFromCursor(cursor, "customer_ref_id"));
                    estimation.setEstimationType(getStringFromCursor(cursor, "estimation_type"));
                    retList.add(estimation);
                    cursor.moveToNext();
                }
            }
            return retList;
        }
        finally {
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }

    }


    /**
     * Estimation counterpart of getInvoiceById, reading the estimation type in place of paid and
     * balance amounts. It likewise returns a default Estimation, not null, when nothing matches
     * the id.
     */
    public Estimation getEstimationById(int estimationId){
        Cursor cursor = null;
        try {
            open();
            final Estimation estimation = new Estimation();
            cursor = dBHelper.getEstimationByIdCursor("_id=" + estimationId, db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    estimation.setEstimationId(getIntFromCursor(cursor,"_id"));
                    estimation.setCustomerName(getStringFromCursor(cursor,"customer_name"));
                    estimation.setCustomerAddress(getStringFromCursor(cursor,"customer_address"));
                    estimation.setEstimationNo(getStringFromCursor(cursor,"estimation_no"));
                    estimation.setDateCreated(getStringFromCursor(cursor,"estimation_date"));
                    estimation.setCustomerMobile(getStringFromCursor(cursor,"customer_mobile_no"));
                    estimation.setCustomerEmail(getStringFromCursor(cursor,"customer_email"));
                    estimation.setCustomerTaxNo(getStringFromCursor(cursor,"est_customer_tax_no"));
                    estimation.setCustomerId(getIntFromCursor(cursor,"customer_ref_id"));
                    estimation.setEstimationType(getStringFromCursor(cursor,"estimation_type"));
                    estimation.setCustomerCompany(getStringFromCursor(cursor, "est_customer_company"));
                    estimation.setShippingInfo(new ShippingInfo(getDoubleFromCursor(cursor,"shipping_amount"),
                            getStringFromCursor(cursor,"shipping_date"),
                            getStringFromCursor(cursor,"shipping_company"),
                            getStringFromCursor(cursor,"tracking_no"),
                            getStringFromCursor(cursor,"fob")));
                    estimation.updateDiscount(getStringFromCursor(cursor,"discount_type"),
                            getDoubleFromCursor(cursor,"discount_value"));
                    estimation.setTaxType(getStringFromCursor(cursor,"tax_gst_type"));
                    estimation.setTaxDetail(getStringFromCursor(cursor,"tax_type"),getStringFromCursor(cursor,"tax_label"), getDoubleFromCursor(cursor,"tax_rate"));
                    estimation.setEstimationItems(getAllEstimationItems(estimation.getEstimationId()));
                    estimation.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol"))); cursor.moveToNext();
                }
            }
            return estimation;
        }
        finally {
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }




    /**
     * Returns fully loaded estimations, items included, whose stored date falls within the two
     * bounds. Both bounds are inclusive because the clause uses BETWEEN, and they must already be
     * eight-digit year-month-day strings for the text comparison to follow date order.
     */
    public ArrayList<Estimation> getEstimationsBetweenDates(String startDate, String endDate) {
        Cursor cursor = null;
        try {
            open();
            final ArrayList<Estimation> retList = new ArrayList<>();
            // dates are compared as yyyyMMdd; quotes in the bounds are escaped
            String whereClause = "substr(estimation_date,7)||substr(estimation_date,4,2)||substr(estimation_date,1,2) " +
                    " between '"+String.valueOf(startDate).replace("'", "''")+"' AND '"+String.valueOf(endDate).replace("'", "''")+"'";
            // The clause rebuilds each stored date from fixed character positions: position 7
            // onward gives the year, positions 4 to 5 the month and 1 to 2 the day. A
            // day-month-year value with single-character separators becomes year-month-day digits
            // that compare as text in date order. String.valueOf turns a null bound into the text
            // null.
            cursor = dBHelper.getEstimationReportCursor(db,whereClause);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    final Estimation estimation = new Estimation();
                    estimation.setEstimationId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    estimation.setCustomerName(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
                    estimation.setCustomerAddress(cursor.getString(cursor.getColumnIndexOrThrow("customer_address"))); //Bill To
                    estimation.setEstimationNo(cursor.getString(cursor.getColumnIndexOrThrow("estimation_no")));
                    estimation.setDateCreated(cursor.getString(cursor.getColumnIndexOrThrow("estimation_date")));
                    estimation.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
                    estimation.setCustomerMobile(cursor.getString(cursor.getColumnIndexOrThrow("customer_mobile_no"))); //Bill To Mobile
                    estimation.setCustomerEmail(getStringFromCursor(cursor, "customer_email"));
                    estimation.setCustomerTaxNo(getStringFromCursor(cursor, "est_customer_tax_no"));
                    estimation.setCustomerCompany(getStringFromCursor(cursor, "est_customer_company"));
                    estimation.setFinalTotal(getDoubleFromCursor(cursor,"estimation_final_total"));
                    estimation.setCustomerId(getIntFromCursor(cursor, "customer_ref_id"));
                    estimation.setEstimationType(getStringFromCursor(cursor, "estimation_type"));
                    // Unlike getAllEstimations, each report row also gets shipping, discount and
                    // both tax settings, so the report has everything except items before the
                    // second pass.
                    estimation.setShippingInfo(new ShippingInfo(getDoubleFromCursor(cursor,"shipping_amount"),
                            getStringFromCursor(cursor,"shipping_date"),
                            getStringFromCursor(cursor,"shipping_company"),
                            getStringFromCursor(cursor,"tracking_no"),
                            getStringFromCursor(cursor,"fob")));
                    estimation.updateDiscount(getStringFromCursor(cursor,"discount_type"),
                            getDoubleFromCursor(cursor,"discount_value"));
                    estimation.setTaxType(getStringFromCursor(cursor,"tax_gst_type"));
                    estimation.setTaxDetail(getStringFromCursor(cursor,"tax_type"),getStringFromCursor(cursor,"tax_label"), getDoubleFromCursor(cursor,"tax_rate"));

                    estimation.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
                    retList.add(estimation);
                    cursor.moveToNext();
                }
            }
            // Items are loaded once the report cursor is read through, because each load closes
            // the database that cursor reads from.
            for (Estimation estimation : retList) {
                estimation.setEstimationItems(getAllEstimationItems(estimation.getEstimationId()));
            }
            return retList;
        }
        finally {
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    /**
     * Invoice counterpart of getEstimationsBetweenDates. It also copies paid and balance amounts,
     * applies the same inclusive comparison on invoice_date and fills items in a second pass.
     */
    public ArrayList<Invoice> getInvoicesBetweenDates(String startDate, String endDate) {
        Cursor cursor = null;
        try {
            open();
            final ArrayList<Invoice> retList = new ArrayList<>();
            // dates are compared as yyyyMMdd; quotes in the bounds are escaped
            String whereClause = "substr(invoice_date,7)||substr(invoice_date,4,2)||substr(invoice_date,1,2) " +
                    " between '"+String.valueOf(startDate).replace("'", "''")+"' AND '"+String.valueOf(endDate).replace("'", "''")+"'";
            // invoice_date is cut at the same positions as estimation_date, so both tables must
            // store dates in the same day-month-year layout for the reports to agree.
            cursor = dBHelper.getInvoiceReportCursor(db,whereClause);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    final Invoice invoice = new Invoice();
                    invoice.setInvoiceId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    invoice.setCustomerName(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
                    invoice.setCustomerAddress(cursor.getString(cursor.getColumnIndexOrThrow("customer_address"))); //Bill To
                    invoice.setInvoiceNo(cursor.getString(cursor.getColumnIndexOrThrow("invoice_no")));
                    invoice.setDateCreated(cursor.getString(cursor.getColumnIndexOrThrow("invoice_date")));
                    invoice.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
                    invoice.setCustomerMobile(cursor.getString(cursor.getColumnIndexOrThrow("customer_mobile_no"))); //Bill To Mobile
                    invoice.setCustomerEmail(getStringFromCursor(cursor, "customer_email"));
                    invoice.setCustomerTaxNo(getStringFromCursor(cursor, "inv_customer_tax_no"));
                    invoice.setCustomerCompany(getStringFromCursor(cursor, "inv_customer_company"));
                    invoice.setPaid(getDoubleFromCursor(cursor, "paidAmount"));
                    invoice.setBalanceDue(getDoubleFromCursor(cursor, "balanceDue"));
                    invoice.setCustomerId(getIntFromCursor(cursor, "customer_ref_id"));
                    invoice.setFinalTotal(getDoubleFromCursor(cursor, "invoice_final_total"));
                    invoice.setShippingInfo(new ShippingInfo(getDoubleFromCursor(cursor,"shipping_amount"),
                            getStringFromCursor(cursor,"shipping_date"),
                            getStringFromCursor(cursor,"shipping_company"),
                            getStringFromCursor(cursor,"tracking_no"),
                            getStringFromCursor(cursor,"fob")));
                    invoice.updateDiscount(getStringFromCursor(cursor,"discount_type"),
                            getDoubleFromCursor(cursor,"discount_value"));
                    invoice.setTaxType(getStringFromCursor(cursor,"tax_gst_type"));
                    invoice.setTaxDetail(getStringFromCursor(cursor,"tax_type"),getStringFromCursor(cursor,"tax_label"), getDoubleFromCursor(cursor,"tax_rate"));
                    invoice.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
                    retList.add(invoice);
                    cursor.moveToNext();
                }
            }
            // Items are loaded once the report cursor is read through, because each load closes
            // the database that cursor reads from.
            for (Invoice invoice : retList) {
                invoice.setInvoiceItems(getAllInvoiceItems(invoice.getInvoiceId()));
            }
            return retList;
        }
        finally {
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }


    /**
     * Inserts one estimation item linked to the given estimation row id. The helper's argument
     * order differs from insertIntoTblInvoiceItem, with the brand placed before the estimation id,
     * so a change to either helper's signature must be mirrored here.
     */
    public long insertIntoTblEstimationItem(EstimationItem estimationItem, int estimation_detail_ref_id) {

        long lastInsertedId = -1;
        open();
        lastInsertedId = dBHelper.insertValuesToEstimationItemTable(estimationItem.getItemFullName(),estimationItem.getQuantity(),estimationItem.getQuantityUnit(),estimationItem.getPrice(),estimationItem.isTaxable(),
                estimationItem.getTaxRate(),estimationItem.getDiscountRate(),estimationItem.getItemCode(),estimationItem.getItemDescription(), estimationItem.getItemBrand(),estimation_detail_ref_id,db);

        close();
        return lastInsertedId;
    }

    /**
     * Returns the items of one estimation in cursor order. An estimation with no items gives an
     * empty list.
     */
    public ArrayList<EstimationItem> getAllEstimationItems(int estimation_ref_id) {
        Cursor cursor = null;
        try {
            open();
            final ArrayList<EstimationItem> retList = new ArrayList<>();
            // estimation_ref_id links an item to its estimation's _id. Name, code, description and
            // brand columns use the estimation_item_ prefix, while quantity, price and the tax and
            // discount columns share names with invoice items.
            cursor = dBHelper.getEstimationItemCursor("estimation_ref_id=" + estimation_ref_id, db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    EstimationItem item=  new EstimationItem();
                    item.setItemId(getIntFromCursor(cursor,"_id"));
                    item.setItemName(getStringFromCursor(cursor,"estimation_item_name"));
                    item.setQuantity(getDoubleFromCursor(cursor,"quantity"));
                    item.setQuantityUnit(getStringFromCursor(cursor,"quantity_unit"));
                    item.setPrice(getDoubleFromCursor(cursor,"price"));
                    item.setTaxRate(getDoubleFromCursor(cursor,"item_tax_rate"));
                    // Only a stored 1 reads as taxable. Any other integer reads as not taxable.
                    item.setTaxable((cursor.getInt(cursor.getColumnIndexOrThrow("is_item_taxable")) == 1));
                    item.setDiscountRate(getDoubleFromCursor(cursor,"item_discount_rate"));
                    item.setItemCode(getStringFromCursor(cursor,"estimation_item_code"));
                    item.setItemDescription(getStringFromCursor(cursor,"estimation_item_description"));
                    item.setItemBrand(getStringFromCursor(cursor,"estimation_item_brand"));
                    retList.add(item);
                    cursor.moveToNext();
                }
            }
            return retList;
        }
        finally{
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    /**
     * Reads one estimation item by its own id with the same cursor helper as
     * getAllEstimationItems. A missing id returns an empty EstimationItem.
     */
    public EstimationItem getEstimationItemById(int estimationItemId){
        Cursor cursor = null;
        try {
            open();
            final EstimationItem estimationItem = new EstimationItem();
            cursor = dBHelper.getEstimationItemCursor("_id=" + estimationItemId, db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    estimationItem.setItemId(getIntFromCursor(cursor, "_id"));
                    estimationItem.setItemName(getStringFromCursor(cursor, "estimation_item_name"));
                    estimationItem.setQuantity(getDoubleFromCursor(cursor, "quantity"));
                    estimationItem.setQuantityUnit(getStringFromCursor(cursor, "quantity_unit"));
                    estimationItem.setPrice(getDoubleFromCursor(cursor, "price"));
                    estimationItem.setTaxRate(getDoubleFromCursor(cursor, "item_tax_rate"));
                    estimationItem.setTaxable(cursor.getInt(cursor.getColumnIndexOrThrow("is_item_taxable")) == 1);
                    estimationItem.setDiscountRate(getDoubleFromCursor(cursor, "item_discount_rate"));
                    estimationItem.setItemCode(getStringFromCursor(cursor, "estimation_item_code"));
                    estimationItem.setItemDescription(getStringFromCursor(cursor, "estimation_item_description"));
                    estimationItem.setItemBrand(getStringFromCursor(cursor, "estimation_item_brand"));
                    cursor.moveToNext();
                }
            }
            return estimationItem;
        }
        finally{
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    /**
     * Rewrites the item identified by getItemId() and links it to the estimation id passed in.
     * Here the helper takes the id before the brand, unlike the insert.
     */
    public long updateEstimationItem(EstimationItem estimationItem, int estimation_detail_ref_id) {
        long modifiedVal = -1;
        open();
        modifiedVal = dBHelper.updateEstimationItemRecord(estimationItem.getItemId(),estimationItem.getItemFullName(),estimationItem.getQuantity(),estimationItem.getQuantityUnit(),estimationItem.getPrice(),estimationItem.isTaxable(),estimationItem.getTaxRate(),
                estimationItem.getDiscountRate(),estimationItem.getItemCode(),estimationItem.getItemDescription(),estimation_detail_ref_id,estimationItem.getItemBrand(),db);
        close();
        return modifiedVal;
    }

    /**
     * Removes one estimation item row selected by its _id.
     */
    public void   deleteEstimationItem(long estimationItemId) {
        open();
        dBHelper.deleteEstimationItemRecord("_id=" + estimationItemId,db);
        close();
    }

    /**
     * Removes every estimation item whose estimation_ref_id equals the given id.
     */
    public void deleteEstimationItemsByEstimationId(long estimationId){
        open();
        dBHelper.deleteEstimationItemRecord("estimation_ref_id=" + estimationId,db);
        close();
    }

    /**
     * Short form of a named-column read. Like the inline calls elsewhere, it throws
     * IllegalArgumentException when the column is missing from the cursor.
     */
    private String getStringFromCursor(Cursor cursor, String columnName){
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Integer read by column name. The id and customer_ref_id reads go through here.
     */
    private int getIntFromCursor(Cursor cursor, String columnName){
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Double read by column name, used for quantities, prices, rates and amounts.
     */
    private double getDoubleFromCursor(Cursor cursor, String columnName){
        return cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
    }



    //Products

    public long insertIntoTblProducts(Product product) {
        // Stores name, price, taxable flag, unit, product-wise tax rate, code, description, brand
        // and maximum discount percentage. Returns the helper's row id.
        long lastInsertedRowId = -1;
        open();
        lastInsertedRowId = dBHelper.insertValuesToProductTable(product.getProductName(),product.getProductPrice(),
                product.getIsTaxable(),product.getQuantityUnit(),product.getProductWiseTax(), product.getProductCode(),product.getProductDescription(),product.getProductBrand(),product.getMaxDiscountAllowedPercentage(),db);
        close();
        return lastInsertedRowId;
    }

    /**
     * Rewrites the product identified by getProductId() with the same nine fields the insert
     * writes.
     */
    public long updateProduct(Product product) {
        long updateVal = -1;
        open();
        updateVal = dBHelper.updateProductRecord(product.getProductId(),product.getProductName(),product.getProductPrice(),product.getIsTaxable(),
                product.getQuantityUnit(),product.getProductWiseTax(), product.getProductCode(), product.getProductDescription(),product.getProductBrand(),product.getMaxDiscountAllowedPercentage(),db);
        close();
        return updateVal;
    }

    /**
     * Hands removal of one product row by id to the helper.
     */
    public void   deleteProduct(long productId) {
        open();
        dBHelper.deleteProductRecord(productId,db);
        close();
    }


    /**
     * Builds each Product through its constructor rather than setters. The constructor takes the
     * taxable flag before the unit and price, which is not the order of insertIntoTblProducts.
     * product_taxable equal to 1 reads as true. An empty cursor gives an empty list.
     */
    public ArrayList<Product> getAllProduct() {
        Cursor cursor = null;
        try {
            open();
            final ArrayList<Product> retList = new ArrayList<>();
            cursor = dBHelper.getProductCursor(db);
            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    Product product = new Product(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("product_name")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("product_taxable")) == 1,
                            cursor.getString(cursor.getColumnIndexOrThrow("quantity_unit")),
                            cursor.getDouble(cursor.getColumnIndexOrThrow("product_price")),
                            cursor.getDouble(cursor.getColumnIndexOrThrow("product_wise_tax_rate")),
                            cursor.getString(cursor.getColumnIndexOrThrow("product_code")),
                            cursor.getString(cursor.getColumnIndexOrThrow("product_description")),
                            cursor.getString(cursor.getColumnIndexOrThrow("product_brand")),
                            cursor.getDouble(cursor.getColumnIndexOrThrow("max_discount_allowed")));
                    retList.add(product);
                    cursor.moveToNext();
                }
            }
            return retList;
        }
        finally{
            close();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }






    //Customers

    public long insertIntoTblCustomer(Customer customer) {
        // Stores name, mobile number, email, address, tax number and company. Returns the helper's
        // row id.
        long lastInsertedRowId = -1;
        open();
        lastInsertedRowId = dBHelper.insertValuesToCustomerTable(customer.getCustomerName(),customer.getMobileNo(),
                customer.getEmail(),customer.getAddress(),customer.getCustomerTaxNo(),customer.getCustomerCompany(),db);
        close();
        return lastInsertedRowId;
    }

    /**
     * Rewrites the customer identified by getCustomerId() with the same six fields the insert
     * writes.
     */
    public long updateCustomer(Customer customer) {
        long updateVal = -1;
        open();
        updateVal = dBHelper.updateCustomerRecord(customer.getCustomerId(),customer.getCustomerName(),customer.getMobileNo(),
                customer.getEmail(),customer.getAddress(),customer.getCustomerTaxNo(),customer.getCustomerCompany(),db);
        close();
        return updateVal;
    }

    /**
     * Hands removal of one customer row by id to the helper.
     */
    public void   deleteCustomer(long customerId){
        open();
        dBHelper.deleteCustomerRecord(customerId,db);
        close();
    }

    /**
     * Besides the customer fields, the helper's cursor must supply totalInvoices, balanceDue and
     * currencySymbol, or getColumnIndexOrThrow throws. These are copied into per-customer summary
     * values.
     */
    public ArrayList<Customer> getAllCustomer() {
        Cursor cursor = null;
        try {
            open();
            final ArrayList<Customer> retList = new ArrayList<>();
            cursor = dBHelper.getCustomerCursor(db);

            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    Customer customer = new Customer(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_mobileno")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_email")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_address")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_tax_no")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_company")));
                    // The count and balance are read as the cursor gives them, one value per
                    // customer row. This class does no summing.
                    customer.setTotalInvoices(cursor.getInt(cursor.getColumnIndexOrThrow("totalInvoices")));
                    customer.setTotalBalanceDue(cursor.getDouble(cursor.getColumnIndexOrThrow("balanceDue")));
                    customer.setBalanceDueCurrency(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
                    retList.add(customer);
                    cursor.moveToNext();
                }
            }
            return retList;
        }
        finally{
            close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }


    /**
     * Like getAllCustomer, but also copies the total amount and total paid. Which customers appear
     * is decided entirely by getCustomerDuePaymentCursor.
     */
    public ArrayList<Customer> getCustomerDuePaymentList() {
        Cursor cursor = null;
        try {
            open();
            final ArrayList<Customer> retList = new ArrayList<>();
            cursor = dBHelper.getCustomerDuePaymentCursor(db);

            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    Customer customer = new Customer(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_mobileno")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_email")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_address")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_tax_no")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_company")));
                    customer.setTotalInvoices(cursor.getInt(cursor.getColumnIndexOrThrow("totalInvoices")));
                    customer.setTotalAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("invoice_final_total")));
                    customer.setTotalPaidAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("paidAmount")));
                    customer.setTotalBalanceDue(cursor.getDouble(cursor.getColumnIndexOrThrow("balanceDue")));
                    customer.setBalanceDueCurrency(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
                    retList.add(customer);
                    cursor.moveToNext();
                }
            }
            return retList;
        }
        finally{
            close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }



    /**
     * Starts with a default Customer and replaces it with one built from each matching row. If no
     * row matches, the default object from the no-argument constructor is returned, never null.
     * Summary values such as totalInvoices are not set here.
     */
    public Customer getCustomerById(int customerId){
        Cursor cursor = null;
        try {
            open();
            Customer customer = new Customer();
            cursor = dBHelper.getCustomerByIdCursor("_id=" + customerId, db);

            if (cursor != null) {
                while (!cursor.isAfterLast()) {
                    customer = new Customer(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_mobileno")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_email")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_address")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_tax_no")),
                            cursor.getString(cursor.getColumnIndexOrThrow("customer_company")));
                    cursor.moveToNext();
                }
            }
            return customer;
        }
        finally{
            close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }



    /**
     * Reads the payment_list text of one invoice and parses it as a JSON array. A NULL column
     * leaves the initial empty array, and text that fails to parse is replaced by an empty array
     * instead of throwing, so the result is never null. If several rows matched, the last non-null
     * list would win.
     */
    public JSONArray getPaymentListByInvoiceId(int invoiceId){
        String paymentListStr = null;
        JSONArray result = new JSONArray();
        Cursor cursor = null;
        try {
            open();
            cursor = dBHelper.getInvoiceByIdCursor("_id=" + invoiceId, db);
            while (!cursor.isAfterLast()) {
                // payment_list holds JSON array text. It is written by updateInvoicePayments
                // through the helper.
                paymentListStr = cursor.getString(cursor.getColumnIndexOrThrow("payment_list"));
                if(paymentListStr != null){
                    try {
                        result = new JSONArray(paymentListStr);
                    } catch (JSONException e) {
                        result = new JSONArray();
                    }
                }
                cursor.moveToNext();
            }

            return result;
        }
        finally{
            close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the paid amount, the balance the Invoice computes and the payment list in one helper
     * call, so the three are written together. The invoiceId argument, not invoice.getInvoiceId(),
     * selects the row.
     */
    public long updateInvoicePayments(int invoiceId,Invoice invoice,JSONArray paymentList){
        long modifiedVal = -1;
        open();
        modifiedVal = dBHelper.updateInvoicePayments(invoiceId,invoice.getPaid(),invoice.getCalculatedBalanceDue(),paymentList,db);
        close();
        return modifiedVal;
    }


}
