/*
 * Builds a CSV estimate from an Invoice and the business details kept in default shared
 * preferences. It writes the file to the app's external files directory under the customer's full
 * name, then offers it through the system share chooser. share loads the preferences into a field
 * that prepareCSV reads, so that assignment has to come first. prepareCSV lays out a header block,
 * then an item table whose columns depend on whether discount and tax are "Per Item", then a
 * totals block shifted so each value lands in the table's last column. share rebuilds the same
 * file path to get a content URI, and it sends only if writing succeeded.
 */
package com.melberio.estimationpro.behaviour;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.domain.InvoiceItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import static com.melberio.estimationpro.utils.CommonUtils.csvField;

/**
 * Holds no state between calls except the preferences field, which is replaced on every share
 * call.
 */
public class ShareInvoiceWithCSV implements ShareInvoice {
    static final String TAG = "ShareInvoiceWithCSV";
    /**
     * Set at the start of each share call and read only by prepareCSV.
     */
    private SharedPreferences defaultSharedPrefs;

    @Override
    public void share(Context context, Invoice invoice) {
        // Has to run before prepareCSV, which reads every business and payment setting through
        // this field.
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean success = prepareCSV(context, invoice);
        if(success){
            // Has to build exactly the same path that prepareCSV wrote to; otherwise the chooser
            // would get a URI for a different or missing file.
            String csvFilePath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + invoice.getCustomerFullName() + ".csv";
            File file = new File(csvFilePath);
            // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with
            // this authority is registered and its path configuration covers the external files
            // directory.
            Uri uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider", file);
            Intent sharendIntent = new Intent();
            sharendIntent.setAction(Intent.ACTION_SEND);
            sharendIntent.putExtra(Intent.EXTRA_TEXT, invoice.getCustomerFullName() +  " Detail");
            sharendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharendIntent.setType("text/csv");
            // Wrapping the send intent in a chooser makes the user pick the target app each time.
            Intent intent = Intent.createChooser(sharendIntent, "Sending estimation");
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only if the file was opened, fully written and closed without an exception. Any
     * failure prints the stack trace and returns false. It relies on share having set
     * defaultSharedPrefs.
     */
    private boolean prepareCSV(Context context, Invoice invoice) {
        //From
        String fromEnterpriseName = defaultSharedPrefs.getString("business_name", "Your business name");
        // The default strings are placeholder text, so an unset business detail shows up in the
        // CSV as that literal text.
        String fromAddressLine1 = defaultSharedPrefs.getString("business_address_line1","Business address line 1");
        String fromAddressLine2 = defaultSharedPrefs.getString("business_address_line2", "Business address line 2");
        String fromPhone = defaultSharedPrefs.getString("business_phone", "Business Phone");
        String fromWeb = defaultSharedPrefs.getString("business_website", "Business Website");
        String fromEmail = defaultSharedPrefs.getString("business_email", "Business Email");

        String bankDetails = defaultSharedPrefs.getString("bank_detail", "");
        String paypalAddress = defaultSharedPrefs.getString("paypal_address", "");
        String paymentNotes = defaultSharedPrefs.getString("other_payment_notes", "");
        String chequePayableTo = defaultSharedPrefs.getString("cheque_payable_to", "");

        //Calculation
        String taxCalculationMethod = invoice.getTaxDetail().getTaxCalculationMethod();
        // Used only in the tax row labels of the non-per-item tax branches.
        double taxRate = invoice.getTaxDetail().getTaxRate();
        // Computed once and reused by every totals branch for the tax row.
        double taxAmount = invoice.calculateTaxAmount();
        double subTotalAmount = invoice.calculateSubTotal();
        String currencySymbol = invoice.getCurrencySymbol();
        double discountValue = invoice.getDiscount().getDiscountValue();

        // Column headings come from string resources, while the other labels in the layout are
        // fixed English text.
        String lblItemDescription = context.getResources().getString(R.string.description);
        String lblItemQuantity = context.getResources().getString(R.string.quantity);
        String lblItemQuantityUnit = context.getResources().getString(R.string.quantity_unit);
        String lblUnitPrice = context.getResources().getString(R.string.product_price);
        String lblItemTotal = context.getResources().getString(R.string.amount);
        String lblSubTotal = context.getResources().getString(R.string.sub_total);
        String lblDiscount = context.getResources().getString(R.string.discount);
        String lblTax = context.getResources().getString(R.string.tax);

        // Rows end with a bare line feed, with no carriage return.
        String NEW_LINE = "\n";
        // Values that the user typed go through csvField, so a comma or line break inside one stays
        // in its cell.
        String csvData = "From,"+
                csvField(fromEnterpriseName)+","+
                ","+
                "Estimate,"+
                csvField(invoice.getInvoiceNo())+","+
                NEW_LINE+
                "Address,"+csvField(fromAddressLine1)+","+
                ","+
                "Date,"+
                csvField(invoice.getDateCreated())+
                NEW_LINE+
                ","+
                csvField(fromAddressLine2)+","+
                NEW_LINE+
                "Ph,"+
                csvField(fromPhone)+","+
                NEW_LINE+
                "Email,"+
                csvField(fromEmail)+","+
                ","+
                "Web,"+
                csvField(fromWeb)+
                NEW_LINE+
                ","+
                ","+
                ","+
                ","+
                NEW_LINE+
                ","+
                "TO"+
                ","+
                ","+
                " Shipment Deatil"+
                ","+
                ","+
                ","+
                NEW_LINE+
                "Customer Name"+","+
                csvField(invoice.getCustomerFullName())+","+
                ","+" Ship Date"+","+
                csvField(invoice.getShippingInfo().getShippingDate())+
                NEW_LINE+
                "Customer Mobile"+","+
                csvField(invoice.getCustomerMobile())+","+
                ","+"Ship Amount"+","+
                currencySymbol+" "+invoice.getShippingInfo().getShippingAmount()+
                NEW_LINE+
                "Customer Email"+","+
                csvField(invoice.getCustomerEmail())+","+
                ","+" Ship Via"+","+
                csvField(invoice.getShippingInfo().getShippingVia())+
                NEW_LINE+
                "Customer Address"+","+
                csvField(invoice.getCustomerAddress())+","+
                ","+" Ship Tracking"+","+
                csvField(invoice.getShippingInfo().getTrackingNo())+
                NEW_LINE+
                ","+
                ","+
                ","+" Fob"+","+
                csvField(invoice.getShippingInfo().getFOB())+
                NEW_LINE+
                ","+
                ","+
                ","+
                ","+
                NEW_LINE+
                lblItemDescription+","+lblItemQuantity+","+lblItemQuantityUnit+","+lblUnitPrice;

        // The header gets a Discount column only for per-item discounts. The item rows below add a
        // cell under the same condition, so the columns stay aligned.
        if(invoice.getDiscount().getDiscountType().equals("Per Item")){
            csvData = csvData+","+lblDiscount;
        }
        // The amount column always exists, so it sits fourth from the left when no per-item
        // columns are added.
        csvData = csvData+","+lblItemTotal;

        // The tax column is added last, after the amount, to match the order of cells written for
        // each item.
        if(invoice.getTaxDetail().getTaxCalculationMethod().equals("Per Item")){
            csvData = csvData+","+lblTax;
        }

        // Closes the header row so the first item starts on its own line.
        csvData = csvData+NEW_LINE;

        // Writes one row per item. Quantity and price are appended with Java's default
        // number-to-string conversion, not the Locale.US formatting used for computed amounts.
        for (InvoiceItem invoiceItem : invoice.getInvoiceItems()) {

            csvData = csvData + csvField(invoiceItem.getItemFullName()) + "," +
                    invoiceItem.getQuantity() + "," +
                    csvField(invoiceItem.getQuantityUnit())+","+
                    currencySymbol+" "+invoiceItem.getPrice();

            if(invoice.getDiscount().getDiscountType().equals("Per Item")){
                // Amounts are formatted with Locale.US, so a decimal comma never splits the cell.
                csvData = csvData + "," + currencySymbol+ String.format(Locale.US, "%.2f", invoiceItem.calculateDiscount())
                        + "(" + invoiceItem.getDiscountRate() + "%)";
                // The line total subtracts this item's discount from quantity times price. For
                // example, quantity 3, price 10.0 and a discount of 2.5 give 27.50.
                double totalPrice = (invoiceItem.getQuantity() * invoiceItem.getPrice()) - invoiceItem.calculateDiscount();
                csvData = csvData + "," + currencySymbol + String.format(Locale.US, "%.2f", totalPrice);
            } else {
                // Without per-item discounts the amount is simply quantity times price. This cell
                // starts with a space after the comma.
                csvData = csvData + ", "+ currencySymbol+ String.format(Locale.US, "%.2f", (invoiceItem.getQuantity() * invoiceItem.getPrice()));
            }

            if(invoice.getTaxDetail().getTaxCalculationMethod().equals("Per Item")){
                // The per-item tax comes from calculateTaxForPerItemDiscount and is followed by
                // the item's own tax rate in parentheses.
                csvData = csvData + "," + currencySymbol+ String.format(Locale.US, "%.2f", invoiceItem.calculateTaxForPerItemDiscount())
                        + "(" + invoiceItem.getTaxRate() + "%)";
            }
            csvData = csvData + "\n";
        }

        // A blank separator row of empty cells between the items and the totals.
        csvData = csvData+","+","+","+","+NEW_LINE;

        // Totals block; column offset depends on how many per-item columns were added
        if(invoice.getDiscount().getDiscountType().equals("Per Item") && invoice.getTaxDetail().getTaxCalculationMethod().equals("Per Item")){

            // With both per-item columns the table is seven columns wide. Five leading commas put
            // the label under the amount column and the value under the tax column. No
            // whole-invoice discount row is written here, and the tax row needs no "None" check
            // because the method is "Per Item".
            csvData = csvData+","+","+","+","+","+lblSubTotal+","+currencySymbol+" "+String.format(Locale.US, "%.2f", invoice.calculateSubTotal())+
                    NEW_LINE;
            // Taxable amount is the subtotal minus the invoice's discount amount. For example, a
            // subtotal of 100 and a discount of 10 give 90.00.
            csvData = csvData + ",,,,,Taxable Amount, " + currencySymbol +" "+  String.format(Locale.US, "%.2f", (invoice.calculateSubTotal() - invoice.calculateDiscountAmount())) + "\n";
            csvData = csvData + ",,,,," + csvField(invoice.getTaxDetail().getTaxLabel()) + ","+ currencySymbol+" "+String.format(Locale.US, "%.2f", taxAmount)+NEW_LINE;
            csvData = csvData+",,,,,Shipping Amount,"+ currencySymbol + " "+String.format(Locale.US, "%.2f", invoice.getShippingInfo().getShippingAmount())+NEW_LINE;
            csvData = csvData+",,,,,Final Amount,"+ currencySymbol + " "+String.format(Locale.US, "%.2f", invoice.calculateFinalTotal())+NEW_LINE;


        }else if(invoice.getDiscount().getDiscountType().equals("Per Item") && !invoice.getTaxDetail().getTaxCalculationMethod().equals("Per Item")){
            // The table here is six columns wide (discount but no tax column), so four leading
            // commas put the value under the amount column.
            csvData = csvData+","+","+","+","+lblSubTotal+","+currencySymbol+" "+String.format(Locale.US, "%.2f", invoice.calculateSubTotal())+
                    NEW_LINE;
            // Tax rows are skipped entirely when the tax method is "None".
            if (!invoice.getTaxDetail().getTaxCalculationMethod().equals("None")) {
                csvData = csvData + ",,,,Taxable Amount, " + currencySymbol + " " + String.format(Locale.US, "%.2f", (invoice.calculateSubTotal() - invoice.calculateDiscountAmount())) + "\n";
                // The tax label and rate go through csvField together, so the whole text, such as
                // label(5.0%), stays in one cell.
                csvData = csvData + ",,,," + csvField(invoice.getTaxDetail().getTaxLabel() + "(" + taxRate + "%)") + "," + currencySymbol + " " +String.format(Locale.US, "%.2f", taxAmount) + NEW_LINE;
            }
            csvData = csvData+",,,,Shipping Amount,"+ currencySymbol + " "+String.format(Locale.US, "%.2f", invoice.getShippingInfo().getShippingAmount())+NEW_LINE;
            csvData = csvData+",,,,Final Amount,"+ currencySymbol + " "+String.format(Locale.US, "%.2f", invoice.calculateFinalTotal())+NEW_LINE;
        } else if(!invoice.getDiscount().getDiscountType().equals("Per Item") && invoice.getTaxDetail().getTaxCalculationMethod().equals("Per Item")){
            // Six columns again (tax but no discount column). The invoice-level discount is shown
            // here as its own row instead.
            csvData = csvData+","+","+","+","+lblSubTotal+","+currencySymbol+" "+String.format(Locale.US, "%.2f", invoice.calculateSubTotal())+
                    NEW_LINE;
            // A discount type other than "None", "Discount Percentage(%)" or "Flat Amount" writes
            // no discount row.
            if (!invoice.getDiscount().getDiscountType().equals("None")) {
                if (invoice.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
                    // A percentage discount shows its rate after the label. For example, a
                    // discountValue of 10 gives the Discount label followed by (10.0%).
                    csvData = csvData + ",,,," + lblDiscount + "(" + discountValue + "%)," + currencySymbol + " " + String.format(Locale.US, "%.2f", invoice.calculateDiscountAmount()) + NEW_LINE;
                } else if (invoice.getDiscount().getDiscountType().equals("Flat Amount")) {
                    csvData = csvData + ",,,," + lblDiscount + "," + currencySymbol + " " + String.format(Locale.US, "%.2f", invoice.calculateDiscountAmount()) + NEW_LINE;
                }
            }
            if (!invoice.getTaxDetail().getTaxCalculationMethod().equals("None")) {
                // Taxable amount uses the same subtraction as the other branches, with four
                // leading commas for this width.
                csvData = csvData + ",,,,Taxable Amount, " + currencySymbol + " " + String.format(Locale.US, "%.2f", (invoice.calculateSubTotal() - invoice.calculateDiscountAmount())) + "\n";
                // Unlike the branch above, the tax label here carries no rate.
                csvData = csvData + ",,,," + csvField(invoice.getTaxDetail().getTaxLabel()) + "," + currencySymbol + " " + String.format(Locale.US, "%.2f", taxAmount) + NEW_LINE;
            }
            csvData = csvData+",,,,Shipping Amount,"+ currencySymbol + " "+String.format(Locale.US, "%.2f", invoice.getShippingInfo().getShippingAmount())+NEW_LINE;
            csvData = csvData+",,,,Final Amount,"+ currencySymbol + " "+String.format(Locale.US, "%.2f", invoice.calculateFinalTotal())+NEW_LINE;

        } else {
            // Neither per-item column exists, so the table is five columns wide and three leading
            // commas put the value under the amount column.
            csvData = csvData+","+","+","+lblSubTotal+","+currencySymbol+" "+String.format(Locale.US, "%.2f", invoice.calculateSubTotal())+
                    NEW_LINE;
            if (!invoice.getDiscount().getDiscountType().equals("None")) {
                if (invoice.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
                    // Same discount-row rules as the tax-per-item branch, shifted one column left
                    // for the narrower table.
                    csvData = csvData + ",,," + lblDiscount + "(" + discountValue + "%)," + currencySymbol + " " + String.format(Locale.US, "%.2f", invoice.calculateDiscountAmount()) + NEW_LINE;
                } else if (invoice.getDiscount().getDiscountType().equals("Flat Amount")) {
                    csvData = csvData + ",,," + lblDiscount + "," + currencySymbol + " " + String.format(Locale.US, "%.2f", invoice.calculateDiscountAmount()) + NEW_LINE;
                }
            }

            if (!invoice.getTaxDetail().getTaxCalculationMethod().equals("None")) {
                csvData = csvData + ",,,Taxable Amount, " + currencySymbol + " " + String.format(Locale.US, "%.2f", (invoice.calculateSubTotal() - invoice.calculateDiscountAmount())) + "\n";

                // The rate is added in parentheses without a percent sign. For example, a taxRate
                // of 5.0 gives label(5.0).
                csvData = csvData + ",,," + csvField(invoice.getTaxDetail().getTaxLabel() + "(" + taxRate + ")") + "," + currencySymbol + " " + String.format(Locale.US, "%.2f", taxAmount) + NEW_LINE;
            }

            // The shipping amount is the same value shown in the shipment block, here formatted to
            // two decimals.
            csvData = csvData + ",,,Shipping Amount," + currencySymbol + " " + String.format(Locale.US, "%.2f", invoice.getShippingInfo().getShippingAmount()) + NEW_LINE;

            csvData = csvData + ",,,Final Amount," + currencySymbol + " " + String.format(Locale.US, "%.2f", invoice.calculateFinalTotal()) + NEW_LINE;

        }

        // Paid and Balance Due use three leading commas in every branch, whatever the table width.
        csvData = csvData + ",,,Paid," + currencySymbol + " " + String.format(Locale.US, "%.2f", invoice.getPaid()) + NEW_LINE;
        csvData = csvData + ",,,Balance Due," + currencySymbol + " " + String.format(Locale.US, "%.2f", invoice.getCalculatedBalanceDue()) + NEW_LINE;

        // Same path that share rebuilds. A file with that customer name is overwritten on each
        // export.
        String csvFilePath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + invoice.getCustomerFullName() + ".csv";

        FileOutputStream out;
        try {
            // If the file can't be created or opened, this returns false and share sends nothing.
            out = new FileOutputStream(csvFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            out.write(csvData.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is closed to release the descriptor before reporting failure. A second
            // error during that close is ignored because the result is already false.
            try { out.close(); } catch (IOException ignored) { }
            return  false;
        }

        try {
            // Success is logged only after close returns, so the bytes have been handed to the
            // file before the path is shared.
            out.close();
            Log.d(TAG, "File generated successfully");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
