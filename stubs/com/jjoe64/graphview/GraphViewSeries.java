// Stand-in for the GraphView 3 chart library: a described, styled list of points.
package com.jjoe64.graphview;

public class GraphViewSeries {
    final String description;
    final GraphViewSeriesStyle style;
    final GraphViewDataInterface[] values;

    public GraphViewSeries(String description, GraphViewSeriesStyle style,
            GraphViewDataInterface[] values) {
        this.description = description;
        this.style = style != null ? style : new GraphViewSeriesStyle(0xff0077cc, 3);
        this.values = values != null ? values : new GraphViewDataInterface[0];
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
