/*
 * Copies the app database file into a dated file inside a backup folder on external storage, then
 * keeps its absolute path for getBackupDBFilePath. Success messages depend on shouldShowMessages,
 * but the failure toast appears whenever an exception is caught.
 */
package com.melberio.estimationpro.behaviour;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExportDatabaseToSdcard implements ExportDatabase {
    public static final String DB_BACKUP_FOLDER = "estimation_db_backup";
    private static final String TAG = "ExportDatabaseToSdcard";
    private String backupDBFilePath;
    /**
     * Day-month-year with no time, so every backup made on one day gets the same name and the
     * later copy overwrites the earlier.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private boolean shouldShowMessages = true;

    public ExportDatabaseToSdcard(boolean shouldShowMessages) {
        this.shouldShowMessages = shouldShowMessages;
    }

    public ExportDatabaseToSdcard() {
    }

    @Override
    public void exportDb(Context context) {
        String backupFolderAbsolutePath;
        try {
            // From API 23 the app-specific Documents directory is used; older versions write to
            // the root of shared external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                backupFolderAbsolutePath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
            } else {
                backupFolderAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            File backupFolder = new File(backupFolderAbsolutePath + File.separator + DB_BACKUP_FOLDER);
            if (!backupFolder.exists()) {
                // mkdir creates only the last level and its result is ignored; a folder that was
                // not made fails the canWrite check below.
                backupFolder.mkdir();
            }
            // When the folder is not writable the method returns without copying or showing any
            // message.
            if (backupFolder.canWrite()) {
                String backupDBName = this.dateFormat.format(new Date()) + "_contract_estimation_pro.db";
                // The live database, where the helper opens it.
                File currentDB = context.getDatabasePath("contract_estimation_pro.db");
                File backupDB = new File(backupFolder, backupDBName);
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // Copies src.size() bytes from position 0; try-with-resources closes both
                    // channels even when the copy throws.
                    dst.transferFrom(src, 0L, src.size());
                }
                // Set only after a full copy, so a failed backup leaves it null or at the previous
                // path.
                this.backupDBFilePath = backupDB.getAbsolutePath();
                if (this.shouldShowMessages) {
                    Toast.makeText(context.getApplicationContext(), "Backup Successful!", Toast.LENGTH_SHORT).show();
                    showAlertMessage(context, "Backup Successful!", "Your database has been backup at:" + backupFolder.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Backup failed reason: " + e.getMessage());
            Toast.makeText(context.getApplicationContext(), "Backup Failed!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAlertMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    public String getBackupDBFilePath() {
        return this.backupDBFilePath;
    }
}
