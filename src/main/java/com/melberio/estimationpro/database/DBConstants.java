/*
 * Holds the database names, schema version, number prefixes and SQL table definitions for the
 * app's local database, all as compile-time constants. Column-name constants are joined by string
 * concatenation into six CREATE statements, one each for customers, products, estimations,
 * estimation items, invoices and invoice items. Estimations and invoices copy customer details
 * into their own rows and point back through customer_ref_id. Item rows point to their parent
 * through estimation_ref_id or invoice_ref_id. Every value is a static final constant, so changing
 * one changes every statement built from it.
 */
package com.melberio.estimationpro.database;

/**
 * Only static constants are declared, so everything is reached through the class name and no
 * instance is needed.
 */
public class DBConstants {


    //Database Constants
    public static final String DATABASE_NAME = "contract_estimation_pro";
    public static final String DB_NAME_WITH_EXT = "contract_estimation_pro.db";
    /**
     * Schema version number, currently 7. None of the CREATE strings below say "if not exists", so
     * running one against a database that already has that table fails. Existing databases
     * therefore do not pick up schema edits made only in these strings.
     */
    public static final int DATABASE_VERSION = 7;

    //Prefix
    public static final String ESTIMATION_NO_PREFIX = "EST";
    /**
     * Short text prefixes for estimation and invoice numbers. The estimation_no and invoice_no
     * columns are declared text, so a prefixed value fits them without conversion.
     */
    public static final String INVOICE_NO_PREFIX = "INV";

    //Table Constants
    public static final String TABLE_CUSTOMER = "tblCustomer";
    /**
     * Each table name is placed straight into SQL by concatenation, so it must stay a valid
     * unquoted identifier.
     */
    public static final String TABLE_ESTIMATION = "tblEstimations";
    public static final String TABLE_ESTIMATION_ITEM = "tblEstimationItems";
    public static final String TABLE_INVOICE = "tblInvoices";
    public static final String TABLE_INVOICE_ITEM = "tblInvoiceItems";
    public static final String TABLE_PRODUCT = "tblProducts";

    //Common Column Constants
    public static final String COLUMN_MAX_DISCOUNT_ALLOWED = "max_discount_allowed";
    public static final String COLUMN_PRODUCT_NAME = "product_name";
    /**
     * price and quantity are used as they stand by both item-table definitions; COLUMN_INV_PRICE
     * and COLUMN_INV_QUANTITY carry the same strings and so name the same columns.
     */
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_PRODUCT_PRICE = "product_price";
    /**
     * Same string as COLUMN_QUANTITY_UNIT, which is the constant the product table's CREATE
     * statement actually uses; both name one column.
     */
    public static final String COLUMN_PRODUCT_QUANTITY_UNIT = "quantity_unit";
    public static final String COLUMN_PRODUCT_TAXABLE = "product_taxable";
    public static final String COLUMN_PRODUCT_CODE = "product_code";
    public static final String COLUMN_PRODUCT_DESCRIPTION = "product_description";
    public static final String COLUMN_PRODUCT_BRAND = "product_brand";
    /**
     * COLUMN_INV_IS_ITEM_TAXABLE and COLUMN_IS_ITEM_TAXABLE hold the same string, so both item
     * tables have an identically named flag column and either constant reads it from both.
     */
    public static final  String COLUMN_INV_IS_ITEM_TAXABLE = "is_item_taxable";
    public static final String COLUMN_IS_ITEM_TAXABLE = "is_item_taxable";

    //Customer Table Column Constants
    public static final String COLUMN_CUSTOMER_ID = "_id";
    public static final String COLUMN_CUSTOMER_NAME = "customer_name";
    /**
     * The customer table spells this "customer_mobileno", but the estimation and invoice tables
     * use "customer_mobile_no", so copying a customer into either table needs that table's own
     * constant.
     */
    public static final String COLUMN_CUSTOMER_MOBILENO = "customer_mobileno";
    public static final String COLUMN_CUSTOMER_EMAIL = "customer_email";
    public static final String COLUMN_CUSTOMER_ADDRESS = "customer_address";
    /**
     * Tax number and company are unprefixed here, while the estimation and invoice copies use est_
     * and inv_ prefixes.
     */
    public static final String COLUMN_CUSTOMER_TAX_NO = "customer_tax_no";
    public static final String COLUMN_CUSTOMER_COMPANY = "customer_company";

