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
}
