/*
 * Stand-in for MPAndroidChart 2.x's LineChart (com.github.mikephil.charting): a small view that
 * draws the lines of the LineData it is given over its x labels, with the description in a corner;
 * a tap selects the nearest x index and tells the OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    private OnChartValueSelectedListener listener;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    private float step() {
        int n = data == null ? 0 : data.getXVals().size();
        return n > 1 ? (getWidth() - 2 * paint.getTextSize()) / (n - 1) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = paint.getTextSize();
        float bottom = getHeight() - 2 * pad;
        paint.setColor(0xff808080);
        canvas.drawText(description, getWidth() - pad - paint.measureText(description), pad, paint);
        // With no data, this stub draws only the description, whereas MPAndroidChart shows its
        // no-data text.
        if (data == null) {
            return;
        }
        float max = 1;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), pad + i * step() - pad / 2, getHeight() - pad / 2, paint);
        }
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            float lx = -1, ly = 0;
            for (Entry e : set.getYVals()) {
                float x = pad + e.getXIndex() * step();
                float y = bottom - e.getVal() / max * (bottom - 2 * pad);
                canvas.drawCircle(x, y, pad / 4, paint);
                if (lx >= 0) {
                    canvas.drawLine(lx, ly, x, y, paint);
                }
                lx = x;
                ly = y;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finished touch counts as a tap, with no drag or pinch zoom, which MPAndroidChart's
        // LineChart allows by default; the first set with an entry at that index wins, whereas the
        // library picks the value nearest the touch.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && data != null && step() > 0) {
            int xIndex = Math.round((event.getX() - paint.getTextSize()) / step());
            for (int i = 0; i < data.getDataSets().size(); i++) {
                for (Entry e : data.getDataSets().get(i).getYVals()) {
                    if (e.getXIndex() == xIndex) {
                        listener.onValueSelected(e, i, new Highlight(xIndex, i));
                        return true;
                    }
                }
            }
            listener.onNothingSelected();
        }
        return true;
    }
}
