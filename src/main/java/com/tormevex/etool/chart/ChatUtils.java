package com.tormevex.etool.chart;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tormevex.etool.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Fills line charts of the last seven days. */
public class ChatUtils {

    /**
     * datas holds a number for each day under "0" (six days ago) to "6" (today); a missing day
     * counts 0. Each day is labelled with its date, such as "03-15".
     */
    public static void initChart(Map<String, Object> datas, LineChart chart, Context context, OnChartValueSelectedListener listener) {
        List<String> xVals = new ArrayList<String>();
        List<Entry> yVals = new ArrayList<Entry>();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            xVals.add(format.format(now - 86400000L * (6 - i)));
            Object value = datas.get(String.valueOf(i));
            yVals.add(new Entry(value instanceof Number ? ((Number) value).floatValue() : 0, i));
        }
        LineDataSet set = new LineDataSet(yVals, "");
        set.setColor(context.getResources().getColor(R.color.main_color));
        chart.setDescription("");
        chart.setOnChartValueSelectedListener(listener);
        chart.setData(new LineData(xVals, set));
    }
}
