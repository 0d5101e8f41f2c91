/*
 * Builds an HTML estimate from the stored business settings and an Estimation, writes it to
 * estimation.html in the app's external files directory, and opens a full-screen preview dialog
 * that loads that file. share runs these two steps in order and opens the preview only when the
 * write succeeded. From the preview the user can send the page to the system print service. The
 * user can also upload the HTML to a remote service, download the PDF it returns to estimation.pdf
 * in the same directory, and offer that file through a send chooser. The constructor flags make
 * the preview start printing or PDF generation by itself once the page has loaded, and both files
 * use fixed names, so each run overwrites the last output.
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
import com.melberio.estimationpro.activity.EstimationItemsActivity;
import com.melberio.estimationpro.apiservice.FileUploadDownloadService;
import com.melberio.estimationpro.domain.Estimation;
import com.melberio.estimationpro.domain.EstimationItem;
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
 * Implements ShareEstimation by rendering to HTML and handing off to FullScreenDialog; an instance
 * keeps the two start-up flags and the last dialog it opened.
 */
public class  ShareEstimationWithPDF implements ShareEstimation {
    /**
     * Set by share and read by preparePDF, so preparePDF must not run on an instance before share
     * has been called on it, or this is still null.
     */
    private SharedPreferences defaultSharedPrefs;
    static final String TAG = "ShareEstimationWithPDF";
    /**
     * Copied into each new dialog; when true the preview prints as soon as its page has finished
     * loading.
     */
    private boolean shouldPrint;
    /**
     * Copied into each new dialog; when true the preview starts the PDF upload as soon as its page
     * has finished loading.
     */
    private boolean shouldGenPDF;
    /**
     * Replaced by a new dialog on every share call whose HTML write succeeded.
     */
    public FullScreenDialog fullScreenDialog;

    public ShareEstimationWithPDF(boolean shouldPrint,boolean shouldGenPDF){
        this.shouldPrint = shouldPrint;
        this.shouldGenPDF = shouldGenPDF;
    }
    /**
     * Loads the default preferences before preparePDF reads them; if the HTML file cannot be
     * opened, written or closed, no preview is shown and the failure only reaches the stack trace.
     */
    @Override
    public void share(Context context,Estimation estimation) {
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(preparePDF(context,estimation)){
            showHTMLFileInWebview(context,estimation);
        }
    }

