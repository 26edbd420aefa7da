/*
 * Builds and shows a two-button AlertDialog at once. Only the positive button reaches the caller;
 * the negative button has no listener, so it just dismisses the dialog.
 */
package com.tormevex.etool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/** Confirmation dialogs. */
public class DialogUtils {

    /** A dialog with an ok and a cancel button; ok calls onOk with the button. */
    public static void showConfirmNormalDia(String title, String message, String okText, String cancelText,
                                            Activity activity, final View.OnClickListener onOk) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's own button, found by which, is handed on, so onOk receives
                        // a View as if that button had been clicked directly.
                        onOk.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton(cancelText, null).show();
    }
}
