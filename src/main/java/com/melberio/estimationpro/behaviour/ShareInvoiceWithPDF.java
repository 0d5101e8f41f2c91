/*
 * Builds an HTML invoice from stored business settings and an Invoice, writes it to app-specific
 * external storage as invoice.html, and shows it in a full-screen dialog WebView that can print it
 * or turn it into a shared PDF. share must run first, because it loads the default shared
 * preferences into the field that preparePDF reads, and it opens the dialog only when the file
 * write succeeds. The dialog loads the same invoice.html path. On request, or once the page loads,
 * it either sends the page to the system print service or uploads it through a Retrofit service.
 * In the upload case it downloads the returned PDF into invoice.pdf and offers it in a share
 * chooser. Both file names are fixed, so each run overwrites the files from the last one.
 */
package com.melberio.estimationpro.behaviour;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.activity.InvoiceItemsActivity;
import com.melberio.estimationpro.apiservice.FileUploadDownloadService;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.domain.InvoiceItem;
import com.melberio.estimationpro.responsemodel.FileUploadResponse;
import com.melberio.estimationpro.utils.AppCommonUtils;
import com.melberio.estimationpro.utils.RetrofitClientInstance;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the ShareInvoice strategy. The two flags from the constructor decide whether the
 * preview dialog prints or uploads automatically once the page has loaded.
 */
public class ShareInvoiceWithPDF implements ShareInvoice {

    /**
     * Filled by share on each call; preparePDF reads it without a null check, so calling
     * preparePDF before share fails on the first getString.
     */
    private SharedPreferences defaultSharedPrefs;
    private boolean shouldPrint;
    private boolean shouldGenPDF;
    /**
     * Holds the dialog most recently opened by showHTMLFileInWebview, and is replaced on each
     * successful share.
     */
    public FullScreenDialog fullScreenDialog;
    static final String TAG = "ShareInvoiceWithPDF";

    /**
     * Only stores the two flags; they are copied into the dialog when it is created, so changing
     * them later does not affect a dialog that is already showing.
     */
    public ShareInvoiceWithPDF(boolean shouldPrintInvoice, boolean shouldGeneratePDF){
        shouldPrint = shouldPrintInvoice;
        shouldGenPDF = shouldGeneratePDF;
    }

    @Override
    public void share(Context context, Invoice invoice) {

        // Loaded here rather than in the constructor because this is the first point where a
        // Context is available.
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preview is opened only after the HTML file is written, since the dialog reads that
        // file back from disk instead of receiving the markup.
        if(preparePDF(context,invoice)){
            showHTMLFileInWebview(context,invoice);
        }
    }

