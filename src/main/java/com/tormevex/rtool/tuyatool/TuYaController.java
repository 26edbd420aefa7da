/*
 * Shows list dialogs over the given activity for the shared Doodle's colour, shape and line width,
 * and hands the tapped position to the matching setter. All three build their dialog through one
 * helper that sets a title and items and shows it at once. The chosen position alone decides the
 * value set.
 */
package com.tormevex.rtool.tuyatool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** The doodle's choice dialogs: colour, shape and line width. */
public class TuYaController {
    private final Activity activity;
    private final Doodle doodle;

    public TuYaController(Activity activity, Doodle doodle) {
        this.activity = activity;
        this.doodle = doodle;
    }

    private void choose(String title, String[] items, DialogInterface.OnClickListener l) {
        new AlertDialog.Builder(activity).setTitle(title).setItems(items, l).show();
    }

    public void showColorDialog() {
        // Colour values are in the same order as the item labels, so the tapped position indexes
        // this array directly.
        final int[] colors = {0xffff0000, 0xff2196f3, 0xff4caf50, 0xff000000};
        choose("颜色", new String[]{"红色", "蓝色", "绿色", "黑色"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doodle.setColor(colors[which]);
            }
        });
    }

    public void showShapeDialog() {
        choose("形状", new String[]{"手绘", "直线", "矩形", "椭圆"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position itself is passed as the shape, so the label order fixes which value
                // each shape gets.
                doodle.setShape(which);
            }
        });
    }

    public void showSizeDialog() {
        final float density = activity.getResources().getDisplayMetrics().density;
        choose("粗细", new String[]{"细", "中", "粗"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Width starts at 3 and grows by 4 per item, then is scaled by density and
                // truncated; at xhdpi (2.0) the three items give 6, 14 and 22 px.
                doodle.setSize((int) ((which * 4 + 3) * density));
            }
        });
    }
}
