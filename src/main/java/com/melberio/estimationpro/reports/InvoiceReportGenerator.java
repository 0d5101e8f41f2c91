/*
 * Produces an invoice report for a date range, first as an HTML table previewed full screen and
 * then as a CSV file that can be shared. The constructor puts the invoice list and range strings
 * into static fields, which is how the static nested dialog reaches them. showPreview writes
 * invoice_report.html into the app's external files directory and opens FullScreenDialog only when
 * that write fully succeeds; the dialog then loads the same file into a WebView. Tapping share
 * makes the dialog write a CSV of the same ten columns and send it through a FileProvider URI.
 */
package com.melberio.estimationpro.reports;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.activity.ExportReportActivity;
import com.melberio.estimationpro.domain.Invoice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static com.melberio.estimationpro.utils.CommonUtils.csvField;

public class InvoiceReportGenerator {
    /**
     * Read by FullScreenDialog; building a new generator overwrites the range and list left by the
     * previous one.
     */
    private static String fromDate, toDate;
    /**
     * Each invoice becomes one table row and one CSV line, in list order.
     */
    private static ArrayList<Invoice> invoices;
    static final String TAG = "InvCSVReportGen";

    /**
     * The context is later cast to ExportReportActivity, so passing anything else throws
     * ClassCastException once showPreview has written the HTML.
     */
    public InvoiceReportGenerator(Context mContext, ArrayList<Invoice> invoices, String from, String to) {
        InvoiceReportGenerator.invoices = invoices;
        this.mContext = mContext;
        InvoiceReportGenerator.fromDate = from;
        InvoiceReportGenerator.toDate = to;
    }

    /**
     * Set each time a preview opens; it refers only to the most recent dialog.
     */
    public InvoiceReportGenerator.FullScreenDialog fullScreenDialog;
    private Context mContext;

    /**
     * The HTML must exist on disk before the dialog's onCreateView loads it, so writing comes
     * first and a failed write shows nothing.
     */
    public void showPreview() {
        if (prepareHTML()) {
            showHTMLFileInWebview(mContext);
        }
    }

