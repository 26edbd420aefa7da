/*
 * Sets a TextView's typeface to the one returned by EToolApplication.getRobotTypeFace.
 */
package com.tormevex.etool.util;

import android.widget.TextView;

import com.tormevex.etool.EToolApplication;

/** Fonts of texts. */
public class FontUtils {

    public static void populateRobotLight(TextView view) {
        view.setTypeface(EToolApplication.getRobotTypeFace());
    }
}
