package com.melberio.estimationpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Small steps the screen tests share.
 */
final class Ui {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work (network calls) finish and its callbacks run on the main thread.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void save(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Long-presses a row, which starts the screen's selection mode.
     */
    static android.view.ActionMode select(android.app.Activity activity, ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        return org.robolectric.util.ReflectionHelpers.getField(activity, "mActionMode");
    }

    /**
     * Deletes what the selection mode holds, confirming the question.
     */
    static void deleteSelected(android.view.ActionMode mode) {
        mode.getMenu().performIdentifierAction(com.melberio.estimationpro.R.id.action_delete, 0);
        idle();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Searches the open currency picker for a code and picks the match.
     */
    static void pickCurrency(String code) {
        ListView currencies = dialog().findViewById(com.melberio.estimationpro.R.id.currency_list_view);
        ((EditText) dialog().findViewById(com.melberio.estimationpro.R.id.currency_search_view)).setText(code);
        idle();
        shadowOf(currencies).performItemClick(0);
        idle();
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * FileProvider keeps the folders of the first test that used it; each test has its own.
     */
    static void resetFileProvider() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }
}
