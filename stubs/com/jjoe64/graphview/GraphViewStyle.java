// Stand-in for the GraphView 3 chart library: colours and sizes used when drawing.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
    private int numVerticalLabels = 5;
    private int legendWidth = 120;
    private float textSize = 24f;
    private int gridColor = Color.DKGRAY;
    private int horizontalLabelsColor = Color.WHITE;
    private int verticalLabelsColor = Color.WHITE;

    public int getNumVerticalLabels() {
        return numVerticalLabels;
    }

    public void setNumVerticalLabels(int numVerticalLabels) {
        this.numVerticalLabels = numVerticalLabels;
    }

    public int getLegendWidth() {
        return legendWidth;
    }

    public void setLegendWidth(int legendWidth) {
        this.legendWidth = legendWidth;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getHorizontalLabelsColor() {
        return horizontalLabelsColor;
    }

    public void setHorizontalLabelsColor(int horizontalLabelsColor) {
        this.horizontalLabelsColor = horizontalLabelsColor;
    }

    public int getVerticalLabelsColor() {
        return verticalLabelsColor;
    }

    public void setVerticalLabelsColor(int verticalLabelsColor) {
        this.verticalLabelsColor = verticalLabelsColor;
    }
}
