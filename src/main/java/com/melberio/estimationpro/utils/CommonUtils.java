package com.melberio.estimationpro.utils;

import android.content.Context;

import com.melberio.estimationpro.behaviour.ShareEstimationWithPDF;

public class CommonUtils {
    /**
     * True only when the named package is installed; the check itself lives in the share dialog.
     */
    public static boolean isAppAvailable(Context context, String packageName) {
        return ShareEstimationWithPDF.FullScreenDialog.isAppAvailable(context, packageName);
    }

    /**
     * One CSV cell: a value holding a comma, a quote or a line break is quoted, with its quotes
     * doubled; any other value is written as it is.
     */
    public static String csvField(Object value) {
        String text = String.valueOf(value);
        return text.matches("(?s).*[\",\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }
}
