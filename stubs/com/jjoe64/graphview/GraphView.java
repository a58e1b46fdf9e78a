// Stand-in for the GraphView 3 chart library: a small chart view with grid, labels and legend.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class GraphView extends View {
    private static final int FALLBACK_WIDTH = 300;
    private static final int FALLBACK_HEIGHT = 200;

    public enum LegendAlign {
        BOTTOM
    }

    public static class GraphViewData implements GraphViewDataInterface {
        private final double x;
        private final double y;

        public GraphViewData(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }

    private final GraphViewStyle style = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = Color.TRANSPARENT;
    private double viewportStart;
    private double viewportSize;
    private String[] horizontalLabels;
    private boolean showLegend;

    public GraphView(Context context, String title) {
        super(context);
    }

    protected abstract void drawSeries(Canvas canvas, GraphViewDataInterface[] values,
            GraphViewSeriesStyle style, float graphLeft, float graphTop, float graphWidth,
            float graphHeight, double minX, double minY, double diffX, double diffY);

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    public void removeSeries(GraphViewSeries s) {
        series.remove(s);
        invalidate();
    }

    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        invalidate();
    }

    public void setHorizontalLabels(String[] labels) {
        horizontalLabels = labels;
        invalidate();
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
        invalidate();
    }

    /** The legend always stands at the bottom, the one place the app asks for. */
    public void setLegendAlign(LegendAlign legendAlign) {
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(sizeFor(widthMeasureSpec, FALLBACK_WIDTH),
                sizeFor(heightMeasureSpec, FALLBACK_HEIGHT));
    }

    private static int sizeFor(int spec, int fallback) {
        if (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED) {
            return fallback;
        }
        return MeasureSpec.getSize(spec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        float textSize = style.getTextSize();
        float pad = Math.max(4f, textSize / 2f);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1f);

        // Data ranges: x from the viewport (or the data), y from all series' values.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewDataInterface v : s.values) {
                minX = Math.min(minX, v.getX());
                maxX = Math.max(maxX, v.getX());
                minY = Math.min(minY, v.getY());
                maxY = Math.max(maxY, v.getY());
            }
        }
        if (minY > maxY) {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = 1;
        }
        if (viewportSize > 0) {
            minX = viewportStart;
            maxX = viewportStart + viewportSize;
        }
        if (maxX - minX <= 0) {
            minX -= 0.5;
            maxX += 0.5;
        }
        if (maxY - minY <= 0) {
            double widen = Math.max(Math.abs(minY) * 0.05, 0.5);
            minY -= widen;
            maxY += widen;
        }

        String[] verLabels = makeLabels(Math.max(2, style.getNumVerticalLabels()), maxY, minY);
        String[] horLabels = horizontalLabels != null && horizontalLabels.length > 0
                ? horizontalLabels : makeLabels(5, minX, maxX);

        // Graph area: labels on the left and at the bottom.
        float labelWidth = 0;
        for (String label : verLabels) {
            labelWidth = Math.max(labelWidth, paint.measureText(label));
        }
        float graphLeft = pad + labelWidth + pad;
        float graphTop = pad + textSize / 2f;
        float graphWidth = getWidth() - graphLeft - pad;
        float graphHeight = getHeight() - graphTop - textSize - 2 * pad;
        if (graphWidth <= 0 || graphHeight <= 0) {
            return;
        }

        // Horizontal grid lines and vertical labels, max at the top.
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < verLabels.length; i++) {
            float y = graphTop + i * graphHeight / (verLabels.length - 1);
            paint.setColor(style.getGridColor());
            canvas.drawLine(graphLeft, y, graphLeft + graphWidth, y, paint);
            paint.setColor(style.getVerticalLabelsColor());
            canvas.drawText(verLabels[i], graphLeft - pad, y + textSize / 3f, paint);
        }

        // Vertical grid lines and horizontal labels, spread evenly along the x axis.
        paint.setTextAlign(Paint.Align.LEFT);
        float labelBaseline = graphTop + graphHeight + pad + textSize;
        for (int i = 0; i < horLabels.length; i++) {
            float x = horLabels.length == 1 ? graphLeft + graphWidth / 2f
                    : graphLeft + i * graphWidth / (horLabels.length - 1);
            paint.setColor(style.getGridColor());
            canvas.drawLine(x, graphTop, x, graphTop + graphHeight, paint);
            String label = horLabels[i] == null ? "" : horLabels[i];
            float w = paint.measureText(label);
            float textX = Math.max(0, Math.min(x - w / 2f, getWidth() - w));
            paint.setColor(style.getHorizontalLabelsColor());
            canvas.drawText(label, textX, labelBaseline, paint);
        }

        // Series, clipped to the graph area.
        canvas.save();
        canvas.clipRect(graphLeft, graphTop, graphLeft + graphWidth, graphTop + graphHeight);
        for (GraphViewSeries s : series) {
            drawSeries(canvas, s.values, s.style, graphLeft, graphTop, graphWidth, graphHeight,
                    minX, minY, maxX - minX, maxY - minY);
        }
        canvas.restore();

        if (showLegend && !series.isEmpty()) {
            drawLegend(canvas, graphLeft, graphTop, graphWidth, graphHeight, textSize, pad);
        }
    }

    private void drawLegend(Canvas canvas, float graphLeft, float graphTop, float graphWidth,
            float graphHeight, float textSize, float pad) {
        float rowHeight = textSize + pad;
        float boxWidth = style.getLegendWidth();
        float boxHeight = series.size() * rowHeight + pad;
        float left = graphLeft + graphWidth - boxWidth - pad;
        float top = graphTop + graphHeight - boxHeight - pad;
        paint.setColor(Color.argb(200, 230, 230, 230));
        canvas.drawRoundRect(new RectF(left, top, left + boxWidth, top + boxHeight), pad / 2f, pad / 2f, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        float swatch = textSize / 2f;
        for (int i = 0; i < series.size(); i++) {
            GraphViewSeries s = series.get(i);
            float baseline = top + pad / 2f + (i + 1) * rowHeight - pad / 2f;
            paint.setColor(s.style.color);
            canvas.drawRect(left + pad / 2f, baseline - swatch, left + pad / 2f + swatch, baseline, paint);
            canvas.drawText(s.description == null ? "" : s.description,
                    left + pad + swatch, baseline, paint);
        }
    }

    // count labels from first to last, evenly spaced, with one decimal
    private static String[] makeLabels(int count, double first, double last) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.format(Locale.getDefault(), "%.1f", first + (last - first) * i / (count - 1));
        }
        return labels;
    }
}
