/*
 * Implements ExportDatabase with an exportDb whose body is empty.
 */
package com.melberio.estimationpro.behaviour;

import android.content.Context;

public class ExportDatabaseToDropbox implements ExportDatabase {
    @Override
    public void exportDb(Context context) {
    }
}