    public static final String COLUMN_PRODUCT_ID = "_id";
    public static final String COLUMN_PRODUCT_WISE_TAX_RATE = "product_wise_tax_rate";

    //Customer Info In Estimation Table Column Constants
    public static final String COLUMN_ESTIMATION_ID = "_id";
    /**
     * The *1 constants repeat the customer table's column names because estimations store their
     * own copy of the customer's name, address and email, not only a reference.
     */
    public static final String COLUMN_CUSTOMER_NAME1 = "customer_name";
    public static final String COLUMN_CUSTOMER_ADDRESS1 = "customer_address";
    public static final String COLUMN_CUSTOMER_MOBILE_NO = "customer_mobile_no";
    public static final String COLUMN_CUSTOMER_EMAIL1 = "customer_email";
    public static final String COLUMN_ESTIMATION_NO = "estimation_no";
    public static final String COLUMN_ESTIMATION_DATE = "estimation_date";
    public static final String COLUMN_EST_CUSTOMER_TAX_NO = "est_customer_tax_no";
    public static final String COLUMN_EST_CUSTOMER_COMPANY = "est_customer_company";

    public static final String COLUMN_ESTIMATION_TYPE = "estimation_type";

    /**
     * Used as a nullable integer in both the estimation and invoice tables with no REFERENCES
     * clause. The database neither checks that the customer exists nor clears the value when a
     * customer row is deleted.
     */
    public static final String COLUMN_CUSTOMER_REF_ID = "customer_ref_id";
    /**
     * Ties an estimation item row to its estimation's _id. No constraint enforces the link, so
     * deleting an estimation leaves its item rows in place unless they are deleted separately.
     */
    public static final String COLUMN_ESTIMATION_REF_ID = "estimation_ref_id";

    //Estimation Info Column Constants
    public static final String COLUMN_DISCOUNT_TYPE = "discount_type";
    public static final String COLUMN_DISCOUNT_VALUE = "discount_value";
    public static final String COLUMN_TAX_GST_TYPE = "tax_gst_type";
    public static final String COLUMN_TAX_TYPE = "tax_type";
    public static final String COLUMN_TAX_LABEL = "tax_label";
    public static final String COLUMN_TAX_RATE = "tax_rate";
    public static final String COLUMN_SHIPPING_AMOUNT = "shipping_amount";
    public static final String COLUMN_SHIPPING_DATE = "shipping_date";
    public static final String COLUMN_SHIPPING_COMPANY= "shipping_company";
    public static final String COLUMN_TRACKING_NO = "tracking_no";
    public static final String COLUMN_FOB = "fob";
    /**
     * Stored as real, meaning a floating-point number, so amounts read back can carry binary
     * rounding.
     */
    public static final String COLUMN_ESTIMATION_FINAL_TOTAL = "estimation_final_total";


    //Estimation Items Table Column Constants
    public static final String COLUMN_ITEM_TAX_RATE = "item_tax_rate";
    public static final String COLUMN_ITEM_DISCOUNT_RATE = "item_discount_rate";
    public static final String COLUMN_ESTIMATION_ITEM_ID = "_id";
    public static final String COLUMN_ESTIMATION_ITEM_NAME = "estimation_item_name";
    public static final String COLUMN_ESTIMATION_ITEM_CODE = "estimation_item_code";
    public static final String COLUMN_ESTIMATION_ITEM_BRAND = "estimation_item_brand";
    public static final String COLUMN_ESTIMATION_ITEM_DESCRIPTION = "estimation_item_description";
    public static final String COLUMN_QUANTITY_UNIT = "quantity_unit";
    /**
     * Links an invoice item row to its invoice's _id; like estimation_ref_id, nothing in the
     * schema enforces it.
     */
    public static final String COLUMN_INVOICE_REF_ID = "invoice_ref_id";

