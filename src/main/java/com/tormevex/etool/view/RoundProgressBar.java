/*
 * Draws a light full ring and, over it, a coloured arc whose sweep follows the stored progress,
 * starting at twelve o'clock. setProgress clamps the value and asks for a redraw, and onDraw works
 * out the geometry again from the current view size each time.
 */
package com.tormevex.etool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0..100), optionally with the percentage in it.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean textIsDisplayable = true;
    private float roundWidth = 5;
    private int roundColor = 0xffdddddd;
    private int cricleProgressColor = 0xff33b5e5;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public synchronized void setProgress(int progress) {
        // Values outside 0..100 are clamped, so 150 becomes 100 and -5 becomes 0; postInvalidate
        // lets this be called from a thread other than the UI thread.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        // Half the stroke is taken off so the ring fits inside the smaller side: a 200x100 view
        // with a width of 5 gives cx 100 and radius 50 - 2.5 = 47.5.
        float radius = Math.min(cx, getHeight() / 2f) - roundWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, getHeight() / 2f, radius, paint);
        oval.set(cx - radius, getHeight() / 2f - radius, cx + radius, getHeight() / 2f + radius);
        paint.setColor(cricleProgressColor);
        // Angle -90 is the top, and progress 25 sweeps 360 * 25 / 100 = 90 degrees clockwise to
        // three o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
        if (textIsDisplayable && progress > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(radius / 2);
            String text = progress + "%";
            canvas.drawText(text, cx - paint.measureText(text) / 2, getHeight() / 2f + radius / 6, paint);
        }
    }
}
