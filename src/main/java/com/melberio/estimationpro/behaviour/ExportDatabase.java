/*
 * Contract for copying the app database somewhere, given a Context.
 */
package com.melberio.estimationpro.behaviour;

import android.content.Context;

public interface ExportDatabase {
    void exportDb(Context context);
}