    //Invoice Table Column Constants
    public static final String COLUMN_INVOICE_NO = "invoice_no";
    public static final String COLUMN_INVOICE_DATE = "invoice_date";
    /**
     * Declared integer in the invoice table, so the paid state is written as a number.
     */
    public static final String COLUMN_INVOICE_PAID = "invoice_paid";
    public static final String COLUMN_INVOICE_FINAL_TOTAL = "invoice_final_total";

    public static final String COLUMN_INVOICE_ID = "_id";
    /**
     * Same string as COLUMN_INV_CURRENCY_SYMBOL; the estimation and invoice tables each carry this
     * column.
     */
    public static final String COLUMN_CURRENCY_SYMBOL = "currencySymbol";


    //Invoice Items Table Column Constants
    public static final String COLUMN_INVOICE_ITEM_ID = "_id";
    public static final String COLUMN_INVOICE_ITEM_NAME = "invoice_item_name";
    public static final String COLUMN_INVOICE_ITEM_CODE = "invoice_item_code";
    public static final String COLUMN_INVOICE_ITEM_BRAND = "invoice_item_brand";
    public static final String COLUMN_INVOICE_ITEM_DESCRIPTION = "invoice_item_description";

    //Customer Info In Invoice Table Column Constants
    public static final String COLUMN_INV_CUSTOMER_NAME = "customer_name";
    public static final String COLUMN_INV_CUSTOMER_ADDRESS = "customer_address";
    public static final String COLUMN_INV_CUSTOMER_MOBILE_NO = "customer_mobile_no";
    public static final String COLUMN_INV_CUSTOMER_EMAIL = "customer_email";
    public static final String COLUMN_INV_CUSTOMER_TAX_NO = "inv_customer_tax_no";
    public static final String COLUMN_INV_CUSTOMER_COMPANY = "inv_customer_company";


    public static final String COLUMN_INV_DISCOUNT_TYPE = "discount_type";
    public static final String COLUMN_INV_DISCOUNT_VALUE = "discount_value";
    public static final String COLUMN_INV_TAX_GST_TYPE = "tax_gst_type";
    public static final String COLUMN_INV_TAX_TYPE = "tax_type";
    public static final String COLUMN_INV_TAX_LABEL = "tax_label";
    public static final String COLUMN_INV_TAX_RATE = "tax_rate";
    public static final String COLUMN_INV_SHIPPING_AMOUNT = "shipping_amount";
    public static final String COLUMN_INV_SHIPPING_DATE = "shipping_date";
    public static final String COLUMN_INV_SHIPPING_COMPANY= "shipping_company";
    public static final String COLUMN_INV_TRACKING_NO = "tracking_no";
    public static final String COLUMN_INV_FOB = "fob";
    /**
     * All payments share one nullable text column, so a list of payments has to be encoded into a
     * single string to be stored.
     */
    public static final String COLUMN_INV_PAYMENT_LIST = "payment_list";
    public static final String COLUMN_INV_CURRENCY_SYMBOL = "currencySymbol";
    /**
     * paidAmount and balanceDue are stored beside the final total, not computed in SQL, so nothing
     * in the schema keeps them consistent with each other or with payment_list.
     */
    public static final String COLUMN_INV_PAID_AMOUNT = "paidAmount";
    public static final String COLUMN_INV_BALANCE_DUE = "balanceDue";

    //Invoice Items Table Column Constants
    public static final String COLUMN_INV_ITEM_TAX_RATE = "item_tax_rate";
    public static final String COLUMN_INV_ITEM_DISCOUNT_RATE = "item_discount_rate";
    public static final String COLUMN_INV_QUANTITY_UNIT = "quantity_unit";
    public static final String COLUMN_INV_PRICE = "price";
    public static final String COLUMN_INV_QUANTITY = "quantity";

    //Create Table Constants
    public static final String CREATE_TBL_CUSTOMER = "create table " + TABLE_CUSTOMER + " ("+
                                                    COLUMN_CUSTOMER_ID   + " integer primary key autoincrement, "+
                                                    COLUMN_CUSTOMER_NAME + " text not null, " +
                                                    COLUMN_CUSTOMER_MOBILENO + " text not null, "+
                                                    COLUMN_CUSTOMER_EMAIL + " text null, "+
                                                    COLUMN_CUSTOMER_TAX_NO + " text null, "+
                                                    COLUMN_CUSTOMER_COMPANY + " text null, "+
                                                    COLUMN_CUSTOMER_ADDRESS + " text null" + ") ";

