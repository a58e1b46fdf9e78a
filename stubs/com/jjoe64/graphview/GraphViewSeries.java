// Stand-in for the GraphView 3 chart library: a described, styled list of points.
package com.jjoe64.graphview;

public class GraphViewSeries {
    final String description;
    final GraphViewSeriesStyle style;
    final GraphViewDataInterface[] values;

    public GraphViewSeries(String description, GraphViewSeriesStyle style,
            GraphViewDataInterface[] values) {
        this.description = description;
        this.style = style;
        this.values = values;
    }

    public static class GraphViewSeriesStyle {
        public final int color;
        public final int thickness;

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }
}
