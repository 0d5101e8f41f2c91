/*
 * Runs the card export with its messages turned off. If that export produced a file, it sends the
 * file through an ACTION_SEND intent, aimed at Gmail when Gmail is installed. The file travels as
 * a FileProvider content uri with read permission granted.
 */
package com.melberio.estimationpro.behaviour;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.melberio.estimationpro.utils.CommonUtils;

import java.io.File;

/**
 * Backs the database up to the card without messages, then sends that file by e-mail.
 */
public class ExportDatabaseToEmail implements ExportDatabase {

    @Override
    public void exportDb(Context context) {
        ExportDatabaseToSdcard exportDatabaseToSdcard = new ExportDatabaseToSdcard(false);
        exportDatabaseToSdcard.exportDb(context);
        String backupDBFilePath = exportDatabaseToSdcard.getBackupDBFilePath();
        // A null path means the backup made no file, so nothing is sent.
        if (backupDBFilePath == null) {
            return;
        }
        // The authority is the package name plus .provider, which must be the authority the
        // FileProvider is registered under.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(backupDBFilePath));
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("application/octet-stream");
        if (CommonUtils.isAppAvailable(context, "com.google.android.gm")) {
            email.setPackage("com.google.android.gm");
        }
        email.putExtra(Intent.EXTRA_SUBJECT, "Database backup");
        email.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content uri; without this grant it could not open the
        // attachment.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(email);
    }
}
