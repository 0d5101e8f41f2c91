/*
 * Turns what a PrintDocumentAdapter prints into a single PDF file without any dialog. print first
 * asks the adapter for a layout with the attributes given at construction. Only when that layout
 * finishes does it open the target file and ask the adapter to write all pages into it. The file
 * descriptor is closed when the adapter reports that the write finished. Errors opening or closing
 * the file are only logged, so print itself never reports them.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Writes what a PrintDocumentAdapter prints into a PDF file, without the system print dialog. It
 * lives in android.print because the layout and write callbacks can only be made here.
 */
public class PdfPrint {
    private static final String TAG = PdfPrint.class.getSimpleName();
    private final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void print(final PrintDocumentAdapter printAdapter, final File path, final String fileName) {
        // The old attributes and the cancellation signal are null, and the write starts only from
        // the layout-finished callback.
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                try {
                    // The result of mkdirs is ignored; if the folder still does not exist, open
                    // throws and the error is logged below.
                    path.mkdirs();
                    // Create plus truncate means an existing file of the same name is overwritten
                    // from the start rather than partly kept.
                    ParcelFileDescriptor output = ParcelFileDescriptor.open(new File(path, fileName),
                            ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                    printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                            new PrintDocumentAdapter.WriteResultCallback() {
                                @Override
                                public void onWriteFinished(PageRange[] pages) {
                                    super.onWriteFinished(pages);
                                    try {
                                        // The descriptor stays open until the adapter reports the
                                        // write finished, since the adapter writes into it after
                                        // onWrite returns.
                                        output.close();
                                    } catch (IOException e) {
                                        Log.e(TAG, "Closing the PDF failed", e);
                                    }
                                }
                            });
                } catch (IOException e) {
                    Log.e(TAG, "Writing the PDF failed", e);
                }
            }
        }, null);
    }
}
