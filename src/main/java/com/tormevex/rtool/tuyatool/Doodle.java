/*
 * Collects strokes from touch events and repaints all of them on each draw. Each stroke keeps its
 * own paint and the shape in force when it began, so later calls to setColor, setSize or setShape
 * only affect new strokes. getBitmap reuses onDraw to render the same strokes into a picture.
 */
package com.tormevex.rtool.tuyatool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer the finger draws on: free lines, straight lines, rectangles or ovals in the
 * chosen colour and width. back() takes away the last stroke.
 */
public class Doodle extends View {
    public static final int SHAPE_PATH = 0, SHAPE_LINE = 1, SHAPE_RECT = 2, SHAPE_OVAL = 3;

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private int color = Color.RED;
    private int size = 10;
    private int shape = SHAPE_PATH;

    /**
     * A stroke keeps both a path through every touch point and its first and last points; free
     * lines use the path, and the other shapes use only the two points.
     */
    private static class Stroke {
        Paint paint;
        int shape;
        Path path = new Path();
        float x0, y0, x1, y1;

        void draw(Canvas canvas) {
            if (shape == SHAPE_PATH) {
                canvas.drawPath(path, paint);
            } else if (shape == SHAPE_LINE) {
                canvas.drawLine(x0, y0, x1, y1, paint);
            } else {
                // The corners are sorted so a drag in any direction works: a touch down at (100,
                // 80) that is now at (40, 20) gives the rectangle (40, 20, 100, 80). Any shape
                // other than path, line or rect draws as an oval.
                RectF r = new RectF(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
                if (shape == SHAPE_RECT) {
                    canvas.drawRect(r, paint);
                } else {
                    canvas.drawOval(r, paint);
                }
            }
        }
    }

    public Doodle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Down starts a stroke, and every other action (move, up or cancel) extends the last one;
        // an event that arrives before any stroke exists is ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Stroke s = new Stroke();
            s.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            s.paint.setColor(color);
            s.paint.setStrokeWidth(size);
            s.paint.setStyle(Paint.Style.STROKE);
            s.paint.setStrokeCap(Paint.Cap.ROUND);
            s.shape = shape;
            s.x0 = s.x1 = x;
            s.y0 = s.y1 = y;
            s.path.moveTo(x, y);
            strokes.add(s);
        } else if (!strokes.isEmpty()) {
            Stroke s = strokes.get(strokes.size() - 1);
            s.x1 = x;
            s.y1 = y;
            s.path.lineTo(x, y);
        }
        invalidate();
        // Returning true claims the gesture, so the later move and up events reach this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke s : strokes) {
            s.draw(canvas);
        }
    }

    /** The strokes on a transparent picture of the view's size. */
    public Bitmap getBitmap() {
        // createBitmap fails on a zero size, so at least 1x1 is used before layout; only the
        // strokes are drawn, which leaves the rest transparent.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        onDraw(new Canvas(bitmap));
        return bitmap;
    }

    /** Takes away the last stroke; false when there is none. */
    public boolean back() {
        if (strokes.isEmpty()) {
            return false;
        }
        strokes.remove(strokes.size() - 1);
        invalidate();
        return true;
    }
}
