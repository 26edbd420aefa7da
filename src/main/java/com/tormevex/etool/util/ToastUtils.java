/*
 * Shows short toasts from any thread. A call made off the main thread posts itself to the main
 * looper and runs again there, where the toast is finally made.
 */
package com.tormevex.etool.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tormevex.etool.EToolApplication;

/** Short toasts, shown on the main thread from any thread. */
public class ToastUtils {

    public static void show(String msg) {
        show(EToolApplication.getInstance(), msg);
    }

    public static void show(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The application context keeps the toast from holding on to an activity that may
            // finish before the toast hides.
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // On the main thread this call takes the first branch, so the recursion is
                    // only one level deep.
                    show(context, msg);
                }
            });
        }
    }
}
