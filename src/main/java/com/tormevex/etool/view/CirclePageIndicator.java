/*
 * Draws one circle per page of an attached ViewPager, in a centred row, filling the circle of the
 * selected page. setViewPager registers this view as a page listener and takes the pager's current
 * page. Each page event is then passed on to the listener from setOnPageChangeListener, if one is
 * set, and only onPageSelected changes what is drawn. The page count is read from the pager's
 * adapter at every draw, so notifyDataSetChanged only needs to redraw.
 */
package com.tormevex.etool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager: one per page, the current one filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Sizes are in canvas pixels.
     */
    private float radius = 6;
    private float strokeWidth = 1;
    private int strokeColor = 0xffdddddd;
    private int fillColor = 0xff666666;
    /**
     * Zero is transparent, so unselected pages show only their outline.
     */
    private int pageColor = 0;
    /**
     * Index of the selected page; its circle gets fillColor.
     */
    private int current;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        current = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // A layout pass is needed, not just a redraw, because the measured height depends on the
        // radius.
        requestLayout();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With radius 6, stroke 1 and no padding, this gives 12 + 1 + 1 = 14 pixels; the extra
        // pixel makes up for truncation to int.
        int h = (int) (2 * radius + strokeWidth) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or adapter the count is 0, and nothing is drawn.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Centres are three radii apart, which leaves a gap of one radius between circles.
        float step = radius * 3;
        // For a width of 100, three pages and radius 6: step 18, first x = (100 - 36) / 2 = 32, so
        // the centres are 32, 50 and 68.
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += step) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == current ? fillColor : pageColor);
            canvas.drawCircle(x, y, radius, paint);
            // The outline is drawn after the fill, so it stays visible on top of every circle.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The index is stored before the listener is told, so the next draw already shows the new
        // page.
        current = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
