/*
 * Builds a DBAdapter on each call, hands it the file path, and turns its boolean result or any
 * exception into a short toast.
 */
package com.melberio.estimationpro.behaviour;

import android.content.Context;
import android.widget.Toast;

import com.melberio.estimationpro.database.DBAdapter;

public class ImportDatabaseFromSdcard implements ImportDatabase {
    private DBAdapter estimationDBAdapter;

    @Override
    public void importDb(Context context, String importDBFilePath) {
        this.estimationDBAdapter = new DBAdapter(context);
        try {
            // Success or failure rests entirely on the value importDB returns.
            if (this.estimationDBAdapter.importDB(importDBFilePath)) {
                Toast.makeText(context.getApplicationContext(), "Import Successful!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context.getApplicationContext(), "Import Failed!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // The exception message is appended, so it reads "null" when the exception has none.
            Toast.makeText(context.getApplicationContext(), "Import Failed! Reason:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