    /**
     * Assembles the whole page as one string in document order and writes it to estimation.html,
     * returning true only when open, write and close all succeed. Missing preference keys fall
     * back to placeholder text for the business block and to empty strings for the payment fields,
     * and those empty fields suppress their lines further down.
     */
    public boolean  preparePDF(Context context,Estimation estimation){
        String strBusinessName = defaultSharedPrefs.getString("business_name", "Your business name");
        String strRegistrationNumber = defaultSharedPrefs.getString("registration_number", "");
        String strBusinessAddressLine1 = defaultSharedPrefs.getString("business_address_line1", "Business address line 1");
        String strBusinessAddressLine2 = defaultSharedPrefs.getString("business_address_line2", "Business address line 2");
        String strBusinessPhone = defaultSharedPrefs.getString("business_phone", "Business Phone");
        String strBusinessWebsite = defaultSharedPrefs.getString("business_website", "Business Website");
        String strBusinessEmail = defaultSharedPrefs.getString("business_email", "Business Email");

        String strPayPalAddress = defaultSharedPrefs.getString("paypal_address", "");
        String strBankDetail = defaultSharedPrefs.getString("bank_detail", "");
        String strPaymentTerms = defaultSharedPrefs.getString("other_payment_notes", "");
        String strPayableTo = defaultSharedPrefs.getString("cheque_payable_to", "");
        String strEstimationTerms = defaultSharedPrefs.getString("estimation_terms", "");
        String strTaxLabel =  defaultSharedPrefs.getString("customer_tax_no_label", "Tax No");
        // The default above applies only when the key is absent; a stored blank value such as "  "
        // would otherwise put a bare ":" before the customer tax number, so it is reset to "Tax
        // No" as well.
        if(strTaxLabel.trim().isEmpty()){
            strTaxLabel = "Tax No";
        }
        // Used as the prefix of every money cell in the item table, the shipment block and the
        // totals.
        String currencySymbol = estimation.getCurrencySymbol();
        // Column headings come from string resources and so follow the device language, while the
        // other labels in the page are fixed English text.
        String descriptionLabel =  context.getResources().getString(R.string.description);
        String quantityLabel =  context.getResources().getString(R.string.quantity);
        String priceLabel =  context.getResources().getString(R.string.item_price);
        String totalLabel =  context.getResources().getString(R.string.amount);
        String taxLabelIntl =  context.getResources().getString(R.string.tax);
        String discountLabel =  context.getResources().getString(R.string.discount);

        // Built by repeated += concatenation; the order of the appends is the order of the markup,
        // so a block cannot be moved without moving its opening and closing tags too.
        String strOutput = "";

        // Fixed head with inline CSS, with 720px centred header and invoice blocks and 12px table
        // and paragraph text, then a header table with the business block at 70% width and the
        // estimate number and date on the right. Line breaks in name, address lines and email
        // become <br />, and stored text is inserted as is, so markup characters in it render as
        // HTML.
        strOutput += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n"+
                "<html>\n"+
                "  <head>\n" +
                "    <title>Invoice</title>\n" +
                "   \n"+
                "    <style type=\"text/css\">\n"+
                " *{ font-family: DejaVu Sans !important;}"+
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
                "\n.header{\n"+
                "   clear: both!important;\n"+
                "   padding-top: 10px!important;\n"+
                "   width: 720px;\n" +
                "   margin: auto;\n"+
                "}\n" +
                "\n.invoice{\n" +
                "\tclear:both;\n" +
                "\tmargin:auto;\n" +
                "\twidth:720px;\n" +
                "\theight:auto;\n" +
                "\tborder-top:1px solid #000;\n" +
                "\n}\n"+
                "\ntable{\n" +
                "\tcolor:#000;\n" +
                "\tfont-size:12px;\n" +
                "\n}\n" +
                ".table-bd{\n"+
                "\n  border-collapse: collapse;\n"+
                "}\n" +
                "p{\n" +
                "\tfont-size:12px;\n" +
                "}"+
                "\n.payment-detail{\n"+
                "  margin-top: 20px;\n"+
                "}\n"+
                "@media print {\n" +
                "  body, .page-size-A4 {\n" +
                "    margin: 0;\n" +
                "    box-shadow: 0;\n" +
                "  }\n" +
                "\n}\n"+
                "\n    </style>"+
                "\n  </head>\n" +
                "  <body>\n" +

                "\n    <div class=\"\">\n" +
                "      <div class=\"header\">\n"+

                "        <table width=\"100%\">\n"+
                "          <tr>\n"+
                "            <td width=\"70%\" valign=\"top\">\n"+
                "              <h2>" + strBusinessName.replace("\n", "<br />")+"</h2>\n" +
                "                <p>\n" +
                "                  "+strRegistrationNumber+",<br>\n"+
                "                  "+strBusinessAddressLine1.replace("\n", "<br />")+",<br>\n"+
                "                  "+strBusinessAddressLine2.replace("\n", "<br />")+"<br>\n"+
                "                  Ph."+strBusinessPhone+"<br>\n"+
                "                  Email:  "+strBusinessEmail.replace("\n", "<br />")+" || Web: "+strBusinessWebsite+
                "\n                </p>\n"+
                "            </td>\n"+
                "            <td valign=\"top\">\n" +
                "                <h4>Estimate: "+estimation.getEstimationNo()+"</h4>\n"+
                "                <p>Date: "+estimation.getDateCreated()+"<br/>";
      // The type line is added only when non-empty; a null here would throw NullPointerException,
      // as would null from any other getter tested with isEmpty below.
      if(!estimation.getEstimationType().isEmpty()){
          strOutput += "                Type:" + estimation.getEstimationType();
      }
        // Closes the header and opens the customer block; the name and the "Ph." line are always
        // written, while tax number, company, address and email each appear only when non-empty.
        strOutput += "  </p></td>\n" +
                "          </tr>\n"+
                "        </table>\n"+
                "\n"+
                "\t    </div>\n"+
                "    <div class=\"invoice\">\n"+
                "      <!-- customer and shipment detail start-->\n"+
                "      <div class=\"customer-detail\">\n" +
                "      <table width=\"100%\">\n" +
                "        <tr>\n" +
                "          <td width=\"50%\" valign=\"top\">\n" +
                "            <h2>To</h2>\n" +
                "              <p>\n" +
                "                "+estimation.getCustomerFullName()+",<br>\n";
      if(!estimation.getCustomerTaxNo().isEmpty()){
          strOutput += "                "+strTaxLabel+":"+estimation.getCustomerTaxNo()+",<br>\n";
      }
      if(!estimation.getCustomerCompany().isEmpty()){
          strOutput += "                "+estimation.getCustomerCompany()+",<br>\n";
      }
      if(!estimation.getCustomerAddress().isEmpty()){
          strOutput += "                "+estimation.getCustomerAddress()+",<br>\n";
      }
      strOutput +=  "                Ph."+estimation.getCustomerMobile()+"<br>\n";
      if(!estimation.getCustomerEmail().isEmpty()){
          strOutput += "                Email."+estimation.getCustomerEmail()+"<br>\n";
      }
      strOutput +=  "              </p>\n" +
                "          </td>\n" +
                "          <td valign=\"top\">\n";

      // The shipment block shows when there is a positive shipping amount or a carrier name; for
      // example an amount of 0.00 with an empty ship-via leaves the right-hand cell empty. The
      // amount is concatenated directly here, unlike the two-decimal shipping row in the totals.
      if(estimation.getShippingInfo().getShippingAmount() > 0.00 || !estimation.getShippingInfo().getShippingVia().isEmpty()){
          strOutput +=  "              <h4>Shipment Detail</h4>\n" +
                  "              <table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n" +
                  "        \t\t\t\t\t<tbody>\n" +
                  "                    <tr width=\"70%\">\n" +
                  "        \t\t\t\t\t\t  <td>Ship Date</td>\n" +
                  "        \t\t\t\t\t\t  <td><b>: "+estimation.getShippingInfo().getShippingDate()+"</b></td>\n" +
                  "        \t\t\t\t\t</tr>\n" +
                  "        \t\t\t\t\t <tr>\n" +
                  "        \t\t\t\t\t\t<td>Ship Amount</td>\n" +
                  "        \t\t\t\t\t\t<td><b>: "+currencySymbol+" "+estimation.getShippingInfo().getShippingAmount()+"</b></td>\n" +
                  "        \t\t\t\t\t</tr>\n" +
                  "\n" +
                  "        \t\t\t\t\t<tr>\n" +
                  "        \t\t\t\t\t\t<td>Ship Via</td>\n" +
                  "        \t\t\t\t\t\t<td><b>: "+estimation.getShippingInfo().getShippingVia()+"</b></td>\n" +
                  "        \t\t\t\t\t</tr>\n" +
                  "        \t\t\t\t\t<tr>\n" +
                  "        \t\t\t\t\t\t<td>Ship Tracking</td>\n" +
                  "        \t\t\t\t\t\t<td><b>: "+estimation.getShippingInfo().getTrackingNo()+" </b></td>\n" +
                  "        \t\t\t\t\t</tr>\n" +
                  "        \t\t\t\t\t<tr>\n" +
                  "        \t\t\t\t\t\t<td>FOB</td>\n" +
                  "        \t\t\t\t\t\t<td><b>: "+estimation.getShippingInfo().getFOB()+" </b></td>\n" +
                  "        \t\t\t\t\t</tr>\n" +
                  "\n" +
                  "        \t\t\t\t</tbody>\n" +
                  "              </table>\n";
      }
      // Closes the customer block and starts the item table; description, price and quantity
      // columns are always present.
      strOutput +=  "          </td>\n" +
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
                "    \t\t\t\t\t<th width=\"50%\" style=\"border-left:1px solid #000;border-right:1px solid #000\">"+descriptionLabel+"</th>\n" +
                "    \t\t\t\t\t<th align=\"right\" style=\"border-right:1px solid #000\">"+priceLabel+"</th>\n" +
                "    \t\t\t\t\t<th  align=\"right\" style=\"border-right:1px solid #000\">"+quantityLabel+"</th>\n";
      // Discount and tax columns appear only in "Per Item" mode; each row below tests the same two
      // conditions, so header and cells must change together or the columns shift.
      if(estimation.getDiscount().getDiscountType().equals("Per Item")){
          strOutput+="    \t\t\t\t\t<th align=\"right\" style=\"border-right:1px solid #000\">"+discountLabel+"</th>\n";
      }
      if(estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")){
          strOutput+="    \t\t\t\t\t<th align=\"right\" style=\"border-right:1px solid #000\">"+taxLabelIntl+"</th>\n";
      }
      strOutput+="    \t\t\t\t\t<th align=\"right\" style=\"border-right:1px solid #000\">"+totalLabel+"</th>\n";
      strOutput+="    \t\t\t\t</tr>\n" +
                "    \t\t\t</thead>\n"+
                "    <tbody style=\"border-bottom:1px solid #000;\">";
      // One row per item; an empty item list leaves the table body without rows while the totals
      // below still print.
      for(EstimationItem estimationItem: estimation.getEstimationItems()){
          // Starts from quantity times price and is adjusted by the optional per-item columns. For
          // example quantity 3 at price 10 gives 30; if calculateDiscount returns 3 it drops to
          // 27, and if calculateTaxForPerItemDiscount then returns 2.70 the amount cell shows
          // 29.70.
          double lineTotal = estimationItem.getQuantity()*estimationItem.getPrice();
          strOutput += "<tr>";
          // Description cell: full name, then "/brand", an "HSN :" code line and the item
          // description, each added only when non-empty.
          strOutput +="<td style=\"border-left:1px solid #000;border-right:1px solid #000\">"+estimationItem.getItemFullName();
          if(!estimationItem.getItemBrand().isEmpty()) {
              strOutput += "/" + estimationItem.getItemBrand();
          }
          if(!estimationItem.getItemCode().isEmpty()) {
              strOutput += "<br/>HSN :" + estimationItem.getItemCode();
          }if (!estimationItem.getItemDescription().isEmpty()){
              strOutput += "<br/>" + estimationItem.getItemDescription();
          }
          strOutput +="<td align=\"right\" style=\"border-right:1px solid #000\">"+currencySymbol+estimationItem.getPrice()+"</td></td>" +
                  "<td align=\"right\" style=\"border-right:1px solid #000\">"+estimationItem.getQuantity()+" "+estimationItem.getQuantityUnit()+"</td>";
          if(estimation.getDiscount().getDiscountType().equals("Per Item")){
              // The cell and the subtraction both call calculateDiscount, so the discount shown
              // and the one removed from lineTotal come from the same method.
              strOutput+="<td align=\"right\" style=\"border-right:1px solid #000\"> "+currencySymbol+String.format("%.2f",estimationItem.calculateDiscount())+"("+estimationItem.getDiscountRate()+"%)</td>";
              lineTotal = lineTotal - estimationItem.calculateDiscount();
          }
          if(estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")){
              // Tax is added after the discount has been subtracted; the percentage in brackets is
              // the item's own rate.
              strOutput+="<td align=\"right\" style=\"border-right:1px solid #000\"> "+currencySymbol+String.format("%.2f",estimationItem.calculateTaxForPerItemDiscount())+"("+estimationItem.getTaxRate()+"%)</td>";
              lineTotal = lineTotal + estimationItem.calculateTaxForPerItemDiscount();
          }
          // %.2f rounds for display only; lineTotal keeps full precision.
          strOutput+="<td align=\"right\" style=\"border-right:1px solid #000\"> "+currencySymbol+String.format("%.2f",lineTotal)+"</td>";
          strOutput +="</tr>";
      }
   // Closes the item table and opens the lower two-column block, payment text on the left and
   // totals on the right.
   strOutput +="</tbody>\n" +
                  "\n" +
                  "        </table>\n" +
                  "      </div>\n" +
                  "      <!--invoice items end-->\n" +
                  "      <div class=\"payment-detail\">\n" +
                  "        <table width=\"100%\">\n" +
                  "          <tr>\n" +
                  "            <td width=\"50%\" valign=\"top\">\n";
        // The "Payment Instructions" heading is written only when at least one of the four payment
        // preferences is non-empty, and each line under it is likewise conditional.
        if(!strPayableTo.isEmpty() || !strPayPalAddress.isEmpty() || !strBankDetail.isEmpty() || !strPaymentTerms.isEmpty()) {
            strOutput += "              <strong>Payment Instructions</strong><br/>\n";
            if (!strPayableTo.isEmpty()) {
                strOutput += " Cheque payable to : " + strPayableTo + "<br/>";
            }
            if (!strPayPalAddress.isEmpty()) {
                strOutput += "               Via Paypal<br/>\n";
                strOutput += "               send payment to: " + strPayPalAddress + "<br/>\n";
            }
            if (!strBankDetail.isEmpty()) {
                strOutput += "               For bank transfer: " + strBankDetail;
            }
            if (!strPaymentTerms.isEmpty()) {
                strOutput += "             <br/>Payment Terms:, " + strPaymentTerms;
            }
        }
        if(!strEstimationTerms.isEmpty()){
            // The alternation tries \r\n before \n, so a CRLF line ending becomes one break rather
            // than two.
            strEstimationTerms = strEstimationTerms.replaceAll("(\r\n|\n)", "<br />");
            strOutput += "               <br/><strong>Terms and Conditions:</strong><br/>\n";
            strOutput += "               "+strEstimationTerms+"\n";
        }
                  // Closes the payment cell and opens the totals table with the sub total from
                  // calculateSubTotal, shown to two decimals.
                  strOutput += "            </td>\n" +
                  "            <td width=\"50%\" valign=\"top\">\n" +
                  "              <table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n" +
                  "        \t\t\t\t\t<tbody><tr>\n" +
                  "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Sub Total:</td>\n" +
                  "\n" +
                  "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >"+currencySymbol+" "+ String.format("%.2f",estimation.calculateSubTotal())+"</td>\n";

                            // Only the two whole-estimate discount types add a row here; "None"
                            // adds nothing, and "Per Item" adds nothing because those discounts
                            // already sit in the item rows. Both rows take their amount from
                            // calculateDiscountAmount, and the percentage row also shows the
                            // stored value in its label.
                            if(!estimation.getDiscount().getDiscountType().equals("None")){
                              if(estimation.getDiscount().getDiscountType().equals("Discount Percentage(%)")){
                                    strOutput +="        \t\t\t\t\t</tr>\n" +
                                                  "        \t\t\t\t\t<tr>\n" +
                                                  "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Discount ("+estimation.getDiscount().getDiscountValue()+"%): </td>\n" +
                                                  "\n" +
                                                  "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >"+currencySymbol+" "+String.format("%.2f",estimation.calculateDiscountAmount())+" </td>\n" +
                                                  "        \t\t\t\t\t</tr>\n";
                              }else if(estimation.getDiscount().getDiscountType().equals("Flat Amount")){
                                  strOutput +="        \t\t\t\t\t</tr>\n" +
                                          "        \t\t\t\t\t<tr>\n" +
                                          "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Discount : </td>\n" +
                                          "\n" +
                                          "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >"+currencySymbol+" "+String.format("%.2f",estimation.calculateDiscountAmount())+" </td>\n" +
                                          "        \t\t\t\t\t</tr>\n";
                              }
                            }
                            // Every method other than "None" adds a taxable amount row equal to
                            // sub total minus calculateDiscountAmount, for example 100.00 minus
                            // 10.00 gives 90.00, followed by one or two tax rows.
                            if(!estimation.getTaxDetail().getTaxCalculationMethod().equals("None")){
                                strOutput +="        \t\t\t\t\t<tr>\n" +
                                        "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Taxable Amt: </td>\n" +
                                        "\n" +
                                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >"+currencySymbol+" "+String.format("%.2f",estimation.calculateSubTotal() - estimation.calculateDiscountAmount())+" </td>\n" +
                                        "        \t\t\t\t\t</tr>\n" +
                                        "        \t\t\t\t\t<tr>\n";
                                // For "On Total" the rate appears in each label. The CGST_SGST
                                // type splits rate and amount into equal halves: a rate of 18 with
                                // a tax amount of 16.20 prints two rows, each "(9.0%)" and 8.10.
                                // IGST prints the full rate and amount, and any other type uses
                                // the estimation's own tax label.
                                if(estimation.getTaxDetail().getTaxCalculationMethod().equals("On Total")){
                                    if(estimation.getTaxType().equals(Estimation.TAX_TYPE_CGST_SGST)){
                                        strOutput+="        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">CGST("+estimation.getTaxDetail().getTaxRate()/2.00+"%): </td>\n" +
                                                "\n" +
                                                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > "+currencySymbol+" "+String.format("%.2f",estimation.calculateTaxAmount()/2.00)+" </td>\n" +
                                                "        \t\t\t\t\t</tr>\n";
                                        strOutput+="        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">SGST("+estimation.getTaxDetail().getTaxRate()/2.00+"%): </td>\n" +
                                                "\n" +
                                                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > "+currencySymbol+" "+String.format("%.2f",estimation.calculateTaxAmount()/2.00)+" </td>\n" +
                                                "        \t\t\t\t\t</tr>\n";
                                    }else if(estimation.getTaxType().equals(Estimation.TAX_TYPE_IGST)){
                                        strOutput+="        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">IGST("+estimation.getTaxDetail().getTaxRate()+"%): </td>\n" +
                                                "\n" +
                                                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > "+currencySymbol+" "+String.format("%.2f",estimation.calculateTaxAmount())+" </td>\n" +
                                                "        \t\t\t\t\t</tr>\n";
                                    }else{
                                        strOutput+="        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">"+estimation.getTaxDetail().getTaxLabel()+"("+estimation.getTaxDetail().getTaxRate()+"%): </td>\n" +
                                                "\n" +
                                                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > "+currencySymbol+" "+String.format("%.2f",estimation.calculateTaxAmount())+" </td>\n" +
                                                "        \t\t\t\t\t</tr>\n";
                                    }
                                }else{
                                    // Any other method, such as "Per Item", shows no rate in the
                                    // label because each item carries its own rate in the table
                                    // above; the CGST_SGST amount is still split in half.
                                    if(estimation.getTaxType().equals(Estimation.TAX_TYPE_CGST_SGST)){
                                        strOutput+="        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">CGST: </td>\n" +
                                                "\n" +
                                                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > "+currencySymbol+" "+String.format("%.2f",estimation.calculateTaxAmount()/2.00)+" </td>\n" +
                                                "        \t\t\t\t\t</tr>\n";
                                        strOutput+="        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">SGST: </td>\n" +
                                                "\n" +
                                                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > "+currencySymbol+" "+String.format("%.2f",estimation.calculateTaxAmount()/2.00)+" </td>\n" +
                                                "        \t\t\t\t\t</tr>\n";
                                    }else if(estimation.getTaxType().equals(Estimation.TAX_TYPE_IGST)){
                                        strOutput+="        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">IGST: </td>\n" +
                                                "\n" +
                                                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > "+currencySymbol+" "+String.format("%.2f",estimation.calculateTaxAmount())+" </td>\n" +
                                                "        \t\t\t\t\t</tr>\n";
                                    }else{
                                        strOutput+="        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">"+estimation.getTaxDetail().getTaxLabel()+": </td>\n" +
                                                "\n" +
                                                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > "+currencySymbol+" "+String.format("%.2f",estimation.calculateTaxAmount())+" </td>\n" +
                                                "        \t\t\t\t\t</tr>\n";
                                    }
                                }
                            }
                  // The shipping row always appears, even at 0.00, followed by the bold total from
                  // calculateFinalTotal; these appends close every element still open in the page.
                  strOutput +="                  <tr>\n" +
                  "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Shipping Amount: </td>\n" +
                  "\n" +
                  "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"> "+currencySymbol+" "+String.format("%.2f",estimation.getShippingInfo().getShippingAmount())+" </td>\n" +
                  "        \t\t\t\t\t</tr>\n" +
                  "                  <tr>\n" +
                  "        \t\t\t\t\t\t<td style=\"padding: 10px 0;border-top:1px solid #000;\" align=\"right\"><b>Total: </b></td>\n" +
                  "\n" +
                  "        \t\t\t\t\t\t<td align=\"right\" style=\"padding: 10px 0;border-top:1px solid #000;\"  ><b> "+currencySymbol+" "+String.format("%.2f",estimation.calculateFinalTotal())+" </b></td>\n" +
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
        // getExternalFilesDir(null) returns null when shared storage is unavailable, which would
        // throw here; the preview dialog and the upload read this same fixed path.
        String path = context.getExternalFilesDir(null).getAbsolutePath() + "/estimation.html";
        FileOutputStream fos = null;
        // Opening throws FileNotFoundException when the file cannot be created; the method then
        // returns false and share shows nothing.
        try {
            fos = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(strOutput.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is closed before returning so the file handle is released; a close
            // failure here is ignored because the write has already failed.
            try { fos.close(); } catch (IOException ignored) { }
            return false;
        }
        try {
            // A failed close also returns false, so share opens the preview only after a fully
            // closed file.
            fos.close();
            Log.d(TAG,"File generated successfully");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Passes both flags and the estimation to a new dialog before showing it; setEstimation has to
     * run first, since the dialog's onCreate dismisses itself without one. The context must be an
     * EstimationItemsActivity, or the cast throws ClassCastException.
     */
    private void showHTMLFileInWebview(Context context,Estimation estimation){
        fullScreenDialog = new FullScreenDialog();
        fullScreenDialog.setShouldPrintEstimation(shouldPrint);
        fullScreenDialog.setShouldGeneratePDF(shouldGenPDF);
        FragmentTransaction ft = ((EstimationItemsActivity) context).getSupportFragmentManager()
                .beginTransaction();
        fullScreenDialog.setEstimation(estimation);
        // show adds the fragment under its TAG and commits the transaction itself, so no separate
        // commit is made here.
        fullScreenDialog.show(ft, FullScreenDialog.TAG);
    }

    /**
     * Full-screen preview that displays estimation.html and offers PDF sharing and printing. Its
     * estimation and flags are set through the setters before show and are kept only in fields.
     * The PDF path chains uploadEstimationForPDF, downloadEstimationPDF, writeResponseBodyToDisk
     * and shareEstimationInPDFFile through Retrofit callbacks; progressDialog is shown at the
     * start and dismissed on the failure branches and after the PDF is written.
     */
    public static class FullScreenDialog extends DialogFragment {

        public static final String TAG = "FullScreenDialog";
        private WebView webView;
        private Estimation estimation;
        private boolean shouldPrintEstimation = false;
        private boolean shouldGeneratePDF = false;
        /**
         * Server-side name returned by the upload and passed to the download request; empty until
         * an upload has succeeded.
         */
        String estimationFileName = "";
        /**
         * Built in onCreateView from getDialogProgressBar; the upload shows it and the callbacks
         * dismiss it.
         */
        AlertDialog progressDialog;
        /**
         * Cached so the builder and its progress view are made once per fragment instance.
         */
        AlertDialog.Builder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setStyle(DialogFragment.STYLE_NORMAL,
                    R.style.FullScreenDialogStyle);
            // A dialog the system rebuilt, after a rotation or a restart, has no estimation,
            // so it closes.
            if (estimation == null) {
                dismiss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // getDialog returns null when the fragment is not shown as a dialog, hence the check;
            // MATCH_PARENT in both directions stretches the window over the whole screen.
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);

            }
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Inflates with the activity's inflater; the toolbar's close icon dismisses the
            // dialog, and the menu either starts the PDF upload or prints the page the WebView
            // currently shows.
            super.onCreateView(inflater, container, savedInstanceState);
            View rootView = getActivity().getLayoutInflater().inflate(
                    R.layout.estimation_preview_dialog, container, false);
            webView = rootView.findViewById(R.id.web_view);
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setTitle("Estimation Preview");
            toolbar.setNavigationIcon(R.mipmap.ic_clear_white_24dp);
            toolbar.setNavigationContentDescription(R.string.close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();

                    switch (id) {
                        case R.id.action_share:
                            // When AppCommonUtils reports no network, only a toast appears and no
                            // upload or progress dialog is started.
                            if (AppCommonUtils.isNetworkAvailable(getActivity())) {
                                uploadEstimationForPDF(getActivity());
                            } else {
                                Toast.makeText(getActivity(),"To generate PDF internet connectivity is required in your device.", Toast.LENGTH_LONG).show();
                            }
                            return true;
                        case R.id.action_print:
                            createWebPrintJob(getActivity(),webView);
                            return true;
                    }
                    // Ids other than share and print return false, so the toolbar does not treat
                    // them as handled.
                    return false;
                }
            });
            // The menu items exist only after this inflation, so the listener set above is already
            // in place before any click can arrive.
            toolbar.inflateMenu(R.menu.preview_dialog_menu);
            // Same fixed path that preparePDF writes, so the dialog shows whatever its last
            // successful call produced.
            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/estimation.html";
            webView.loadUrl("file:///"+path);
            WebSettings webSettings = webView.getSettings();
            // File access stays on so the file URL can load, while file-URL cross access and
            // JavaScript stay off; the generated page contains no scripts.
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowContentAccess(true);
            webSettings.setJavaScriptEnabled(false);
            // Pinch zoom works without on-screen buttons; with overview mode, wide viewport and a
            // requested initial scale of 1 percent, the page opens zoomed out as far as the
            // WebView allows.
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webView.setInitialScale(1);
            // Created here so it exists before any menu click or page-load callback reaches
            // uploadEstimationForPDF.
            progressDialog = getDialogProgressBar().create();
            if(shouldPrintEstimation) {
                // The print job waits for the page to finish loading, or it prints a blank page.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        createWebPrintJob(getActivity(), view);
                    }
                });
            }
            // setWebViewClient keeps only the last client, so when both flags are true this one
            // replaces the print client and only the upload runs after loading.
            if(shouldGeneratePDF){
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (AppCommonUtils.isNetworkAvailable(getActivity())) {
                            uploadEstimationForPDF(getActivity());
                        } else {
                            Toast.makeText(getActivity(), "To generate PDF internet connectivity is required in your device.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            return rootView;
        }

        /**
         * Builds an AlertDialog builder with a title and a spinning ProgressBar as its view; each
         * create() on the cached builder yields a new dialog.
         */
        public AlertDialog.Builder getDialogProgressBar(){
            if(builder == null) {
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Generating PDF...");
                final ProgressBar progressBar = new ProgressBar(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lp);
                builder.setView(progressBar);
            }
            return builder;
        }

        /**
         * Sends estimation.html as a multipart part named "file" with type text/html. A successful
         * response stores the returned file name and starts the download, while a non-2xx response
         * or a network failure dismisses the progress dialog and shows a toast. Retrofit delivers
         * these callbacks on the main thread on Android, so they touch the dialog and toasts
         * directly.
         */
        private void uploadEstimationForPDF(final Context context){
            progressDialog.show();
            String estimationPath = getContext().getExternalFilesDir(null).getAbsolutePath() + "/estimation.html";
            FileUploadDownloadService uploadService =
                    RetrofitClientInstance.getRetrofitInstance().create(FileUploadDownloadService.class);
            File file = new File(estimationPath);
            RequestBody requestBody =
                    RequestBody.create(
                            MediaType.parse("text/html"),
                            file
                    );
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            Call<FileUploadResponse> call = uploadService.upload(body);
            call.enqueue(new Callback<FileUploadResponse>() {
                             @Override
                             public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                                if (response.isSuccessful()) {
                                    Log.d(TAG,"success");
                                    Log.d(TAG,response.body().getFile_name());
                                    estimationFileName = response.body().getFile_name();
                                    downloadEstimationPDF(context);
                                }else{
                                    if(progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(context,"Error while generating estimation PDF.",Toast.LENGTH_LONG).show();
                                }
                             }
                             @Override
                             public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                                // String.valueOf turns a null message into the text "null" before
                                // it is logged.
                                Log.d(TAG,String.valueOf(t.getMessage()));
                                 if(progressDialog.isShowing()){
                                     progressDialog.dismiss();
                                 }
                                 Toast.makeText(context,"Error while generating estimation PDF.",Toast.LENGTH_LONG).show();
                             }
                         });
        }

        /**
         * Requests the file named by estimationFileName, so it must only run after the upload has
         * set it. A successful response is streamed to disk and shared; a failed response
         * dismisses the progress dialog and shows a short toast, and a network failure appends its
         * reason to the toast.
         */
        private void downloadEstimationPDF(final Context context){
            FileUploadDownloadService downloadService =
                    RetrofitClientInstance.getRetrofitInstance().create(FileUploadDownloadService.class);
            Call<ResponseBody> call = downloadService.downloadEstimationFile(estimationFileName);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "server contacted and has file");
                        boolean writtenToDisk = writeResponseBodyToDisk(context,response.body());
                        Log.d(TAG, "file download was a success? " + writtenToDisk);
                        // writeResponseBodyToDisk has already dismissed the dialog on failure, so
                        // only the toast is added here.
                        if (!writtenToDisk) {
                            Toast.makeText(context,"Error while generating estimation PDF.",Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context,"Error while generating estimation PDF.",Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "server contact failed");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context,"Error while generating estimation PDF. Reason:"+t.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Copies the body to estimation.pdf in 4096-byte chunks until read returns -1, logging the
         * bytes so far against contentLength, which is -1 when the server sends no length. After a
         * flush it dismisses the progress dialog, opens the share chooser and returns true; an
         * IOException while reading or writing returns false.
         */
        private boolean writeResponseBodyToDisk(Context context,ResponseBody body) {
            try {
                String path = context.getExternalFilesDir(null).getAbsolutePath() + "/estimation.pdf";
                File pdfFile = new File(path);
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    byte[] fileReader = new byte[4096];
                    long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0;
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(pdfFile);
                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                        fileSizeDownloaded += read;
                        Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                    }
                    outputStream.flush();
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // Sharing starts before the finally block closes the streams; the data has
                    // already been flushed to the file.
                    shareEstimationInPDFFile(context,estimation);
                    return true;
                } catch (IOException e) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    // The isShowing checks make the repeated dismiss calls on these paths
                    // harmless.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            } catch (IOException e) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                return false;
            }
        }

        /**
         * Hands PdfPrint A4 paper, 600 dpi, no margins and a print adapter for the WebView, with
         * the same directory and file name that the download writes, so the share methods read
         * whichever of the two produced estimation.pdf last.
         */
        private void generateEstimationPDF(Context context,WebView webView) {
            PrintAttributes printAttrs = new PrintAttributes.Builder().
                    setMediaSize(PrintAttributes.MediaSize.ISO_A4).
                    setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600)).
                    setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                    build();
            File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/");
            PdfPrint pdfPrint = new PdfPrint(printAttrs);
            pdfPrint.print(webView.createPrintDocumentAdapter("estimation.pdf"), dir, "estimation.pdf");
        }

        /**
         * Wraps estimation.pdf in a content URI from FileProvider; the authority is the package
         * name plus ".provider" and must match a provider declared for the app, or getUriForFile
         * throws IllegalArgumentException. The chooser lists apps that accept application/pdf, and
         * the text extra names the customer.
         */
        private void shareEstimationInPDFFile(Context context,Estimation estimation) {
            String path = context.getExternalFilesDir(null).getAbsolutePath() + "/estimation.pdf";
            File f = new File(path);
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", f);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,"Estimate:" + estimation.getCustomerFullName() + " Detail");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("application/pdf");
            context.startActivity(Intent.createChooser(intent, "Sending estimation"));
        }

        /**
         * Returns true when the package manager knows the package name, using
         * NameNotFoundException as the sign that it is not installed.
         */
        public static boolean isAppAvailable(Context context, String appName){
            PackageManager pkManager = context.getPackageManager();
            try{
                pkManager.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
                return true;
            }catch(PackageManager.NameNotFoundException e){
                return false;
            }
        }

        /**
         * Sends the PDF with an empty recipient and body and a subject naming the customer; when
         * the fixed mail package is installed the intent goes straight to it, otherwise any
         * ACTION_SEND handler may take it. It uses the fragment's startActivity, so the fragment
         * must be attached, and with no handler the system throws ActivityNotFoundException.
         */
        private void shareEstimationPDFInEmail(Context context,Estimation estimation){
            String path = context.getExternalFilesDir(null).getAbsolutePath() + "/estimation.pdf";
            File f = new File(path);
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", f);
            Intent email = new Intent(android.content.Intent.ACTION_SEND);
            email.setType("text/plain");
            if(isAppAvailable(context,"com.google.android.gm")){
                email.setPackage("com.google.android.gm");
            }
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            email.putExtra(Intent.EXTRA_SUBJECT, "Estimate:" + estimation.getCustomerFullName() + " Detail");
            email.putExtra(Intent.EXTRA_TEXT, "");
            email.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(email);
        }

        /**
         * Prints whatever the WebView currently shows as a job named "Estimation"; the default
         * attributes leave paper and printer to the system print dialog. Called from the print
         * menu item and, when printing on open, after the page loads.
         */
        public void createWebPrintJob(Context context,WebView webView) {

            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) context
                    .getSystemService(Context.PRINT_SERVICE);

            // Create a print job with name and adapter instance
            String jobName = "Estimation";
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());

        }

        /**
         * Must be called before show; onCreate dismisses the dialog while this is still null.
         */
        public void setEstimation(Estimation estimation) {
            this.estimation = estimation;
        }

        /**
         * Read only in onCreateView, so a value set after the view exists has no effect.
         */
        public void setShouldGeneratePDF(boolean shouldGeneratePDF) {
            this.shouldGeneratePDF = shouldGeneratePDF;
        }

        /**
         * Read only in onCreateView, so a value set after the view exists has no effect.
         */
        public void setShouldPrintEstimation(boolean shouldPrintEstimation) {
            this.shouldPrintEstimation = shouldPrintEstimation;
        }
    }
}
