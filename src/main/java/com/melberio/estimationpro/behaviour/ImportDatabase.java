package com.melberio.estimationpro.behaviour;

import android.content.Context;

public interface ImportDatabase {
    /**
     * In ImportDatabaseFromSdcard the String is the path of the file to import.
     */
    void importDb(Context context, String str);
}
