/*
 * Contract for replacing the app database from a file path.
 */
package com.melberio.estimationpro.behaviour;

import android.content.Context;

public interface ImportDatabase {
    void importDb(Context context, String importDBFilePath);
}
