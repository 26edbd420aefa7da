/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): the x labels and the lines of a chart. */
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        this.dataSets = Collections.singletonList(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