    private void showHTMLFileInWebview(Context context) {
        fullScreenDialog = new FullScreenDialog();
        // The dialog is added to the activity's support fragment manager under the tag
        // "FullScreenDialog".
        FragmentManager fm = ((ExportReportActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fullScreenDialog.show(transaction, "FullScreenDialog");
    }

    /**
     * Builds the full page in a StringBuilder and writes it in one call. It returns true only if
     * opening, writing and closing all succeed; each failure prints its stack trace and returns
     * false. With no invoices the page still has its heading and an empty body.
     */
    private boolean prepareHTML() {
        String basePart1 = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html>\n  <head>\n    <title>Invoice Report</title>\n    </head>\n  <body style=\"padding:20px;\">\n<h1>Invoice Report From " + fromDate + " to " + toDate + "</h1>\n<table width=\"100%\" border=\"1\" cellpadding=\"2\" cellspacing=\"0\" style=\"border-collapse: collapse;text-align:left;\">\n    \n    <thead>\n        <tr>\n            <th>Invoice No</th>\n            <th>Date</th>\n            <th>Customer Name</th>\n            <th>Amount</th>\n            <th>Discount</th>\n            <th>Tax</th>\n            <th>Shipping</th>\n            <th>Total</th>\n            <th>Paid</th>\n            <th>Due</th>\n        </tr>\n    </thead>\n    <tbody>\n";
        StringBuilder htmlText = new StringBuilder(basePart1);
        // Paid and Due follow the money columns, giving ten cells per row to match the ten header
        // cells.
        for (Invoice i : invoices) {
            // Text columns are HTML-escaped since the preview WebView runs JavaScript
            htmlText.append("        <tr>\n")
                    .append("            <td>").append(TextUtils.htmlEncode(String.valueOf(i.getInvoiceNo()))).append("</td>\n")
                    .append("            <td>").append(TextUtils.htmlEncode(String.valueOf(i.getDateCreated()))).append("</td>\n")
                    .append("            <td>").append(TextUtils.htmlEncode(String.valueOf(i.getCustomerFullName()))).append("</td>\n")
                    .append("            <td>").append(i.calculateSubTotal()).append("</td>\n")
                    .append("            <td>").append(i.calculateDiscountAmount()).append("</td>\n")
                    .append("            <td>").append(i.calculateTaxAmount()).append("</td>\n")
                    .append("            <td>").append(i.getShippingInfo().getShippingAmount()).append("</td>\n")
                    .append("            <td>").append(i.getFinalTotal()).append("</td>\n")
                    .append("            <td>").append(i.getPaid()).append("</td>\n")
                    .append("            <td>").append(i.getBalanceDue()).append("</td>\n")
                    .append("        </tr>\n");

        }
        String basePart2 = "    </tbody>\n</table>";
        htmlText.append(basePart2);
        String basePart3 = "  </body>\n  </body>\n";
        htmlText.append(basePart3);
        // The fixed name means each preview replaces the last; the dialog builds the same path
        // when it loads the page.
        String fileNameAndPath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/invoice_report.html";
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(fileNameAndPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // The no-argument getBytes encodes with the default charset, UTF-8 on Android.
            fos.write(htmlText.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            // Closing here releases the descriptor before the false return; a close error at this
            // point is ignored.
            try { fos.close(); } catch (IOException ignored) { }
            return false;
        }
        try {
            // A close failure is also treated as failure, so the preview only appears after the
            // file is closed cleanly.
            fos.close();
            Log.d(TAG, "File generated successfully");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Static DialogFragment showing the saved HTML full screen with a close button and a share
     * action; report data reaches it only through the outer static fields.
     */
    public static class FullScreenDialog extends DialogFragment {
        public static final String TAG = "FullScreenDialog";
        private WebView webView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The style is applied in onCreate because setStyle has no effect once the dialog
            // exists.
            setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
            // A dialog the system rebuilt after the app was restarted has no invoices, so it
            // closes.
            if (invoices == null) {
                dismiss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();

            // getDialog returns null when the fragment is not used as a dialog; in the usual case
            // the window is resized to fill the screen.
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            LayoutInflater inflaterMain = getActivity().getLayoutInflater();
            // Uses the activity's inflater and the same preview layout as the estimation report,
            // which holds the toolbar and web view.
            View view = inflaterMain.inflate(R.layout.estimation_preview_dialog, container, false);
            webView = view.findViewById(R.id.web_view);

            Toolbar toolbar = view.findViewById(R.id.toolbar);
            toolbar.setTitle("Invoice Report Preview");
            toolbar.setNavigationIcon(R.mipmap.ic_clear_white_24dp);
            toolbar.setNavigationContentDescription(R.string.close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Only the share item consumes the click; other items return false and fall through to
            // default handling.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.action_share) {
                        generateInvoiceReportCSV();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            toolbar.inflateMenu(R.menu.report_preview_menu);

            // This path has to match the one prepareHTML wrote.
            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/invoice_report.html";
            webView.loadUrl("file:///" + path);
            final WebSettings webSettings = webView.getSettings();
            // Enables loading the file URL, pinch zoom without on-screen buttons, and a zoomed-out
            // start that fits the wide table.
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webView.setInitialScale(1);

            return view;
        }

        /**
         * Calls prepareCSV and, only if it returns true, builds a content URI via FileProvider
         * with authority packageName + ".provider". It then sends an ACTION_SEND chooser carrying
         * the file and a line naming the range. getUriForFile throws IllegalArgumentException if
         * that authority does not cover the file.
         */
        public void generateInvoiceReportCSV() {
            if (prepareCSV()) {
                // Must produce the same name as prepareCSV, or the shared URI names a file that
                // was never written.
                String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/invoice_report_" + fromDate + "_to_" + toDate + ".csv";
                File invoiceCSVFile = new File(path);
                Uri uri = FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", invoiceCSVFile);
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Invoice Report From:" + fromDate + " to:" + toDate);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.setType("text/csv");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Sending invoice report"));
            }
        }

        private boolean prepareCSV() {
            // Title and range lines, each padded with ten commas, then the header row.
            String basePart1 = "Invoice report ,,,,,,,,,,\nfrom " + fromDate + " to " + toDate + ",,,,,,,,,,\n";
            StringBuilder csvText = new StringBuilder(basePart1).append("Invoice No, Date,Customer Name, Amount,Discount,Tax,Shipping,Total,Paid,Due" + "\n");
            for (Invoice i : invoices) {
                // Text fields pass through csvField, while numbers are concatenated directly; Paid
                // and Due end each line.
                csvText.append(csvField(i.getInvoiceNo()) + "," + csvField(i.getDateCreated()) + "," + csvField(i.getCustomerFullName()) + "," +
                        i.calculateSubTotal() + "," + i.calculateDiscountAmount() + " ," + i.calculateTaxAmount() + "," + i.getShippingInfo().getShippingAmount() + "," + i.getFinalTotal() + "," + i.getPaid() + "," + i.getBalanceDue() + "\n");
            }
            // Including the range in the name keeps separate ranges in separate files; the same
            // range overwrites its older file.
            String fileNameAndPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/invoice_report_" + fromDate + "_to_" + toDate + ".csv";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileNameAndPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            try {
                fos.write(csvText.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                try { fos.close(); } catch (IOException ignored) { }
                return false;
            }
            try {
                fos.close();
                Log.d(TAG, "File generated successfully");
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
