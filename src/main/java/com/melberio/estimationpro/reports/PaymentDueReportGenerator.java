/*
 * Turns a list of customers into a payment-due report in two forms. showPreview writes an HTML
 * table into the app's external files folder and, if the write succeeds, shows FullScreenDialog,
 * which loads that same file into a WebView. The dialog's share action writes the same rows as CSV
 * to a second file and offers it through a share chooser using a FileProvider uri. The customer
 * list reaches the dialog through a static field, so the dialog sees the list the most recently
 * built generator stored. The context must be an ExportReportActivity.
 */
package com.melberio.estimationpro.reports;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.activity.ExportReportActivity;
import com.melberio.estimationpro.domain.Customer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static com.melberio.estimationpro.utils.CommonUtils.csvField;

/**
 * Builds an HTML preview and a CSV export of what each customer still owes, shown in a
 * full-screen dialog whose share action sends the CSV.
 */
public class PaymentDueReportGenerator {
    /**
     * Static so the static nested dialog can read it, as in the other report generators.
     */
    private static ArrayList<Customer> customers;
    /**
     * Used both to write the file and to show the dialog, so it must be the ExportReportActivity
     * that showPreview casts it to.
     */
    private final Context mContext;

    public PaymentDueReportGenerator(Context mContext, ArrayList<Customer> customers) {
        // Replaces the shared static list, so a later generator changes what an open dialog would
        // share.
        PaymentDueReportGenerator.customers = customers;
        this.mContext = mContext;
    }

    public void showPreview() {
        // The column order here must match the cells appended for each customer below and the CSV
        // header in sharePaymentDueReportCSV.
        StringBuilder htmlText = new StringBuilder("<!DOCTYPE html>\n<html>\n  <head>\n    <title>Payment Due Report</title>\n  </head>\n  <body style=\"padding:20px;\">\n<h1>Payment Due Report</h1>\n<table width=\"100%\" border=\"1\" cellpadding=\"2\" cellspacing=\"0\" style=\"border-collapse: collapse;text-align:left;\">\n    <thead>\n        <tr>\n            <th>Customer Name</th>\n            <th>Mobile No</th>\n            <th>Invoices</th>\n            <th>Total</th>\n            <th>Paid</th>\n            <th>Balance Due</th>\n        </tr>\n    </thead>\n    <tbody>\n");
        for (Customer c : customers) {
            // Text fields are HTML-escaped, so a name such as A&B or <x> shows as typed; the
            // numeric columns are appended as they are. The balance cell is the currency, a space
            // and the amount, so currency text C with a balance of 25.5 gives C 25.5.
            htmlText.append("        <tr>\n")
                    .append("            <td>").append(TextUtils.htmlEncode(String.valueOf(c.getCustomerName()))).append("</td>\n")
                    .append("            <td>").append(TextUtils.htmlEncode(String.valueOf(c.getMobileNo()))).append("</td>\n")
                    .append("            <td>").append(c.getTotalInvoices()).append("</td>\n")
                    .append("            <td>").append(c.getTotalAmount()).append("</td>\n")
                    .append("            <td>").append(c.getTotalPaidAmount()).append("</td>\n")
                    .append("            <td>").append(TextUtils.htmlEncode(String.valueOf(c.getBalanceDueCurrency()))).append(" ").append(c.getTotalBalanceDue()).append("</td>\n")
                    .append("        </tr>\n");
        }
        htmlText.append("    </tbody>\n</table>\n  </body>\n</html>\n");
        // The dialog is shown only when the file was written, because the dialog reads the HTML
        // from disk, not from this string.
        if (writeFile(mContext, "payment_due_report.html", htmlText.toString())) {
            new FullScreenDialog().show(((ExportReportActivity) mContext).getSupportFragmentManager(), FullScreenDialog.TAG);
        }
    }

    /**
     * Writes the text to the named file in the external files folder, replacing any file already
     * there. On failure it prints the stack trace and returns false. getBytes uses the platform
     * default charset, which is UTF-8 on Android.
     */
    private static boolean writeFile(Context context, String name, String text) {
        try (FileOutputStream fos = new FileOutputStream(new File(context.getExternalFilesDir(null), name))) {
            fos.write(text.getBytes());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Full-screen dialog that loads the HTML file written by showPreview and offers a share action
     * for the CSV.
     */
    public static class FullScreenDialog extends DialogFragment {
        public static final String TAG = "FullScreenDialog";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The full-screen style sets how the dialog looks; onStart also stretches the window
            // to fill the screen.
            setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
            // A dialog the system rebuilt after the app was restarted has no customers, so it
            // closes.
            if (customers == null) {
                dismiss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // The window is stretched here because it exists by onStart; a null dialog is
                // skipped.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.estimation_preview_dialog, container, false);
            WebView webView = view.findViewById(R.id.web_view);
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            toolbar.setTitle("Payment Due Report Preview");
            toolbar.setNavigationIcon(R.mipmap.ic_clear_white_24dp);
            toolbar.setNavigationContentDescription(R.string.close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // The listener acts only on the item with id action_share, which comes from the menu
            // inflated next.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.action_share) {
                        sharePaymentDueReportCSV();
                        return true;
                    }
                    return false;
                }
            });
            toolbar.inflateMenu(R.menu.report_preview_menu);

            // Loads the file by the same name showPreview wrote, so the two names must stay in
            // step.
            webView.loadUrl("file:///" + getActivity().getExternalFilesDir(null).getAbsolutePath() + "/payment_due_report.html");
            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            // Wide viewport with overview mode and an initial scale of 1 makes the whole table fit
            // the screen width at first, with pinch zoom but no zoom buttons.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webView.setInitialScale(1);
            return view;
        }

        public void sharePaymentDueReportCSV() {
            // The first row is a title padded with five commas to fill the six columns; the second
            // row holds the headers.
            StringBuilder csvText = new StringBuilder("Payment due report,,,,,\nCustomer Name,Mobile No,Invoices,Total,Paid,Balance Due\n");
            for (Customer c : customers) {
                // Name and mobile go through csvField so a comma cannot split a cell; Smith, J is
                // written inside quotes. The numbers are written raw, and unlike the HTML, the
                // balance has no currency.
                csvText.append(csvField(c.getCustomerName())).append(",").append(csvField(c.getMobileNo())).append(",").append(c.getTotalInvoices()).append(",")
                        .append(c.getTotalAmount()).append(",").append(c.getTotalPaidAmount()).append(",").append(c.getTotalBalanceDue()).append("\n");
            }
            if (writeFile(getActivity(), "payment_due_report.csv", csvText.toString())) {
                // The file is shared as a content uri under the package's .provider authority
                // rather than as a raw path.
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider",
                        new File(getActivity().getExternalFilesDir(null), "payment_due_report.csv"));
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Payment Due Report");
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.setType("text/csv");
                // The chooser lets the user pick any app that accepts text/csv.
                getActivity().startActivity(Intent.createChooser(emailIntent, "Sending payment due report"));
            }
        }
    }
}
