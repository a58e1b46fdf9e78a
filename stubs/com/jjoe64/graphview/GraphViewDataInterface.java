// Stand-in for the GraphView 3 chart library: one data point of a series.
package com.jjoe64.graphview;

public interface GraphViewDataInterface {
    double getX();

    double getY();
}
