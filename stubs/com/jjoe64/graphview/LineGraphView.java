// Stand-in for the GraphView 3 chart library: draws each series as a line through its points.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;

/**
 * Maps each point linearly into the graph box, flipping y so larger values sit higher, and joins
 * consecutive points with straight segments in the style's colour and thickness.
 */
public class LineGraphView extends GraphView {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphView(Context context, String title) {
        super(context, title);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewDataInterface[] values, GraphViewSeriesStyle style,
            float graphLeft, float graphTop, float graphWidth, float graphHeight,
            double minX, double minY, double diffX, double diffY) {
        linePaint.setColor(style.color);
        linePaint.setStrokeWidth(style.thickness);
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < values.length; i++) {
            float x = graphLeft + (float) ((values[i].getX() - minX) / diffX * graphWidth);
            float y = graphTop + graphHeight - (float) ((values[i].getY() - minY) / diffY * graphHeight);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
