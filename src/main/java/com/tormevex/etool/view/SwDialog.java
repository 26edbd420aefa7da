/*
 * Wraps an AlertDialog.Builder that is set up once in the constructor; the positive button calls
 * whatever ok listener is set at the moment of the click.
 */
package com.tormevex.etool.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog: title, message, "确定" runs the ok listener, "取消" closes it.
 */
public class SwDialog {

    public interface DialogListener {
        void handle();
    }

    private final AlertDialog.Builder builder;
    private DialogListener okListener;

    public SwDialog(Context context, String title, String message) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is looked up at click time, so setOkListener still works
                        // after show; with none set, the button only closes the dialog.
                        if (okListener != null) {
                            okListener.handle();
                        }
                    }
                });
    }

    public void setOkListener(DialogListener okListener) {
        this.okListener = okListener;
    }

    public void show() {
        builder.show();
    }
}
