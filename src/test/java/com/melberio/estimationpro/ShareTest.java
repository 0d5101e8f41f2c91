/*
 * Checks preview, print and sharing for estimations, invoices and reports. Each test fills in
 * data, opens a screen, triggers menu actions, and reads the HTML, CSV or PDF files written to the
 * external files folder along with the share intents started. Previews open in a DialogFragment
 * tagged FullScreenDialog whose toolbar carries print and share. openInvoice seeds an invoice and
 * the active-estimation preferences before it starts the invoice items screen. The PDF test points
 * generation at a local PdfServer through a system property.
 */
package com.melberio.estimationpro;

import static com.melberio.estimationpro.EstimationItemsTest.addItem;
import static com.melberio.estimationpro.Ui.alert;
import static com.melberio.estimationpro.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melberio.estimationpro.activity.EstimationItemsActivity;
import com.melberio.estimationpro.activity.ExportReportActivity;
import com.melberio.estimationpro.activity.InvoiceItemsActivity;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Customer;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.reports.InvoiceReportGenerator;
import com.melberio.estimationpro.server.PdfServer;
import com.melberio.estimationpro.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Clears FileProvider's static folder cache before each test, so shared Uris resolve against
     * this test's external files folder.
     */
    @Before
    public void forgetEarlierTestFolders() {
        Ui.resetFileProvider();
    }

    /**
     * Finds the open preview by its tag; the cast or getView throws if no preview is showing.
     */
    private static Toolbar previewToolbar(FragmentActivity activity) {
        DialogFragment preview = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FullScreenDialog");
        return preview.getView().findViewById(R.id.toolbar);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Seeds invoice INV0001 dated today with no tax, points the active-estimation preferences at
     * row id 1 and that invoice, then opens the items screen and adds 2 of an item at 100. Id 1
     * relies on this insert being the first invoice in the test's database. The controller is
     * returned so a caller can recreate the activity.
     */
    private static ActivityController<InvoiceItemsActivity> openInvoice() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.openDatabase();
        Invoice invoice = new Invoice("Asha", "", "111", "", "INV0001", new SimpleDateFormat("dd-MM-yyyy").format(new Date()), 0, 0, "", "");
        invoice.setCurrencySymbol("$");
        invoice.setTaxDetail("None", "", 0);
        db.insertIntoTblInvoice(invoice);
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.putInt(Preferences.PrefKey.ACTIVE_ESTIMATION_ID, 1);
        prefs.putString(Preferences.PrefKey.ACTIVE_ESTIMATION_NAME, "Asha");
        prefs.putString(Preferences.PrefKey.ACTIVE_ESTIMATION_FOR, "INV0001");
        ActivityController<InvoiceItemsActivity> controller = Robolectric.buildActivity(InvoiceItemsActivity.class).setup();
        addItem(controller.get(), "Tiles", "2", "100", false);
        return controller;
    }

    @Test
    public void previewPrintAndShareAnEstimationAsCsv() throws Exception {
        EstimationItemsActivity items = EstimationItemsTest.openNewEstimation();
        addItem(items, "Tiles", "2", "100", false);
        addItem(items, "Grout, grey", "1", "50", false);

        // Preview writes estimation.html to the external files folder and loads it into the
        // dialog's WebView as a file URL.
        shadowOf(items).clickMenuItem(R.id.action_preview_invoice);
        idle();
        File html = new File(items.getExternalFilesDir(null), "estimation.html");
        assertTrue(read(html).contains("Tiles"));
        assertTrue(read(html).contains("Asha"));
        WebView webView = ((DialogFragment) items.getSupportFragmentManager().findFragmentByTag("FullScreenDialog")).getView().findViewById(R.id.web_view);
        assertEquals("file:///" + html.getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());
        // Print is only triggered from the preview toolbar; nothing about it is asserted.
        previewToolbar(items).getMenu().performIdentifierAction(R.id.action_print, 0);

        shadowOf(items).clickMenuItem(R.id.action_share);
        idle();
        // Share first opens a dialog; confirming it with the positive button produces the CSV
        // share.
        Ui.save(alert());
        // The send intent is wrapped in a chooser and read back from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(items).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.melberio.estimationpro.provider/files/Asha.csv", csv.toString());
        String text = read(new File(items.getExternalFilesDir(null), "Asha.csv"));
        assertTrue(text.contains("Tiles"));
        // A name containing a comma is quoted so it stays one cell, and quantity 1 is written as
        // 1.0.
        assertTrue(text.contains("\n\"Grout, grey\",1.0,"));

        shadowOf(items).clickMenuItem(R.id.action_print);
        idle();
        // The latest toast is still the one from adding an item, so printing from the items menu
        // shows no toast of its own.
        assertEquals("Estimation Item added.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAnInvoiceAsCsvKeepsEachValueInItsCell() throws Exception {
        // Germany's locale writes decimals with a comma, which would split CSV cells; the
        // assertions require 1.0 and 250.00 anyway. The old locale is restored in finally.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            InvoiceItemsActivity items = openInvoice().get();
            addItem(items, "Grout, grey", "1", "50", false);
            shadowOf(items).clickMenuItem(R.id.action_share);
            idle();
            Ui.save(alert());
            Intent send = shadowOf(items).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/csv", send.getType());
            String text = read(new File(items.getExternalFilesDir(null), "Asha.csv"));
            assertTrue(text, text.contains("\n\"Grout, grey\",1.0,"));
            // 250.00 is 2 × 100 from openInvoice plus 1 × 50 added here.
            assertTrue(text, text.contains("Final Amount,$ 250.00\n"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void shareAnInvoiceAsPdfThroughTheServer() throws Exception {
        // Port 0 lets the server take a free port; the actual port goes into the property that
        // sets the PDF server URL.
        PdfServer server = new PdfServer(0);
        System.setProperty("estimation.server.url", "http://127.0.0.1:" + server.port() + "/");
        try {
            InvoiceItemsActivity items = openInvoice().get();
            shadowOf(items).clickMenuItem(R.id.action_preview_invoice);
            idle();
            assertTrue(read(new File(items.getExternalFilesDir(null), "invoice.html")).contains("Tiles"));
            previewToolbar(items).getMenu().performIdentifierAction(R.id.action_share, 0);
            File pdf = new File(items.getExternalFilesDir(null), "invoice.pdf");
            // PDF creation finishes off the main thread, so waitFor sleeps 50 ms and idles for up
            // to 300 rounds until both the file and the started share exist.
            Ui.waitFor(() -> pdf.exists() && shadowOf(items).peekNextStartedActivity() != null);
            // Every PDF file begins with the %PDF header.
            assertTrue(read(pdf).startsWith("%PDF"));
            Intent send = shadowOf(items).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("application/pdf", send.getType());
            assertEquals("content://com.melberio.estimationpro.provider/files/invoice.pdf",
                    send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        } finally {
            // The property is cleared and the server stopped even when an assertion fails.
            System.clearProperty("estimation.server.url");
            server.stop();
        }
    }

    @Test
    public void pdfNeedsTheNetwork() {
        InvoiceItemsActivity items = openInvoice().get();
        // With no active network, share from the preview stops at the toast and no PDF request is
        // made.
        shadowOf((ConnectivityManager) items.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(items).clickMenuItem(R.id.action_preview_invoice);
        idle();
        previewToolbar(items).getMenu().performIdentifierAction(R.id.action_share, 0);
        assertEquals("To generate PDF internet connectivity is required in your device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewsTheSystemRebuildsCloseForLackOfTheirData() throws Exception {
        ActivityController<InvoiceItemsActivity> invoice = openInvoice();
        shadowOf(invoice.get()).clickMenuItem(R.id.action_preview_invoice);
        idle();
        // Recreating the activity rebuilds the restored preview, which must close because its
        // content is gone.
        invoice.recreate();
        idle();
        assertNull(invoice.get().getSupportFragmentManager().findFragmentByTag("FullScreenDialog"));

        ActivityController<ExportReportActivity> reports = Robolectric.buildActivity(ExportReportActivity.class).setup();
        reports.get().findViewById(R.id.invoice_report).performClick();
        idle();
        // Clears the report generator's static invoices field, so the rebuilt report preview finds
        // no data and closes too.
        Field invoices = InvoiceReportGenerator.class.getDeclaredField("invoices");
        invoices.setAccessible(true);
        invoices.set(null, null);
        reports.recreate();
        idle();
        assertNull(reports.get().getSupportFragmentManager().findFragmentByTag("FullScreenDialog"));
    }

    @Test
    public void reportsPreviewAndShareACsvEach() throws Exception {
        // One estimation and one invoice for a customer whose name contains a comma supply data
        // for all three reports.
        EstimationItemsActivity items = EstimationItemsTest.openNewEstimation();
        addItem(items, "Tiles", "2", "100", false);
        DBAdapter db = new DBAdapter(items);
        db.insertIntoTblCustomer(new Customer("Bela, Ltd", "222", "", "", "", ""));
        Invoice invoice = new Invoice("Bela, Ltd", "", "222", "", "INV0001", new SimpleDateFormat("dd-MM-yyyy").format(new Date()), 80, 1, "", "");
        invoice.setCurrencySymbol("$");
        invoice.setTaxDetail("None", "", 0);
        invoice.setInvoiceId((int) db.insertIntoTblInvoice(invoice));
        db.updateInvoice(invoice);

        ExportReportActivity reports = Robolectric.buildActivity(ExportReportActivity.class).setup().get();
        assertEquals("Export Reports", reports.getSupportActionBar().getTitle());
        String from = ((android.widget.TextView) reports.findViewById(R.id.from_date)).getText().toString();
        // The from date starts on the first of a month, in day-month-year form.
        assertTrue(from.startsWith("01-"));
        // Parallel arrays: for each report button, the text its HTML and CSV must both contain and
        // the HTML file it writes.
        int[] buttons = {R.id.estimation_report, R.id.invoice_report, R.id.payment_due_report};
        String[] shown = {"Asha", "INV0001", "Bela"};
        String[] files = {"estimation_report.html", "invoice_report.html", "payment_due_report.html"};
        for (int i = 0; i < buttons.length; i++) {
            reports.findViewById(buttons[i]).performClick();
            idle();
            assertTrue(read(new File(reports.getExternalFilesDir(null), files[i])).contains(shown[i]));
            previewToolbar(reports).getMenu().performIdentifierAction(R.id.action_share, 0);
            Intent send = shadowOf(reports).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/csv", send.getType());
            Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The CSV name varies by report and date range, so it is taken from the shared Uri's
            // last segment.
            File csvFile = new File(reports.getExternalFilesDir(null), csv.getLastPathSegment());
            assertTrue(read(csvFile).contains(shown[i]));
            ((DialogFragment) reports.getSupportFragmentManager().findFragmentByTag("FullScreenDialog")).dismiss();
            idle();
        }
        // The comma-containing name stays one quoted cell, followed by the customer's mobile and
        // the invoice's figures.
        assertTrue(read(new File(reports.getExternalFilesDir(null), "payment_due_report.csv")).contains("\"Bela, Ltd\",222,1,80.0,0.0,80.0"));
        // The invoice report CSV name embeds both dates shown on screen.
        assertTrue(read(new File(reports.getExternalFilesDir(null), "invoice_report_" + from + "_to_"
                + ((android.widget.TextView) reports.findViewById(R.id.to_date)).getText() + ".csv")).contains(",\"Bela, Ltd\",0.0"));
    }
}
