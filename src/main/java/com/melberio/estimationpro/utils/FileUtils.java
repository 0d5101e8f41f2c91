/*
 * Stream helpers. copyFile copies one file stream into another and closes both. getPath turns a
 * file or content uri into a file-system path, first copying content into the app's cache folder.
 * Both use the same 8 KB buffer loop.
 */
package com.melberio.estimationpro.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class FileUtils {
    /**
     * Copies everything from source to destination and closes both streams.
     */
    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
        try {
            copy(fromFile, toFile);
        } finally {
            // Closing in finally means the streams are closed even when the copy throws.
            fromFile.close();
            toFile.close();
        }
    }

    /**
     * A file: uri gives its own path. A content: uri is copied into the cache folder under its
     * display name, and that copy's path is returned.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, is rejected with URISyntaxException.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            throw new URISyntaxException(uri.toString(), "Neither a file nor a content uri");
        }
        // Fallback name used when the provider gives no display name.
        String name = "imported_file";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // getName keeps only the last path segment, so the copy lands directly in the
                // cache folder.
                name = new File(cursor.getString(0)).getName();
            }
        }
        // A later import with the same display name overwrites this copy.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            copy(in, out);
        } catch (IOException e) {
            // A failed read or write returns null instead of throwing, so callers must check the
            // result.
            return null;
        }
        return copy.getAbsolutePath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end of the stream; each pass writes only the bytes just
        // read, not the whole buffer.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