    /**
     * Builds the whole invoice page by string concatenation in document order: header, customer
     * and shipment block, item table, payment notes, and totals table. It then writes the page to
     * invoice.html in the app's external files directory. It returns true only when opening,
     * writing and closing the file all succeed, and false on the first failure. Every value typed
     * in by a user passes through escapeHtml before it enters the markup.
     */
    public boolean preparePDF(Context context,Invoice invoice){

        /*
            get shared preference data
         */
        String businessName = defaultSharedPrefs.getString("business_name", "Your business name"),
                registrationNumber = defaultSharedPrefs.getString("registration_number", ""),
                businessAddressLine1 = defaultSharedPrefs.getString("business_address_line1", "Business address line 1"),
                businessAddressLine2 = defaultSharedPrefs.getString("business_address_line2", "Business address line 2"),
                businessPhoneNumber = defaultSharedPrefs.getString("business_phone", "Business Phone"),
                businessWebsite = defaultSharedPrefs.getString("business_website", "Business Website"),
                businessEmail = defaultSharedPrefs.getString("business_email", "Business Email"),
                paymentDetailPayPal = defaultSharedPrefs.getString("paypal_address",""),
                paymentDetailBankTransfer = defaultSharedPrefs.getString("bank_detail",""),
                paymentDetailOther = defaultSharedPrefs.getString("other_payment_notes",""),
                paymentDetailCheque = defaultSharedPrefs.getString("cheque_payable_to",""),
                invoiceTerms = defaultSharedPrefs.getString("invoice_terms",""),
                customerTaxNoLabel = defaultSharedPrefs.getString("customer_tax_no_label", "Tax No");

        // The preference default covers only a missing key; a stored value that is blank or only
        // spaces would otherwise print an empty label before the customer's tax number.
        if(customerTaxNoLabel.trim().isEmpty()){
            customerTaxNoLabel = "Tax No";
        }

        String taxCalculationMethod = invoice.getTaxDetail().getTaxCalculationMethod();
        double taxRate = invoice.getTaxDetail().getTaxRate();

        double taxAmount = invoice.calculateTaxAmount();
        // Computed once here and reused in the Sub Total row further down.
        double subTotal = invoice.calculateSubTotal();

        // Placed in front of every money value without escaping.
        String currencySymbol = invoice.getCurrencySymbol();

        // Must match the name the dialog and the upload use when they build the same path.
        String fileName = "invoice";

        // Column and total labels come from string resources, so they follow the device language;
        // the other fixed labels in the markup are literal English.
        String billTo = context.getResources().getString(R.string.customer_name);
        String description = context.getResources().getString(R.string.description);
        String quantity = context.getResources().getString(R.string.quantity);
        String quantityUnit = context.getResources().getString(R.string.quantity_unit);
        String itemPrice = context.getResources().getString(R.string.item_price);
        String amount = context.getResources().getString(R.string.amount);
        String subTotalLabel = context.getResources().getString(R.string.sub_total);
        String taxLabel = context.getResources().getString(R.string.tax);
        String shippingLabel = context.getResources().getString(R.string.shipping);
        String discountLabel = context.getResources().getString(R.string.discount);
        String totalLabel = context.getResources().getString(R.string.total);

        // The markup starts as one constant prefix with the business header, invoice number, date
        // and customer name. The optional parts are appended below in the order they appear on the
        // page. Line breaks in the business name, address lines and email are turned into br tags
        // after escaping, so the inserted tags are not encoded themselves.
        String invoicePDFTemplateStart = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html>\n" +
                "  <head>\n" +
                "    <title>Invoice</title>\n" +
                "   \n" +
                "    <style type=\"text/css\">\n" +
                " *{ font-family: DejaVu Sans !important;}" +
                "    body {\n" +
                "}\n" +
                ".page-size-A4 {\n" +
                "  background: white;\n" +
                "  width: 21cm;\n" +
                "  height: 26.7cm;\n" +
                "  display: block;\n" +
                "  margin: 0 auto;\n" +
                "  margin-bottom: 0.5cm;\n" +
                "  font-family:Arial, Helvetica, sans-serif;\n" +
                "}\n" +
                "\n" +
                ".header{\n" +
                "   clear: both!important;\n" +
                "   padding-top: 10px!important;\n" +
                "   width: 720px;\n" +
                "   margin: auto;\n" +
                "}\n" +
                "\n" +
                ".invoice{\n" +
                "\tclear:both;\n" +
                "\tmargin:auto;\n" +
                "\twidth:720px;\n" +
                "\theight:auto;\n" +
                "\tborder-top:1px solid #000;\n" +
                "\n" +
                "}\n" +
                "\n" +
                "table{\n" +
                "\tcolor:#000;\n" +
                "\tfont-size:12px;\n" +
                "\n" +
                "}\n" +
                ".table-bd{\n" +
                "\n" +
                "  border-collapse: collapse;\n" +
                "}\n" +
                "p{\n" +
                "\tfont-size:12px;\n" +
                "}\n" +
                ".payment-detail{\n" +
                "  margin-top: 20px;\n" +
                "}\n" +
                "@media print {\n" +
                "  body, .page-size-A4 {\n" +
                "    margin: 0;\n" +
                "    box-shadow: 0;\n" +
                "  }\n" +
                "\n" +
                "}\n" +
                "\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "\n" +
                "    <div class=\"\">\n" +
                "      <div class=\"header\">\n" +
                "        <table width=\"100%\">\n" +
                "          <tr>\n" +
                "            <td width=\"70%\" valign=\"top\">\n" +
                "              <h2>"+escapeHtml(businessName).replace("\n", "<br />")+"</h2>\n" +
                "                <p>\n" +
                "                  "+escapeHtml(registrationNumber)+",<br>\n" +
                "                  "+escapeHtml(businessAddressLine1).replace("\n", "<br />")+",<br>\n" +
                "                  "+escapeHtml(businessAddressLine2).replace("\n", "<br />")+"<br>\n" +
                "                  Ph."+escapeHtml(businessPhoneNumber)+"<br>\n" +
                "                  Email:  "+escapeHtml(businessEmail).replace("\n", "<br />")+" || Web: "+escapeHtml(businessWebsite)+"\n" +
                "                </p>\n" +
                "            </td>\n" +
                "            <td valign=\"top\">\n" +
                "                <h4>Invoice: "+invoice.getInvoiceNo()+"</h4>\n" +
                "                <p>Date: "+invoice.getDateCreated()+"</p>\n" +
                "            </td>\n" +
                "          </tr>\n" +
                "        </table>\n" +
                "\n" +
                "\t    </div>\n" +
                "    <div class=\"invoice\">\n" +
                "      <!-- customer and shipment detail start-->\n" +
                "      <div class=\"customer-detail\">\n" +
                "      <table width=\"100%\">\n" +
                "        <tr>\n" +
                "          <td width=\"50%\" valign=\"top\">\n" +
                "            <h2>To</h2>\n" +
                "              <p>\n" +
                "                "+escapeHtml(invoice.getCustomerFullName())+",<br>\n";

                // Optional customer lines are added only when their text is non-empty. For
                // example, an empty company name leaves no blank line and no stray comma in the
                // address block.
                if (!invoice.getCustomerTaxNo().isEmpty()) {
                    invoicePDFTemplateStart += "                " + escapeHtml(customerTaxNoLabel) +":"+ escapeHtml(invoice.getCustomerTaxNo()) + ",<br>\n";
                }

                if(!invoice.getCustomerCompany().isEmpty()) {
                    invoicePDFTemplateStart += "                "+escapeHtml(invoice.getCustomerCompany())+",<br>\n";
                }

                if(!invoice.getCustomerAddress().isEmpty()) {
                    invoicePDFTemplateStart += "                "+escapeHtml(invoice.getCustomerAddress())+",<br>\n";
                }

                // The phone line is always added, even when the number is empty, unlike the
                // optional lines around it.
                invoicePDFTemplateStart += "                Ph."+escapeHtml(invoice.getCustomerMobile())+"<br>\n";

                if(!invoice.getCustomerEmail().isEmpty()) {
                    invoicePDFTemplateStart += "                Email."+escapeHtml(invoice.getCustomerEmail())+"<br>\n";
                }
                // Closes the customer cell and opens the right-hand cell, which holds the shipment
                // table or stays empty.
                invoicePDFTemplateStart += "              </p>\n" +
                "          </td>\n" +
                "          <td valign=\"top\">\n";
                // The shipment table appears when either a positive shipping amount or a carrier
                // name is set. When it appears, all five rows are printed, including any that are
                // empty.
                if(invoice.getShippingInfo().getShippingAmount() > 0.0 || !invoice.getShippingInfo().getShippingVia().isEmpty() ){
                    invoicePDFTemplateStart += "              <h4>Shipment Detail</h4>\n" +
                            "              <table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n" +
                            "        \t\t\t\t\t<tbody>\n" +
                            "                    <tr width=\"70%\">\n" +
                            "        \t\t\t\t\t\t  <td>Ship Date</td>\n" +
                            "        \t\t\t\t\t\t  <td><b>: "+invoice.getShippingInfo().getShippingDate()+"</b></td>\n" +
                            "        \t\t\t\t\t</tr>\n" +
                            "        \t\t\t\t\t <tr>\n" +
                            "        \t\t\t\t\t\t<td>Ship Amount</td>\n" +
                            "        \t\t\t\t\t\t<td><b>: "+currencySymbol+" "+invoice.getShippingInfo().getShippingAmount()+"</b></td>\n" +
                            "        \t\t\t\t\t</tr>\n" +
                            "\n" +
                            "        \t\t\t\t\t<tr>\n" +
                            "        \t\t\t\t\t\t<td>Ship Via</td>\n" +
                            "        \t\t\t\t\t\t<td><b>: "+escapeHtml(invoice.getShippingInfo().getShippingVia())+"</b></td>\n" +
                            "        \t\t\t\t\t</tr>\n" +
                            "        \t\t\t\t\t<tr>\n" +
                            "        \t\t\t\t\t\t<td>Ship Tracking</td>\n" +
                            "        \t\t\t\t\t\t<td><b>: "+escapeHtml(invoice.getShippingInfo().getTrackingNo())+" </b></td>\n" +
                            "        \t\t\t\t\t</tr>\n" +
                            "        \t\t\t\t\t<tr>\n" +
                            "        \t\t\t\t\t\t<td>FOB</td>\n" +
                            "        \t\t\t\t\t\t<td><b>: "+escapeHtml(invoice.getShippingInfo().getFOB())+" </b></td>\n" +
                            "        \t\t\t\t\t</tr>\n" +
                            "\n" +
                            "        \t\t\t\t</tbody>\n" +
                            "              </table>\n";
                }
                // Closes the customer table and opens the item table header. The header's column
                // count has to match the cells added for each item below.
                invoicePDFTemplateStart += "          </td>\n" +
                "        </tr>\n" +
                "      </table>\n" +
                "    </div>\n" +
                "      <!-- customer and shipment detail end-->\n" +
                "      <!--invoice items started-->\n" +
                "      <div class=\"invoice-items\">\n" +
                "\n" +
                "        <table cellpadding=\"5\" cellspacing=\"5\" border=\"0\" bordercolor=\"#000\" class=\"table-bd\" width=\"100%\">\n" +
                "    \t\t\t<thead align=\"left\" style=\"border-bottom:1px solid #000;border-top:1px solid #000\">\n" +
                "    \t\t\t\t<tr>\n" +
                "    \t\t\t\t\t<th width=\"50%\" style=\"border-left:1px solid #000;border-right:1px solid #000\">"+description+"</th>\n" +
                "    \t\t\t\t\t<th align=\"right\" style=\"border-right:1px solid #000\">"+itemPrice+"</th>\n" +
                "    \t\t\t\t\t<th align=\"right\" style=\"border-right:1px solid #000\">"+quantity+"</th>\n";
                // The discount and tax columns appear only for the Per Item mode, and these exact
                // strings are tested again inside the item loop. Changing one test without the
                // other misaligns the columns.
                if(invoice.getDiscount().getDiscountType().equals("Per Item")) {
                    invoicePDFTemplateStart += "    \t\t\t\t\t<th align=\"right\" style=\"border-right:1px solid #000\">"+discountLabel+"</th>\n";
                }
                if(invoice.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                    invoicePDFTemplateStart += "    \t\t\t\t\t<th align=\"right\" style=\"border-right:1px solid #000\">"+taxLabel+"</th>\n";
                }

                // The amount column is always last. With neither Per Item mode the table has four
                // columns; with both it has six.
                invoicePDFTemplateStart += "    \t\t\t\t\t<th align=\"right\" style=\"border-right:1px solid #000\">"+amount+"</th>\n" +
                "    \t\t\t\t</tr>\n" +
                "    \t\t\t</thead>\n" +
                "    <tbody style=\"border-bottom:1px solid #000;\">";

        // Adds one table row per invoice item; an empty item list leaves the body empty while the
        // totals are still printed.
        for(InvoiceItem item : invoice.getInvoiceItems()){


            // The row amount starts as quantity times price and is then adjusted in the same order
            // as the columns. For example, 2 × 50.0 gives 100.0; a Per Item discount of 10.0
            // lowers it to 90.0; a Per Item tax of 9.0 raises it to 99.0.
            double amountActual = item.getQuantity() * item.getPrice();

            invoicePDFTemplateStart += "<tr>";
            // The first cell stacks name, brand, code and description. Each optional part is added
            // only when non-empty, so missing parts leave no separator.
            invoicePDFTemplateStart += "<td style=\"border-left:1px solid #000;border-right:1px solid #000\">" + escapeHtml(item.getItemFullName());
            if (!item.getItemBrand().isEmpty()) {
                invoicePDFTemplateStart += "/" + escapeHtml(item.getItemBrand());
            }
            if (!item.getItemCode().isEmpty()) {
                invoicePDFTemplateStart += "<br/>HSN :" + escapeHtml(item.getItemCode());
            }
            if (!item.getItemDescription().isEmpty()) {
                invoicePDFTemplateStart += "<br/>" + escapeHtml(item.getItemDescription());
            }

            // Price and quantity are printed through default double-to-string conversion rather
            // than the two-decimal format used for the other amounts, so 50 shows as 50.0.
            invoicePDFTemplateStart += "</td><td align=\"right\" style=\"border-right:1px solid #000\">" + currencySymbol + item.getPrice() + "</td>" +
                    "<td align=\"right\" style=\"border-right:1px solid #000\">" + item.getQuantity() + " " + escapeHtml(item.getQuantityUnit()) + "</td>";
            if (invoice.getDiscount().getDiscountType().equals("Per Item")) {
                // Shows the discount amount with two decimals and the item's rate in brackets. For
                // example, 10.0 at rate 10.0 prints as 10.00(10.0%) after the currency symbol.
                invoicePDFTemplateStart += "<td align=\"right\"  style=\"border-right:1px solid #000\"> " + currencySymbol + String.format("%.2f", item.calculateDiscount()) + "(" + item.getDiscountRate() + "%)</td>";
                // The same calculateDiscount value shown in the cell is subtracted, so the
                // displayed amount matches the cells to its left.
                amountActual = amountActual - item.calculateDiscount();
            }
            if (invoice.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                invoicePDFTemplateStart += "<td align=\"right\"  style=\"border-right:1px solid #000\"> " + currencySymbol + String.format("%.2f", item.calculateTaxForPerItemDiscount()) + "(" + item.getTaxRate() + "%)</td>";
                // Adds the per-item tax after the discount, so the tax cell and the final amount
                // use the same value.
                amountActual = amountActual + item.calculateTaxForPerItemDiscount();
            }
            // String.format follows the default locale, so the decimal separator in the amounts
            // can differ by device language.
            invoicePDFTemplateStart += "<td align=\"right\" style=\"border-right:1px solid #000\"> " + currencySymbol + String.format("%.2f", amountActual) + "</td>";
            invoicePDFTemplateStart += "</tr>";

        }

                // Ends the item table and opens the lower table, whose left cell holds payment
                // notes and terms and whose right cell holds the totals.
                invoicePDFTemplateStart += "</tbody>\n" +
                "\n" +
                "        </table>\n" +
                "      </div>\n" +
                "      <!--invoice items end-->\n" +
                "      <div class=\"payment-detail\">\n" +
                "        <table width=\"100%\">\n" +
                "          <tr>\n" +
                "            <td width=\"50%\" valign=\"top\">\n";

                // The heading is printed only when at least one of the four payment preferences is
                // non-empty; each entry then appears only when it has text.
                if(!paymentDetailCheque.isEmpty() || !paymentDetailPayPal.isEmpty() || !paymentDetailBankTransfer.isEmpty() || !paymentDetailOther.isEmpty()){
                    invoicePDFTemplateStart += "              <strong>Payment Instructions</strong><br/>\n";
                    if(!paymentDetailCheque.isEmpty()){
                        invoicePDFTemplateStart += " Cheque payable to : "+escapeHtml(paymentDetailCheque)+"<br/>";
                    }
                    if(!paymentDetailPayPal.isEmpty()){
                        invoicePDFTemplateStart += "               Via Paypal<br/>\n" +
                                "               send payment to: "+escapeHtml(paymentDetailPayPal)+"<br/>\n";
                    }
                    if(!paymentDetailBankTransfer.isEmpty()){
                        invoicePDFTemplateStart += "               For bank transfer: "+escapeHtml(paymentDetailBankTransfer);
                    }
                    if(!paymentDetailOther.isEmpty()){
                        invoicePDFTemplateStart += "             </br>Payment Terms:, "+escapeHtml(paymentDetailOther) ;
                    }

                }

                // Terms are escaped first and only then have CRLF or LF line ends turned into br
                // tags. Doing it in the other order would encode the tags into visible text.
                if(!invoiceTerms.isEmpty()) {
                    invoiceTerms = escapeHtml(invoiceTerms).replaceAll("(\r\n|\n)", "<br />");
                    invoicePDFTemplateStart += "               <br/><strong>Terms and Conditions:</strong><br/>\n";
                    invoicePDFTemplateStart += "               " + invoiceTerms + "\n";
                }

                // The Sub Total row is left open here; the discount rows below begin with a
                // closing tr for it.
                invoicePDFTemplateStart += "            </td>\n" +
                "            <td width=\"50%\" valign=\"top\">\n" +
                "              <table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n" +
                "        \t\t\t\t\t<tbody><tr>\n" +
                "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Sub Total:</td>\n" +
                "\n" +
                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >"+currencySymbol+" "+String.format("%.2f", subTotal)+"</td>\n";


                    // The discount text is matched exactly. None adds nothing, and a type other
                    // than the two named ones, such as Per Item, also adds no discount row.
                    if(!invoice.getDiscount().getDiscountType().equals("None")) {

                        // In percentage mode the label shows the configured value. For example, a
                        // value of 10.0 prints Discount (10.0%) next to calculateDiscountAmount
                        // formatted to two decimals.
                        if (invoice.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
                            invoicePDFTemplateStart += "        \t\t\t\t\t</tr>\n" +
                            "        \t\t\t\t\t<tr>\n" +
                            "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Discount ("+invoice.getDiscount() .getDiscountValue()+"%): </td>\n" +
                            "\n" +
                            "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >"+currencySymbol+" "+String.format("%.2f", invoice.calculateDiscountAmount())+" </td>\n" +
                            "        \t\t\t\t\t</tr>\n";

                        } else if (invoice.getDiscount().getDiscountType().equals("Flat Amount")) {
                            invoicePDFTemplateStart += "        \t\t\t\t\t</tr>\n" +
                            "        \t\t\t\t\t<tr>\n" +
                            "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Discount : </td>\n" +
                            "\n" +
                            "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >"+currencySymbol+" "+String.format("%.2f", invoice.calculateDiscountAmount())+" </td>\n" +
                            "        \t\t\t\t\t</tr>\n";
                        }

                    }

                    // Any tax method other than None adds the Taxable Amt row. Its value is sub
                    // total minus discount amount: 200.00 minus 20.00 prints 180.00.
                    if(!invoice.getTaxDetail().getTaxCalculationMethod().equals("None")) {
                        invoicePDFTemplateStart += "        \t\t\t\t\t<tr>\n" +
                                "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Taxable Amt: </td>\n" +
                                "\n" +
                                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >" + currencySymbol + " " + String.format("%.2f", (invoice.calculateSubTotal() - invoice.calculateDiscountAmount())) + " </td>\n" +
                                "        \t\t\t\t\t</tr>\n" +
                                "        \t\t\t\t\t<tr>\n";

                        // The On Total branch shows the rate in the tax labels; the per-item
                        // branch below shows only names, because rates can differ between items.
                        if (invoice.getTaxDetail().getTaxCalculationMethod().equals("On Total")) {

                            // A combined tax type is split evenly into two rows. A rate of 18.0
                            // prints CGST(9.0%) and SGST(9.0%), and a tax amount of 36.0 prints
                            // 18.00 on each row.
                            if (invoice.getTaxType().equals(Invoice.TAX_TYPE_CGST_SGST)) {
                                invoicePDFTemplateStart += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">CGST(" + (invoice.getTaxDetail().getTaxRate() / 2.0) + "%): </td>\n" +
                                        "\n" +
                                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + currencySymbol + " " + String.format("%.2f", invoice.calculateTaxAmount() / 2) + " </td>\n" +
                                        "        \t\t\t\t\t</tr>\n";
                                invoicePDFTemplateStart += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">SGST(" + (invoice.getTaxDetail().getTaxRate() / 2.0) + "%): </td>\n" +
                                        "\n" +
                                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + currencySymbol + " " + String.format("%.2f", (invoice.calculateTaxAmount() / 2)) + " </td>\n" +
                                        "        \t\t\t\t\t</tr>\n";

                            } else if (invoice.getTaxType().equals(Invoice.TAX_TYPE_IGST)) {
                                // A single tax type prints the full rate and full amount in one
                                // row.
                                invoicePDFTemplateStart += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">IGST(" + invoice.getTaxDetail().getTaxRate() + "%): </td>\n" +
                                        "\n" +
                                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + currencySymbol + " " + String.format("%.2f", invoice.calculateTaxAmount()) + " </td>\n" +
                                        "        \t\t\t\t\t</tr>\n";

                            } else {
                                // Any other tax type uses the user's own tax label, escaped
                                // because it is free text.
                                invoicePDFTemplateStart += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">" + escapeHtml(invoice.getTaxDetail().getTaxLabel()) + "(" + invoice.getTaxDetail().getTaxRate() + "%): </td>\n" +
                                        "\n" +
                                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + currencySymbol + " " + String.format("%.2f", invoice.calculateTaxAmount()) + " </td>\n" +
                                        "        \t\t\t\t\t</tr>\n";
                            }

                        } else {
                            // The per-item case splits the total tax in half for the combined
                            // type, just as the On Total case does, but without a rate in the
                            // labels.
                            if (invoice.getTaxType().equals(Invoice.TAX_TYPE_CGST_SGST)) {
                                invoicePDFTemplateStart += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">CGST: </td>\n" +
                                        "\n" +
                                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + currencySymbol + " " + String.format("%.2f", invoice.calculateTaxAmount() / 2) + " </td>\n" +
                                        "        \t\t\t\t\t</tr>\n";
                                invoicePDFTemplateStart += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">SGST: </td>\n" +
                                        "\n" +
                                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + currencySymbol + " " + String.format("%.2f", (invoice.calculateTaxAmount() / 2)) + " </td>\n" +
                                        "        \t\t\t\t\t</tr>\n";

                            } else if (invoice.getTaxType().equals(Invoice.TAX_TYPE_IGST)) {
                                invoicePDFTemplateStart += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">IGST: </td>\n" +
                                        "\n" +
                                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + currencySymbol + " " + String.format("%.2f", invoice.calculateTaxAmount()) + " </td>\n" +
                                        "        \t\t\t\t\t</tr>\n";
                            } else {
                                // Falls back to the user's tax label for any tax type other than
                                // the two named constants.
                                invoicePDFTemplateStart += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">" + escapeHtml(invoice.getTaxDetail().getTaxLabel()) + ": </td>\n" +
                                        "\n" +
                                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + currencySymbol + " " + String.format("%.2f", invoice.calculateTaxAmount()) + " </td>\n" +
                                        "        \t\t\t\t\t</tr>\n";

                            }

                        }

                    }
                    // shipping
                    invoicePDFTemplateStart += "                  <tr>\n" +
                    "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Shipping Amount: </td>\n" +
                    "\n" +
                    "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"> "+currencySymbol+" "+String.format("%.2f",invoice.getShippingInfo().getShippingAmount())+" </td>\n" +
                    "        \t\t\t\t\t</tr>\n";

                    // Total
                    invoicePDFTemplateStart += "                  <tr>\n" +
                    "        \t\t\t\t\t\t<td style=\"padding: 10px 0;border-top:1px solid #000;\" align=\"right\"><b>Total: </b></td>\n" +
                    "\n" +
                    "        \t\t\t\t\t\t<td align=\"right\" style=\"padding: 10px 0;border-top:1px solid #000;\"  ><b> "+currencySymbol+" "+String.format("%.2f",invoice.calculateFinalTotal())+" </b></td>\n" +
                    "        \t\t\t\t\t</tr>\n";

                    // The Paid row is shown only for a positive paid amount; the Balance Due row
                    // after it is always printed.
                    if(invoice.getPaid() > 0.0){
                        invoicePDFTemplateStart += "                  <tr>\n" +
                                "        \t\t\t\t\t\t<td style=\"padding: 10px 0;\" align=\"right\"><b>Paid: </b></td>\n" +
                                "\n" +
                                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding: 10px 0;\"  ><b> "+currencySymbol+" "+String.format("%.2f",invoice.getPaid())+" </b></td>\n" +
                                "        \t\t\t\t\t</tr>\n";
                    }

                    //BalanceDue
                    invoicePDFTemplateStart += "<tr>\n" +
                    "        \t\t\t\t\t\t<td style=\"padding: 10px 0;border-top:1px solid #000;\" align=\"right\"><b>Balance Due: </b></td>\n" +
                    "\n" +
                    "        \t\t\t\t\t\t<td align=\"right\" style=\"padding: 10px 0;border-top:1px solid #000;\"  ><b> "+currencySymbol+" "+String.format("%.2f",invoice.getCalculatedBalanceDue())+" </b></td>\n" +
                    "        \t\t\t\t\t</tr>\n" +
                    "        \t\t\t\t</tbody></table>\n" +
                    "\n" +
                    "            </td>\n" +
                    "          </tr>\n" +
                    "        </table>\n" +
                    "      </div>\n" +
                    "    </div>\n" +
                    "  </body>\n" +
                    "</html>";

                    // The same directory and name are rebuilt by the dialog, the upload and the
                    // print helpers, so all of them read the file written here.
                    String filePath =  context.getExternalFilesDir(null).getAbsolutePath() + "/"+fileName+".html";
                    FileOutputStream fOut;
                    try {
                        // Opening the stream truncates any earlier invoice.html, so the preview
                        // always shows the invoice from this call.
                        fOut = new FileOutputStream(filePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }
                    try {
                        // getBytes uses the platform default charset, which on Android is UTF-8.
                        fOut.write(invoicePDFTemplateStart.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Closes the stream before returning false on a write failure; an error
                        // from that close is ignored, since the call has already failed.
                        try { fOut.close(); } catch (IOException ignored) { }
                        return false;
                    }

                    // Success is reported only after close succeeds, so the dialog never opens on
                    // a file that might not be fully written.
                    try {
                        fOut.close();
                        Log.d(TAG, "File generated successfully");
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
    }


    /**
     * Encodes the characters that HTML treats as markup, such as <, >, &, quotes and apostrophes,
     * after turning any object into text with String.valueOf. A null input returns null.
     */
    private static String escapeHtml(Object value) {
        return value == null ? null : TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Passes the constructor flags and the invoice to a new dialog before showing it; onCreate
     * needs the invoice to be set already.
     */
    private void showHTMLFileInWebview(Context context,Invoice invoice) {
        fullScreenDialog = new FullScreenDialog();
        fullScreenDialog.setShouldPrintEstimation(shouldPrint);
        fullScreenDialog.setShouldGeneratePDF(shouldGenPDF);

        // The context must be an InvoiceItemsActivity, or the cast throws ClassCastException; its
        // support fragment manager hosts the dialog.
        androidx.fragment.app.FragmentManager fm = ((InvoiceItemsActivity)context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fullScreenDialog.setInvoice(invoice);
        // show commits the transaction it is given, so no separate commit is needed.
        fullScreenDialog.show(ft, FullScreenDialog.TAG);
    }

    /**
     * Full-screen preview of invoice.html with a toolbar for closing, sharing as PDF and printing.
     * Its invoice and flags are set through setters before show, and are not saved in arguments.
     */
    public static class FullScreenDialog extends DialogFragment {

        public static final String TAG = "FullScreenDialog";
        private WebView webView;
        /**
         * Built in onCreateView; upload and download callbacks show and dismiss it, so they depend
         * on the view having been created first.
         */
        AlertDialog progressDialog;
        AlertDialog.Builder builder;
        private boolean shouldPrintEstimation = false;
        private boolean shouldGeneratePDF = false;
        private Invoice invoice;
        /**
         * Set from the upload response and read by downloadEstimationPDF, which passes it to the
         * server to fetch the converted PDF.
         */
        String estimationFileName = "";


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Applies the full-screen style; it has to be set in onCreate, before the dialog is
            // built.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
            // A dialog the system rebuilt, after a rotation or a restart, has no invoice,
            // so it closes.
            if (invoice == null) {
                dismiss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Resizes the window after the dialog starts so the preview fills the screen
                // instead of wrapping its content.
                dialog.getWindow().setLayout(width, height);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflates with the activity's inflater; the result of the super call is not used.
            View v = getActivity().getLayoutInflater().inflate(R.layout.estimation_preview_dialog, container, false);

            webView = v.findViewById(R.id.web_view);

            Toolbar toolbar = v.findViewById(R.id.toolbar);
            toolbar.setTitle("Invoice Preview");

            toolbar.setNavigationIcon(R.mipmap.ic_clear_white_24dp);
            // The navigation icon closes the preview without further steps.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {
                        // Share works only with a network, because the PDF is made by the server
                        // from the uploaded HTML.
                        case R.id.action_share:
                            if(AppCommonUtils.isNetworkAvailable(getActivity())) {
                                uploadEstimationForPDF(getActivity());
                            } else {
                                Toast.makeText(getActivity(), "To generate PDF internet connectivity is required in your device.", Toast.LENGTH_LONG).show();
                            }
                            return true;

                        // Print sends the page already shown in the WebView to the system print
                        // dialog.
                        case R.id.action_print:
                            createWebPrintJob(getActivity(), webView);
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // The menu is inflated after the listener is attached; both apply to the same toolbar.
            toolbar.inflateMenu(R.menu.preview_dialog_menu);

            /*
                            loading HTML file into webview
                         */
            String fileName = "invoice";

            // Rebuilds the path preparePDF wrote; if either name changes, the preview would load a
            // missing file.
            String filePath =  getActivity().getExternalFilesDir(null).getAbsolutePath() + "/"+fileName+".html";
            String url = "file:///"+filePath;

            webView.loadUrl(url);

            WebSettings settings = webView.getSettings();
            // File access is enabled so the WebView may load the local file URL, while file URLs
            // are still blocked from reading other files.
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowContentAccess(true);

            /*
                enable Java script for webview
             */
            settings.setJavaScriptEnabled(true);
            // Pinch zoom works without on-screen buttons; overview mode, wide viewport and a
            // starting scale of 1 zoom out so the fixed-width page fits on the screen.
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            webView.setInitialScale(1);

            // Created once here so the upload, download and file-writing steps can show and
            // dismiss it.
            progressDialog = getDialogProgressBar().create();

            // The automatic actions run from onPageFinished. A WebView keeps only one client, so
            // if both flags are set, the client set for PDF generation replaces this one and only
            // the upload runs.
            if(shouldPrintEstimation){
                // The print job waits for the page to finish loading, or it prints a blank page.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        createWebPrintJob(getActivity(), view);
                    }
                });
            }

            if(shouldGeneratePDF){
                // Starts the upload once the page has loaded; without a network it only shows a
                // message.
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {

                        if(AppCommonUtils.isNetworkAvailable(getActivity())) {
                            uploadEstimationForPDF(getActivity());
                        }else{
                            Toast.makeText(getActivity(), "To generate PDF internet connectivity is required in your device.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            return v;
        }

        /**
         * Builds and caches a builder whose view is a single wrap-content progress bar. A later
         * call returns the same builder instead of making a new one.
         */
        public AlertDialog.Builder getDialogProgressBar(){
            if(builder == null){
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Generating PDF...");
                final ProgressBar progressBar = new ProgressBar(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                progressBar.setLayoutParams(lp);
                builder.setView(progressBar);
            }
            return builder;
        }

        /**
         * Sends invoice.html as a multipart form field named file with type text/html, shows the
         * progress dialog while it is sent, and chains to the download when the server answers.
         * Each failure dismisses the dialog and shows a message.
         */
        private void uploadEstimationForPDF(Context context) {
            progressDialog.show();
            String fileName = "/invoice.html";
            String filePath =  getContext().getExternalFilesDir(null).getAbsolutePath() + fileName;

            // Each upload creates a fresh service proxy from the shared Retrofit instance.
            FileUploadDownloadService uploadService = RetrofitClientInstance.getRetrofitInstance().create(FileUploadDownloadService.class);

            File file = new File(filePath);
            final RequestBody requestBody =  RequestBody.create(MediaType.parse("text/html"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

            Call<FileUploadResponse> fileUploadCall = uploadService.upload(part);
            // enqueue runs the call in the background; Retrofit on Android delivers these
            // callbacks on the main thread, so they can touch views and show toasts.
            fileUploadCall.enqueue(new Callback<FileUploadResponse>() {
                @Override
                public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {

                    if(response.isSuccessful()){
                        Log.d(TAG, "success");
                        Log.d(TAG,response.body().getFile_name());
                        // The server returns the name under which it stored the file; the download
                        // asks for the PDF by that name.
                        estimationFileName = response.body().getFile_name();
                        // The progress dialog stays open on success, because the download and the
                        // disk write continue the same visible operation.
                        downloadEstimationPDF(context);
                    }else{
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "Error while generating estimation PDF.", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                    Log.d(TAG,String.valueOf(t.getMessage()));
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, "Error while generating estimation PDF.", Toast.LENGTH_LONG).show();
                }
            });

        }

        /**
         * Fetches the converted PDF by the stored file name and hands the body to
         * writeResponseBodyToDisk. Each failure path closes the progress dialog and shows a short
         * message.
         */
        private void downloadEstimationPDF(Context context) {

            FileUploadDownloadService downloadService = RetrofitClientInstance.getRetrofitInstance().create(FileUploadDownloadService.class);
            Call<ResponseBody> call = downloadService.downloadEstimationFile(estimationFileName);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    if(response.isSuccessful()){
                        Log.d(TAG, "server contacted and has file");
                        // The share chooser is opened from inside writeResponseBodyToDisk on
                        // success; a failed write is told to the user.
                        boolean writtenToDisk = writeResponseBodyToDisk(context,response.body());
                        Log.d(TAG, "file download was a success? " + writtenToDisk);
                        if (!writtenToDisk) {
                            Toast.makeText(context, "Error while generating estimation PDF.", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // A non-2xx response dismisses the dialog here, because
                        // writeResponseBodyToDisk is not reached on this path.
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "Error while generating estimation PDF.", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "server contact failed");
                    }
                }

                // Network or conversion failures include the exception message in the toast.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, "Error while generating estimation PDF. Reason:"+t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }

        /**
         * Streams the response body into invoice.pdf and then opens the share chooser. It returns
         * true once the chooser has been started and false on any I/O error. Both streams are
         * closed in finally, and the progress dialog is dismissed on every path, guarded by
         * isShowing so repeat calls do nothing.
         */
        private boolean writeResponseBodyToDisk(Context context, ResponseBody body) {
            try {
                // Overwrites any PDF from an earlier share, because the name is fixed.
                String filePath = context.getExternalFilesDir(null).getAbsolutePath() + "/invoice.pdf";
                File futureStudioIconFile = new File(filePath);

                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    // Copies in 4096-byte chunks. A 10,000-byte body takes reads of 4096, 4096 and
                    // 1808 bytes, and the log shows 4096, 8192 and 10000 against the reported
                    // length.
                    byte[] fileReader = new byte[4096];

                    // contentLength is used only in the log message and is -1 when the server does
                    // not send a length.
                    long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(futureStudioIconFile);

                    while (true) {
                        // read returns -1 at end of stream, which ends the loop; any other count
                        // is written as is.
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                        fileSizeDownloaded += read;

                        Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                    }

                    // Flushed before sharing so the receiving app sees the whole file.
                    outputStream.flush();

                    // The dialog is dismissed before the chooser opens, so it does not stay over
                    // the chooser.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    // Shares the file that was just written, using the invoice set on this dialog
                    // for the message text.
                    shareEstimationInPDFFile(context,invoice);
                    return true;
                } catch (IOException e) {
                    return false;
                } finally {
                    // Closing here also runs on the success and error returns above. If a close
                    // throws, the outer catch turns it into false.
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }

                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                }
            } catch (IOException e) {
                // Reached when closing a stream throws; the dialog is still closed so the screen
                // is not left blocked.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                return false;
            }
        }


        /**
         * Renders the WebView directly to invoice.pdf on A4 at 600 dpi with no margins, handing
         * the WebView's print adapter to PdfPrint together with the target directory and file
         * name.
         */
        private void generateEstimationPDF(Context context, WebView webView){
            PrintAttributes attr = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();


            // The directory path ends in a slash and PdfPrint receives the file name separately.
            File path = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/");
            PdfPrint pdfPrint = new PdfPrint(attr);
            pdfPrint.print(webView.createPrintDocumentAdapter("invoice.pdf"), path, "invoice.pdf");

        }

          /**
           * Builds a content URI for invoice.pdf through FileProvider and sends it with
           * ACTION_SEND through a chooser. The authority is the package name plus .provider, so a
           * provider with that authority must cover the external files directory, or getUriForFile
           * throws IllegalArgumentException.
           */
          private void shareEstimationInPDFFile(Context context,Invoice invoice) {
            String fileName = "/invoice.pdf";
            String filePath =  context.getExternalFilesDir(null).getAbsolutePath() + fileName;
            File file = new File(filePath);
            Uri pdfUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", file);

            Intent intent = new Intent();
            // A chooser lets the user pick any app that accepts application/pdf, instead of a
            // fixed one.
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,"Estimate:"+invoice.getCustomerFullName() +" Detail");
            intent.putExtra(Intent.EXTRA_STREAM, pdfUri );
            intent.setType("application/pdf");

            // Starting from the given context means the chooser opens even when this runs from a
            // network callback.
            context.startActivity(Intent.createChooser(intent, "Sending invoice"));
        }

        /**
         * Reports whether the named package is installed: getPackageInfo returns normally when it
         * is and throws NameNotFoundException when it is not.
         */
        public static boolean isAppAvailable(Context context, String appName){
            PackageManager pm = context.getPackageManager();
            try{
                // The GET_ACTIVITIES flag only widens what is returned; the call is used here just
                // for whether it throws.
                pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
                return true;
            }catch(PackageManager.NameNotFoundException e){
                return false;
            }
        }

        /**
         * Builds a send intent with the invoice PDF attached and the customer name in the subject.
         * It is directed to the package named in the check below when that package is installed,
         * and opened directly from the fragment without a chooser.
         */
        private void shareEstimationPDFInEmail(Context context,Invoice invoice) {
            String fileName = "/invoice.pdf";
            String filePath =  context.getExternalFilesDir(null).getAbsolutePath() + fileName;
            File file = new File(filePath);
            Uri pdfUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", file);

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // When the package is missing, setPackage is skipped, so any app that handles the
            // intent can receive it.
            if(isAppAvailable(context,"com.google.android.gm")){
                emailIntent.setPackage("com.google.android.gm");
            }

            // The recipient list holds one empty address, so the user enters the recipient in the
            // receiving app.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{""});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Estimate:"+invoice.getCustomerFullName() +" Detail");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"");

            emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri );

            // Uses the fragment's startActivity, so the fragment must still be attached to an
            // activity when this runs.
            startActivity(emailIntent);
        }

        /*
                method used to Print html file
             */
        public void createWebPrintJob(Context context, WebView webView) {

            // Works on whatever page the given WebView shows at the time of the call; before
            // loading finishes that may be an empty page.
            WebView myWebView = webView;

            //Get PrintManager from the Context
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

            //Get a PrintDocumentAdapter from the WebView
            PrintDocumentAdapter adapter = myWebView.createPrintDocumentAdapter();

            //Start a print job with the WebView adapter
            String jobName = "Estimation";
            // Default print attributes leave paper size and other options to the system print
            // dialog.
            printManager.print(jobName, adapter, new PrintAttributes.Builder().build());
        }

        /**
         * Must be called before show; onCreate dismisses the dialog when no invoice is set.
         */
        public void setInvoice(Invoice invoice) {
            this.invoice = invoice;
        }

        /**
         * Read in onCreateView, so it must be set before the view is created to take effect.
         */
        public void setShouldGeneratePDF(boolean shouldGeneratePDF) {
            this.shouldGeneratePDF = shouldGeneratePDF;
        }

        /**
         * Read in onCreateView along with the PDF flag; when both are true, the PDF behaviour wins
         * because its client is set last.
         */
        public void setShouldPrintEstimation(boolean shouldPrintEstimation) {
            this.shouldPrintEstimation = shouldPrintEstimation;
        }
    }
}
