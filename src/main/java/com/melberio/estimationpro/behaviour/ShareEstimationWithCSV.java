/*
 * Builds a CSV text of an estimation (business details from default shared preferences, customer
 * and shipping block, item table, totals) and shares it. share loads the preferences into a field,
 * prepareCSV reads that field, builds the text and writes it to the app's external files directory
 * under the customer's full name. Only if that write succeeds does share build a FileProvider URI
 * for the same path and open an ACTION_SEND chooser with it. Columns shown in the item table and
 * totals depend on whether discount type and tax calculation method equal "Per Item".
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
import com.melberio.estimationpro.domain.Estimation;
import com.melberio.estimationpro.domain.EstimationItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import static com.melberio.estimationpro.utils.CommonUtils.csvField;

public class ShareEstimationWithCSV implements ShareEstimation {
    static final String TAG = "ShareEstimationWithCSV";
    /**
     * Set at the start of every share call, so prepareCSV must only run after it is assigned.
     */
    private SharedPreferences defaultSharedPrefs;

    @Override
    public void share(Context context, Estimation estimation) {
        // Must come before prepareCSV, which reads this field for the business details.
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prepareCSV(context, estimation)) {
            // Rebuilds the path prepareCSV wrote to; the two expressions must stay identical or
            // the shared file will not be the one just written. Estimations for customers with the
            // same full name overwrite each other's file.
            String csvFilePath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + estimation.getCustomerFullName() + ".csv";
            final File recentFile = new File(csvFilePath);
            // The authority is the package name plus ".provider", so it has to match a
            // FileProvider declared with that authority or this call fails.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", recentFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, estimation.getCustomerFullName() + " Detail");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("text/csv");
            context.startActivity(Intent.createChooser(shareIntent, "Sending estimation"));
        }
    }

    /**
     * Returns true only when the file was opened, fully written and closed; any exception along
     * the way is printed and yields false, which makes share skip the chooser.
     */
    private boolean prepareCSV(Context context, Estimation estimation) {
        String companyName = defaultSharedPrefs.getString("business_name", "Your business name");
        String companyAddressLine1 = defaultSharedPrefs.getString("business_address_line1", "Business address line 1");
        String companyAddressLine2 = defaultSharedPrefs.getString("business_address_line2", "Business address line 2");
        String companyPhone = defaultSharedPrefs.getString("business_phone", "Business Phone");
        String companyWebsite = defaultSharedPrefs.getString("business_website", "Business Website");
        String companyEmail = defaultSharedPrefs.getString("business_email", "Business Email");
        // These four payment entries default to an empty string and are read but not written into
        // the CSV below.
        String paypalAddress = defaultSharedPrefs.getString("paypal_address", "");
        String bankDetail = defaultSharedPrefs.getString("bank_detail", "");
        String otherPaymentNotes = defaultSharedPrefs.getString("other_payment_notes", "");
        String chequePayableTo = defaultSharedPrefs.getString("cheque_payable_to", "");
        String taxCalculationMethod = estimation.getTaxDetail().getTaxCalculationMethod();
        double taxRate = estimation.getTaxDetail().getTaxRate();
        double taxAmount = estimation.calculateTaxAmount();
        double subTotal = estimation.calculateSubTotal();
        String currency = estimation.getCurrencySymbol();
        // Only shown in the totals block when the discount type is "Discount Percentage(%)".
        double discountRate = estimation.getDiscount().getDiscountValue();
        String description = context.getResources().getString(R.string.description);
        String quantity = context.getResources().getString(R.string.quantity);
        String quantityUnit = context.getResources().getString(R.string.quantity_unit);
        String price = context.getResources().getString(R.string.product_price);
        String amount = context.getResources().getString(R.string.amount);
        String sub_total = context.getResources().getString(R.string.sub_total);
        String discount = context.getResources().getString(R.string.discount);
        String tax = context.getResources().getString(R.string.tax);

        // The whole document is accumulated in one string and written in a single call at the end.
        String estiData = "";

        // Text values go through csvField while currency symbols and numbers are appended as they
        // are.
        estiData += "From," + csvField(companyName) + ",,Estimate," + csvField(estimation.getEstimationNo()) + ",\n";
        estiData += "Address," + csvField(companyAddressLine1) + ",,Date," + csvField(estimation.getDateCreated()) + "\n";
        estiData += "," + csvField(companyAddressLine2) + ",\n";
        estiData += "Ph," + csvField(companyPhone) + ",\n";
        estiData += "Email," + csvField(companyEmail) + ",,Web," + csvField(companyWebsite) + "\n";
        estiData += ",,,,\n";
        estiData += ",TO,, Shipment Deatil,,,\n";
        estiData += "Customer Name," + csvField(estimation.getCustomerFullName()) + ",, Ship Date," + csvField(estimation.getShippingInfo().getShippingDate()) + "\n";
        estiData += "Customer Mobile," + csvField(estimation.getCustomerMobile()) + ",,Ship Amount," + currency + " " + estimation.getShippingInfo().getShippingAmount() + "\n";
        estiData += "Customer Email," + csvField(estimation.getCustomerEmail()) + ",, Ship Via," + csvField(estimation.getShippingInfo().getShippingVia()) + "\n";
        estiData += "Customer Address," + csvField(estimation.getCustomerAddress()) + ",, Ship Tracking," + csvField(estimation.getShippingInfo().getTrackingNo()) + "\n";
        estiData += ",,, Fob," + csvField(estimation.getShippingInfo().getFOB()) + "\n";
        estiData += ",,,,\n";

        // The header has four fixed columns plus an optional discount column before amount and an
        // optional tax column after it, so item rows must add the same optional cells in the same
        // order.
        String titleRow = "";
        titleRow += description + ",";
        titleRow += quantity + ",";
        titleRow += quantityUnit + ",";
        titleRow += price;

        if (estimation.getDiscount().getDiscountType().equals("Per Item")) {
            titleRow += "," + discount;
        }
        titleRow += "," + amount;

        if (estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
            titleRow += "," + tax;
        }

        titleRow += "\n";
        estiData += titleRow;

        for (EstimationItem item : estimation.getEstimationItems()) {
            estiData += csvField(item.getItemFullName()) + ",";
            estiData += item.getQuantity() + ",";
            estiData += csvField(item.getQuantityUnit()) + ",";
            estiData += currency + " " + item.getPrice();
            if (estimation.getDiscount().getDiscountType().equals("Per Item")) {
                // Per-item discount cell shows the amount and the rate, and the amount cell is the
                // net line total; for quantity 2, price 10 and discount 2 it reads 18.00.
                estiData += "," + currency + String.format(Locale.US, "%.2f", item.calculateDiscount()) + "(" + item.getDiscountRate() + "%)";
                estiData += "," + currency + String.format(Locale.US, "%.2f", item.getQuantity()*item.getPrice()-item.calculateDiscount());
            } else {
                // Without per-item discount the amount is plain quantity times price, for example
                // 2 × 10 gives 10.00 × 2 = 20.00.
                estiData += ", " + currency + String.format(Locale.US, "%.2f", item.getQuantity()*item.getPrice());
            }

            if (estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                // Per-item tax cell uses calculateTaxForPerItemDiscount and the item's own tax
                // rate.
                estiData += "," + currency + String.format(Locale.US, "%.2f", item.calculateTaxForPerItemDiscount()) + "(" + item.getTaxRate() + "%)";
            }

            estiData += "\n";
        }

        estiData += ",,,,\n";

        // The number of leading commas in each branch places the label in the column just before
        // amount and the value under it; with both optional columns there are seven columns, so
        // five commas put the label under the amount header and the value under tax.
        if (estimation.getDiscount().getDiscountType().equals("Per Item") && estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
            estiData += ",,,,," + sub_total + "," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateSubTotal()) + "\n";
            // Taxable amount is subtotal minus total discount; a subtotal of 100 with a discount
            // of 10 gives 90.00.
            estiData += ",,,,,Taxable Amount, " + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateSubTotal() - estimation.calculateDiscountAmount()) + "\n";
            estiData += ",,,,," + csvField(estimation.getTaxDetail().getTaxLabel()) + "," + currency + " " + String.format(Locale.US, "%.2f", taxAmount) + "\n";
            estiData += ",,,,,Shipping Amount," + currency + " " + String.format(Locale.US, "%.2f", estimation.getShippingInfo().getShippingAmount()) + "\n";
            estiData += ",,,,,Final Amount," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateFinalTotal()) + "\n";
        } else if (estimation.getDiscount().getDiscountType().equals("Per Item") && !estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
            // Six columns here (discount but no tax), so four commas put the label under discount
            // and the value under amount.
            estiData += ",,,," + sub_total + "," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateSubTotal()) + "\n";
            // A tax method of "None" drops both the taxable amount and the tax lines.
            if (!estimation.getTaxDetail().getTaxCalculationMethod().equals("None")) {
                estiData += ",,,,Taxable Amount, " + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateSubTotal() - estimation.calculateDiscountAmount()) + "\n";
                estiData += ",,,," + csvField(estimation.getTaxDetail().getTaxLabel() + "(" + taxRate + "%)") + "," + currency + " " + String.format(Locale.US, "%.2f", taxAmount) + "\n";
            }

            estiData += ",,,,Shipping Amount," + currency + " " + String.format(Locale.US, "%.2f", estimation.getShippingInfo().getShippingAmount()) + "\n";
            estiData += ",,,,Final Amount," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateFinalTotal()) + "\n";
        } else if (!estimation.getDiscount().getDiscountType().equals("Per Item") && estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
            // Six columns (tax but no discount): four commas put the label under amount and the
            // value under tax.
            estiData += ",,,," + sub_total + "," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateSubTotal()) + "\n";
            // A discount line is written only for the types "Discount Percentage(%)" and "Flat
            // Amount"; "None" or any other type adds no line.
            if (!estimation.getDiscount().getDiscountType().equals("None")) {
                if (estimation.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
                    estiData += ",,,," + discount + "(" + discountRate + "%)," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateDiscountAmount()) + "\n";
                } else if (estimation.getDiscount().getDiscountType().equals("Flat Amount")) {
                    estiData += ",,,," + discount + "," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateDiscountAmount()) + "\n";
                }
            }

            if (!estimation.getTaxDetail().getTaxCalculationMethod().equals("None")) {
                estiData += ",,,,Taxable Amount, " + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateSubTotal() - estimation.calculateDiscountAmount()) + "\n";
                estiData += ",,,," + csvField(estimation.getTaxDetail().getTaxLabel()) + "," + currency + " " + String.format(Locale.US, "%.2f", taxAmount) + "\n";
            }

            estiData += ",,,,Shipping Amount," + currency + " " + String.format(Locale.US, "%.2f", estimation.getShippingInfo().getShippingAmount()) + "\n";
            estiData += ",,,,Final Amount," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateFinalTotal()) + "\n";
        } else {
            // Five base columns only, so three commas put the label under price and the value
            // under amount.
            estiData += ",,," + sub_total + "," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateSubTotal()) + "\n";
            if (!estimation.getDiscount().getDiscountType().equals("None")) {
                if (estimation.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
                    estiData += ",,," + discount + "(" + discountRate + "%)," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateDiscountAmount()) + "\n";
                } else if (estimation.getDiscount().getDiscountType().equals("Flat Amount")) {
                    estiData += ",,," + discount + "," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateDiscountAmount()) + "\n";
                }
            }

            if (!estimation.getTaxDetail().getTaxCalculationMethod().equals("None")) {
                estiData += ",,,Taxable Amount, " + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateSubTotal() - estimation.calculateDiscountAmount()) + "\n";
                estiData += ",,," + csvField(estimation.getTaxDetail().getTaxLabel() + "(" + taxRate + ")") + "," + currency + " " + String.format(Locale.US, "%.2f", taxAmount) + "\n";
            }

            estiData += ",,,Shipping Amount," + currency + " " + String.format(Locale.US, "%.2f", estimation.getShippingInfo().getShippingAmount()) + "\n";
            estiData += ",,,Final Amount," + currency + " " + String.format(Locale.US, "%.2f", estimation.calculateFinalTotal()) + "\n";
        }


        // Same path expression as in share; the file is created or truncated on each call.
        String CsvFilePath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + estimation.getCustomerFullName() + ".csv";
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(CsvFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // getBytes uses the platform default charset.
            outputStream.write(estiData.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            // Closes the stream before reporting failure so the file handle is not left open.
            try { outputStream.close(); } catch (IOException ignored) { }
            return false;
        }

        try {
            // A failed close also counts as failure, so the file is shared only after a clean
            // close.
            outputStream.close();
            Log.d(TAG, "File generated successfully");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
