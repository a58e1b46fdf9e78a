/*
 * Shows a value given directly through setValue on the inherited ring, with adjustable insets and
 * thumb size, and ignores touches.
 */
package com.mellalin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A CirculeBar for showing only: it ignores touches and shows its own value in the middle.
 */
public class CirculeBarShow extends CirculeBar {

    /**
     * Kept apart from the selected step, so the centre text and the arc position can differ.
     */
    private double mValue;

    public CirculeBarShow(Context context) {
        super(context);
    }

    public CirculeBarShow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirculeBarShow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setValue(double value) {
        mValue = value;
        invalidate();
    }

    public void setInsets(int insets) {
        mInsets = insets;
        invalidate();
    }

    public void setStepThumbThickness(int thickness) {
        mStepThumbThickness = thickness;
        invalidate();
    }

    @Override
    protected double getShownValue() {
        return mValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming the down event means no move events reach this view, so touch never
        // changes the selection.
        return false;
    }
}
