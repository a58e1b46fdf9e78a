/*
 * Draws a ring with a highlighted arc and a thumb that mark the selected index of a value array,
 * and turns a finger's circular drag into index changes. Touch handling measures the angle of each
 * move around the centre, wraps it into -180..180, and adds each whole accumulated degree as one
 * step, clamped to the array's ends. Drawing reads the same selected index to size the arc, place
 * the thumb and, when a Formatter is set, write getShownValue in the middle. Setters change paints
 * or data and call invalidate so the next draw uses them.
 */
package com.mellalin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular bar on which the user picks a value by turning a finger round the centre.
 */
public class CirculeBar extends View {

    /**
     * Turns the shown value into the centre text; without one no text is drawn at all.
     */
    public interface Formatter {
        String format(double value);
    }

    /**
     * Gap in pixels between the view's edge and the ring; CirculeBarShow changes it through its
     * setter.
     */
    protected int mInsets = 20;
    /**
     * Used both as the ring's stroke width and as the thumb's radius.
     */
    protected int mStepThumbThickness = 10;

    private double[] mValueArray;
    /**
     * Index into mValueArray; the touch code keeps it within 0..length-1.
     */
    private int mSelectedStep;
    private Formatter mFormatter;

    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    /**
     * Angle in degrees of the last touch point, as returned by angleOf.
     */
    private float mLastAngle;
    /**
     * Fraction of a degree left over after whole steps are taken, carried into the next move so
     * slow drags still add up.
     */
    private float mAccumulated;

    public CirculeBar(Context context) {
        this(context, null);
    }

    public CirculeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirculeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEmptyPaint.setStyle(Paint.Style.STROKE);
        mEmptyPaint.setColor(0xFFCCCCCC);
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setColor(0xFF006400);
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(0xFF000000);
        mTextPaint.setColor(0xFF000000);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValueArray(double[] valueArray) {
        mValueArray = valueArray;
        // A new array always starts at its first entry, so setSelectedStepForValue must be called
        // after this, not before.
        mSelectedStep = 0;
        invalidate();
    }

    /** Selects the step whose value is nearest to the given value (the first one on a tie). */
    public void setSelectedStepForValue(double value) {
        // With a null or empty array the selection stays as it was; only a redraw is asked for.
        if (mValueArray != null && mValueArray.length > 0) {
            int best = 0;
            double bestDiff = Math.abs(mValueArray[0] - value);
            // With {0.0, 0.5, 1.0} and value 0.7 the differences are 0.7, 0.2 and 0.3, so index 1
            // wins; the strict < keeps the earlier index on ties.
            for (int i = 1; i < mValueArray.length; i++) {
                double diff = Math.abs(mValueArray[i] - value);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = i;
                }
            }
            mSelectedStep = best;
        }
        invalidate();
    }

    public double getSelectedValue() {
        // Returns 0.0 when there is no array instead of indexing into it.
        if (mValueArray == null || mValueArray.length == 0) {
            return 0.0;
        }
        return mValueArray[mSelectedStep];
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
        invalidate();
    }

    public void setEmptyCircleColor(int color) {
        mEmptyPaint.setColor(color);
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        mSelectedPaint.setColor(color);
        invalidate();
    }

    public void setSeekBarThumbColor(int color) {
        mThumbPaint.setColor(color);
        invalidate();
    }

    /** The value whose formatted text is drawn in the middle of the circle. */
    protected double getShownValue() {
        return getSelectedValue();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square of 200dp by default, clamped to the available size.
        int def = (int) (200 * getResources().getDisplayMetrics().density);
        // resolveSize gives the 200dp default under UNSPECIFIED, the smaller of default and limit
        // under AT_MOST, and the given size under EXACTLY.
        int width = resolveSize(def, widthMeasureSpec);
        int height = resolveSize(def, heightMeasureSpec);
        int size = Math.min(width, height);
        // Only sides the parent did not fix shrink to the square; at density 2 the default is 400,
        // so an exact width of 600 and an AT_MOST height of 1000 give 600 x 400.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = size;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = size;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring fits inside the shorter side less mInsets; a view too small for that draws
        // nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mInsets;
        if (radius <= 0) {
            return;
        }

        mEmptyPaint.setStrokeWidth(mStepThumbThickness);
        mSelectedPaint.setStrokeWidth(mStepThumbThickness);
        canvas.drawCircle(cx, cy, radius, mEmptyPaint);

        float angle = 0;
        if (mValueArray != null && mValueArray.length > 1) {
            // The last index maps to a full 360 degrees; with 5 values, index 2 gives 360 × 2 / 4
            // = 180. A single-value array stays at 0 degrees, avoiding a division by zero.
            angle = 360f * mSelectedStep / (mValueArray.length - 1);
        }
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Start angle -90 is the top of the circle, and a positive sweep runs clockwise on screen.
        canvas.drawArc(mRect, -90, angle, false, mSelectedPaint);

        // Subtracting 90 puts angle 0 at the top, as for the arc, so the thumb sits at the arc's
        // end.
        double rad = Math.toRadians(angle - 90);
        float tx = cx + (float) (radius * Math.cos(rad));
        float ty = cy + (float) (radius * Math.sin(rad));
        canvas.drawCircle(tx, ty, mStepThumbThickness, mThumbPaint);

        if (mFormatter != null) {
            String text = mFormatter.format(getShownValue());
            mTextPaint.setTextSize(radius / 3f);
            // ascent is negative, so this moves the baseline down by half the text's height and
            // centres the text on cy.
            float y = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(text, cx, y, mTextPaint);
        }
    }

    /**
     * Degrees from -180 to 180 with 0 to the right of centre; because screen y grows downward,
     * clockwise motion gives increasing angles.
     */
    private float angleOf(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                event.getX() - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastAngle = angleOf(event);
            mAccumulated = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            float angle = angleOf(event);
            // Crossing the left side jumps from about 180 to -180; going from 170 to -170 gives
            // -340, corrected here to +20, the short way round.
            float delta = angle - mLastAngle;
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            mLastAngle = angle;
            mAccumulated += delta;
            // One degree of turn is one step: an accumulated 2.7 moves two steps and keeps 0.7,
            // and -2.7 moves back two and keeps -0.7.
            int steps = (int) mAccumulated; // whole degrees, truncated toward zero
            if (steps != 0) {
                mAccumulated -= steps;
                if (mValueArray != null && mValueArray.length > 0) {
                    int step = mSelectedStep + steps;
                    // Turning past either end clamps to the first or last index; the extra turn
                    // beyond the end is dropped.
                    if (step < 0) {
                        step = 0;
                    } else if (step > mValueArray.length - 1) {
                        step = mValueArray.length - 1;
                    }
                    mSelectedStep = step;
                }
                invalidate();
            }
            break;
        default:
            break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the later move events of
        // the gesture coming to this view.
        return true;
    }
}
