/*
 * Checks that ChatUtils.initChart turns a map of day keys into seven chart points with the last x
 * label being today. A LineChart subclass captures the LineData handed to setData, so the test can
 * read the points directly.
 */
package com.tormevex.etool.chart;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatUtilsTest {

    /** Keeps the data it is given. */
    static class Chart extends LineChart {
        /**
         * Set by setData; it stays null until initChart hands data over.
         */
        LineData data;

        Chart() {
            // Built with no attribute set, which is enough for a chart that is never laid out.
            super(RuntimeEnvironment.getApplication(), null);
        }

        @Override
        public void setData(LineData data) {
            // Only keeps the data, so nothing is drawn or invalidated during the test.
            this.data = data;
        }
    }

    @Test
    public void drawsTheSevenDaysWithTodayLast() {
        Map<String, Object> days = new HashMap<String, Object>();
        // Keys are day positions as strings, and values may be any number type: an Integer here
        // and a Double below.
        days.put("6", 3);
        days.put("0", 1.0);
        Chart chart = new Chart();
        ChatUtils.initChart(days, chart, RuntimeEnvironment.getApplication(), null);
        LineData data = chart.data;
        // Index 6, the last x label, is today's date as month-day.
        assertEquals(new SimpleDateFormat("MM-dd").format(System.currentTimeMillis()), data.getXVals().get(6));
        List<Entry> values = data.getDataSets().get(0).getYVals();
        assertEquals(7, values.size());
        assertEquals(1f, values.get(0).getVal(), 0);
        // Day 3 has no entry in the map, so its point is 0.
        assertEquals(0f, values.get(3).getVal(), 0);
        assertEquals(3f, values.get(6).getVal(), 0);
    }
}