    /**
     * Name and price are required; the taxable flag is a nullable int. The unit column comes from
     * COLUMN_QUANTITY_UNIT, whose value is "quantity_unit".
     */
    public static final String CREATE_TBL_PRODUCTS = "create table " + TABLE_PRODUCT + " ("+
                                                    COLUMN_PRODUCT_ID   + " integer primary key autoincrement, "+
                                                    COLUMN_PRODUCT_NAME + " text not null, " +
                                                    COLUMN_PRODUCT_PRICE + " real not null, "+
                                                    COLUMN_PRODUCT_TAXABLE + " int null, "+
                                                    COLUMN_QUANTITY_UNIT + " text null, "+
                                                    COLUMN_PRODUCT_CODE + " text null, "+
                                                    COLUMN_PRODUCT_DESCRIPTION + " text null, "+
                                                    COLUMN_PRODUCT_BRAND + " text null, "+
                                                    COLUMN_MAX_DISCOUNT_ALLOWED + " real null, "+
                                                    COLUMN_PRODUCT_WISE_TAX_RATE + " real null" + ") ";

    /**
     * Only customer name and estimation number are not null. estimation_date is declared with a
     * bare "text", so it is nullable too.
     */
    public static final String CREATE_TBL_ESTIMATION = "create table " + TABLE_ESTIMATION + " ("+
                                                    COLUMN_ESTIMATION_ID   + " integer primary key autoincrement, "+
                                                    COLUMN_CUSTOMER_NAME1 + " text not null, "+
                                                    COLUMN_CUSTOMER_ADDRESS1 + " text null, "+
                                                    COLUMN_CUSTOMER_MOBILE_NO + " text null, "+
                                                    COLUMN_CUSTOMER_EMAIL1 + " text null, "+
                                                    COLUMN_ESTIMATION_NO + " text not null, "+
                                                    COLUMN_DISCOUNT_TYPE + " text  null, "+
                                                    COLUMN_DISCOUNT_VALUE + " real  null, "+
                                                    COLUMN_TAX_GST_TYPE + " text  null, "+
                                                    COLUMN_TAX_TYPE + " text  null, "+
                                                    COLUMN_TAX_LABEL + " text  null, "+
                                                    COLUMN_TAX_RATE + " real  null, "+
                                                    COLUMN_SHIPPING_AMOUNT + " real  null, "+
                                                    COLUMN_SHIPPING_DATE + " text  null, "+
                                                    COLUMN_SHIPPING_COMPANY + " text  null, "+
                                                    COLUMN_TRACKING_NO + " text  null, "+
                                                    COLUMN_FOB + " text  null, "+
                                                    COLUMN_ESTIMATION_FINAL_TOTAL + " real  null, "+
                                                    COLUMN_CUSTOMER_REF_ID + " integer  null, "+
                                                    COLUMN_CURRENCY_SYMBOL + " text  null, "+
                                                    COLUMN_EST_CUSTOMER_TAX_NO + " text  null, "+
                                                    COLUMN_ESTIMATION_TYPE + " text  null, "+
                                                    COLUMN_EST_CUSTOMER_COMPANY + " text  null, "+
                                                    COLUMN_ESTIMATION_DATE + " text " + ")";

