/*
 * Builds an estimation report for a date range in two forms: an HTML table shown in a full-screen
 * preview, and a CSV file shared from that preview. The constructor stores the list and the two
 * range strings in static fields, because the nested dialog is a static class with no reference to
 * the generator and reads them from there. showPreview writes estimation_report.html to the app's
 * external files directory and, only if that write succeeds, opens FullScreenDialog, which loads
 * that same file into a WebView. The dialog's share item then writes a CSV of the same rows and
 * hands it to other apps through a content URI.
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
import com.melberio.estimationpro.domain.Estimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static com.melberio.estimationpro.utils.CommonUtils.csvField;

public class EstimationReportGenerator {
    /**
     * Shared with FullScreenDialog; each new generator replaces the list and range stored by the
     * one before it, so a dialog reads whatever the most recently built generator stored.
     */
    private static ArrayList<Estimation> estimations;
    /**
     * Both strings go verbatim into the HTML heading, the CSV title line, the share text and the
     * CSV file name; for example, from "X" and to "Y" give estimation_report_X_to_Y.csv.
     */
    private static String fromDate, toDate;
    static final String TAG = "EstCSVReportGen";

    /**
     * mContext must be an ExportReportActivity, since showHTMLFileInWebview casts it to reach the
     * fragment manager; any other Context makes showPreview throw ClassCastException after the
     * HTML is written.
     */
    public EstimationReportGenerator(Context mContext, ArrayList<Estimation> estimations, String from, String to) {
        EstimationReportGenerator.estimations = estimations;
        this.mContext = mContext;
        EstimationReportGenerator.fromDate = from;
        EstimationReportGenerator.toDate = to;
    }

    /**
     * Replaced on every successful preview, so it holds only the last dialog shown.
     */
    public EstimationReportGenerator.FullScreenDialog fullScreenDialog;
    private Context mContext;


    /**
     * The order matters: the dialog reads the HTML from disk in onCreateView, so the file is
     * written first, and no dialog opens if writing fails.
     */
    public void showPreview() {
        if (prepareHTML()) {
            showHTMLFileInWebview(mContext);
        }
    }

    private void showHTMLFileInWebview(Context context) {
        fullScreenDialog = new EstimationReportGenerator.FullScreenDialog();
        // The dialog is added through the activity's support fragment manager under the tag
        // "FullScreenDialog".
        FragmentManager fm = ((ExportReportActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fullScreenDialog.show(transaction, "FullScreenDialog");
    }

    /**
     * Builds the whole page in memory, then writes it with a single call. Returns true only when
     * open, write and close all succeed; any failure is printed and returned as false. An empty
     * list still gives a page with the heading and an empty table body.
     */
    private boolean prepareHTML() {
        String basePart1 = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html>\n  <head>\n    <title>Invoice</title>\n    </head>\n  <body style=\"padding:20px;\">\n<h1>Estimation Report From " + fromDate + " to " + toDate + "</h1>\n<table width=\"100%\" border=\"1\" cellpadding=\"2\" cellspacing=\"0\" style=\"border-collapse: collapse;text-align:left;\">\n    \n    <thead>\n        <tr>\n            <th>Estimation No</th>\n            <th>Estimation Type</th>\n            <th>Date</th>\n            <th>Customer Name</th>\n            <th>Amount</th>\n            <th>Discount</th>\n            <th>Tax</th>\n            <th>Shipping</th>\n            <th>Total</th>\n        </tr>\n    </thead>\n    <tbody>\n";
        StringBuilder htmlText = new StringBuilder(basePart1);
        // One row per estimation, in list order; the five money columns are appended with
        // StringBuilder's default conversion of the values the getters return.
        for (Estimation e : estimations) {
            // Text columns are HTML-escaped since the preview WebView runs JavaScript
            htmlText.append("        <tr>\n")
                    .append("            <td>").append(TextUtils.htmlEncode(String.valueOf(e.getEstimationNo()))).append("</td>\n")
                    .append("            <td>").append(TextUtils.htmlEncode(String.valueOf(e.getEstimationType()))).append("</td>\n")
                    .append("            <td>").append(TextUtils.htmlEncode(String.valueOf(e.getDateCreated()))).append("</td>\n")
                    .append("            <td>").append(TextUtils.htmlEncode(String.valueOf(e.getCustomerFullName()))).append("</td>\n")
                    .append("            <td>").append(e.calculateSubTotal()).append("</td>\n")
                    .append("            <td>").append(e.calculateDiscountAmount()).append("</td>\n")
                    .append("            <td>").append(e.calculateTaxAmount()).append("</td>\n")
                    .append("            <td>").append(e.getShippingInfo().getShippingAmount()).append("</td>\n")
                    .append("            <td>").append(e.getFinalTotal()).append("</td>\n")
                    .append("        </tr>\n");
        }
        String basePart2 = "    </tbody>\n</table>";
        htmlText.append(basePart2);
        String basePart3 = "  </body>\n  </body>\n";
        htmlText.append(basePart3);
        // The name is fixed, so each preview overwrites the previous HTML, and the dialog rebuilds
        // this same path to read it back.
        String fileNameAndPath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/estimation_report.html";
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(fileNameAndPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // getBytes with no argument uses the platform default charset, which is UTF-8 on
            // Android.
            fos.write(htmlText.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is closed before returning so the file descriptor is released; a second
            // failure here is ignored because the result is already false.
            try { fos.close(); } catch (IOException ignored) { }
            return false;
        }
        try {
            // A failed close also returns false, so the preview opens only after a clean close.
            fos.close();
            Log.d(TAG, "File generated successfully");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Full-screen DialogFragment that shows the saved HTML and offers a share action; it is
     * static, so its only link to the report data is the outer class's static fields.
     */
    public static class FullScreenDialog extends DialogFragment {
        public static final String TAG = "FullScreenDialog";
        private WebView webView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // setStyle must run in onCreate, before the dialog is created, for the full-screen
            // style to apply.
            setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
            // A dialog the system rebuilt after the app was restarted has no estimations, so it
            // closes.
            if (estimations == null) {
                dismiss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();

            // getDialog is null when the fragment is not shown as a dialog; otherwise its window
            // is stretched to fill the screen in both directions.
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflates with the activity's inflater instead of the one passed in; the layout
            // supplies the toolbar and the web view.
            LayoutInflater inflaterMain = getActivity().getLayoutInflater();
            View view = inflaterMain.inflate(R.layout.estimation_preview_dialog, container, false);
            webView = view.findViewById(R.id.web_view);

            Toolbar toolbar = view.findViewById(R.id.toolbar);
            toolbar.setTitle("Estimation Report Preview");
            toolbar.setNavigationIcon(R.mipmap.ic_clear_white_24dp);
            toolbar.setNavigationContentDescription(R.string.close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Only the share item is handled here; any other item returns false so that normal
            // menu handling still runs.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.action_share) {
                        generateEstimationReportCSV();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            toolbar.inflateMenu(R.menu.report_preview_menu);

            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/estimation_report.html";
            // The path is rebuilt from the activity's external files directory and matches the
            // file prepareHTML wrote.
            webView.loadUrl("file:///" + path);
            final WebSettings webSettings = webView.getSettings();
            // File access is enabled so the WebView can load a file URL. Pinch zoom is on with the
            // on-screen buttons hidden, and wide viewport, overview mode and the smallest initial
            // scale make the page start zoomed out over its wide table.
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
         * Writes the CSV first; only on success does it wrap the file in a FileProvider content
         * URI with the authority packageName + ".provider" and open a share chooser, with the file
         * as EXTRA_STREAM and the range as EXTRA_TEXT. getUriForFile throws
         * IllegalArgumentException if no provider with that authority covers the file.
         */
        public void generateEstimationReportCSV() {
            if (prepareCSV()) {
                // This name must stay identical to the one prepareCSV writes, or the shared URI
                // points at a missing file.
                String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/estimation_report_" + fromDate + "_to_" + toDate + ".csv";
                File estimationCSVFile = new File(path);
                Uri uri = FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", estimationCSVFile);
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Estimation Report From:" + fromDate + " to:" + toDate);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.setType("text/csv");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Sending estimation report"));
            }
        }

        private boolean prepareCSV() {
            // Two title lines, each padded with eight commas to nine cells (one per data column),
            // followed by the column header row.
            String basePart1 = "Estimation report ,,,,,,,,\nfrom " + fromDate + " to " + toDate + ",,,,,,,,\n";
            StringBuilder csvText = new StringBuilder(basePart1).append( "Estimation No,Estimation Type, Date,Customer Name, Amount,Discount,Tax,Shipping,Total" + "\n");
            for (Estimation e : estimations) {
                // The four text fields pass through csvField; the numeric values are appended as
                // they are, separated by commas, one line per estimation.
                csvText.append(csvField(e.getEstimationNo()) + "," + csvField(e.getEstimationType()) + "," + csvField(e.getDateCreated()) + "," + csvField(e.getCustomerFullName()) + "," +
                        e.calculateSubTotal() + "," + e.calculateDiscountAmount() + " ," + e.calculateTaxAmount() + "," + e.getShippingInfo().getShippingAmount() + "," + e.getFinalTotal() + "\n");
            }
            // The name contains the range, so files for different ranges sit side by side, while
            // repeating a range overwrites its earlier file.
            String fileNameAndPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/estimation_report_" + fromDate + "_to_" + toDate + ".csv";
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
