package com.melberio.estimationpro.utils;

import android.content.Context;
import android.widget.EditText;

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

    /**
     * Marks the first field whose text is neither empty nor a number, such as a lone decimal
     * point, and tells whether there was one. Empty fields are left to the callers' own checks.
     */
    public static boolean notANumber(EditText... fields) {
        for (EditText field : fields) {
            try {
                if (field.getText().length() > 0) {
                    Double.parseDouble(field.getText().toString());
                }
            } catch (NumberFormatException e) {
                field.setError("Not a number.");
                return true;
            }
        }
        return false;
    }
}
