/*
 * Tells whether a package is installed: PackageManager either finds its info or throws, which
 * counts as not installed.
 */
package com.tormevex.etool.util;

import android.content.Context;

/** App-level checks. */
public class Utils {

    public static boolean isAppInstall(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