    /**
     * Items need a name and a quantity; price has no constraint and may be null. The built text
     * begins "create table tblEstimationItems (_id integer primary key autoincrement,
     * estimation_item_name text not null, ...".
     */
    public static final String CREATE_TBL_ESTIMATION_ITEM = "create table " + TABLE_ESTIMATION_ITEM + " ("+
            COLUMN_ESTIMATION_ITEM_ID   + " integer primary key autoincrement, "+
            COLUMN_ESTIMATION_ITEM_NAME + " text not null, "+
            COLUMN_QUANTITY + " real not null, "+
            COLUMN_QUANTITY_UNIT + " text null, "+
            COLUMN_PRICE + " real, "+
            COLUMN_ESTIMATION_REF_ID + " integer,"+
            COLUMN_IS_ITEM_TAXABLE + " int null," +
            COLUMN_ITEM_TAX_RATE + " real null ," +
            COLUMN_ITEM_DISCOUNT_RATE + " real null," +
            COLUMN_ESTIMATION_ITEM_CODE + " text null ," +
            COLUMN_ESTIMATION_ITEM_BRAND + " text null ," +
            COLUMN_ESTIMATION_ITEM_DESCRIPTION + " text null" +
            ")" ;

    /**
     * Mirrors the estimation table and adds the payment columns; it reuses COLUMN_CUSTOMER_REF_ID,
     * so both tables share that column name.
     */
    public static final String CREATE_TBL_INVOICE = "create table " + TABLE_INVOICE + " ("+
            COLUMN_INVOICE_ID   + " integer primary key autoincrement, "+
            COLUMN_INV_CUSTOMER_NAME + " text not null, "+
            COLUMN_INV_CUSTOMER_ADDRESS + " text null, "+
            COLUMN_INV_CUSTOMER_MOBILE_NO + " text null, "+
            COLUMN_INV_CUSTOMER_EMAIL + " text null, "+
            COLUMN_INVOICE_NO + " text not null, "+
            COLUMN_INV_DISCOUNT_TYPE + " text  null, "+
            COLUMN_INV_DISCOUNT_VALUE + " real  null, "+
            COLUMN_INV_TAX_GST_TYPE + " text  null, "+
            COLUMN_INV_TAX_TYPE + " text  null, "+
            COLUMN_INV_TAX_LABEL + " text  null, "+
            COLUMN_INV_TAX_RATE + " real  null, "+
            COLUMN_INV_SHIPPING_AMOUNT + " real  null, "+
            COLUMN_INV_SHIPPING_DATE + " text  null, "+
            COLUMN_INV_SHIPPING_COMPANY + " text  null, "+
            COLUMN_INV_TRACKING_NO + " text  null, "+
            COLUMN_INV_FOB + " text  null, "+
            COLUMN_CUSTOMER_REF_ID + " integer  null, "+
            COLUMN_INVOICE_FINAL_TOTAL + " real  null, "+
            COLUMN_INV_CURRENCY_SYMBOL + " text  null, "+
            COLUMN_INV_PAID_AMOUNT + " real  null, "+
            COLUMN_INV_BALANCE_DUE + " real  null, "+
            COLUMN_INV_PAYMENT_LIST + " text  null, "+
            COLUMN_INVOICE_PAID + " integer  null, "+
            COLUMN_INV_CUSTOMER_TAX_NO + " text  null, "+
            COLUMN_INV_CUSTOMER_COMPANY + " text  null, "+
            COLUMN_INVOICE_DATE + " text " + ")";

    /**
     * Built from the same shared quantity, quantity_unit and price constants as the estimation
     * item table, so renaming one of those renames the column in both tables.
     */
    public static final String CREATE_TBL_INVOICE_ITEM = "create table " + TABLE_INVOICE_ITEM + " ("+
            COLUMN_INVOICE_ITEM_ID   + " integer primary key autoincrement, "+
            COLUMN_INVOICE_ITEM_NAME + " text not null, "+
            COLUMN_QUANTITY + " real not null, "+
            COLUMN_QUANTITY_UNIT + " text null, "+
            COLUMN_PRICE + " real, "+
            COLUMN_INVOICE_REF_ID + " integer,"+
            COLUMN_INV_IS_ITEM_TAXABLE + " int null," +
            COLUMN_INV_ITEM_TAX_RATE + " real null ," +
            COLUMN_INV_ITEM_DISCOUNT_RATE + " real null," +
            COLUMN_INVOICE_ITEM_CODE + " text null ," +
            COLUMN_INVOICE_ITEM_BRAND + " text null ," +
            COLUMN_INVOICE_ITEM_DESCRIPTION + " text null" +
            ")" ;
}
