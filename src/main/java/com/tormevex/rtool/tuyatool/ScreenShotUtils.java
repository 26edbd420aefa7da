/*
 * Draws an activity's decor view onto a canvas backed by a new ARGB_8888 bitmap, and writes any
 * bitmap to a path as a full-quality PNG. The two calls are independent: a caller captures first
 * and then passes the bitmap to be saved.
 */
package com.tormevex.rtool.tuyatool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

/** Pictures of the screen, and saving a picture as a PNG file. */
public class ScreenShotUtils {

    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps both sizes at least 1, because createBitmap throws on a zero
        // width or height, as a view has before its first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void shotBitmap(Activity activity, Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
        }
    }
}
