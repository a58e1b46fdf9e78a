/*
 * Builds one list row per weight entry, showing its date and weight and, depending on two flags,
 * the change since the first entry and the gap to a goal weight. The gap is also drawn on a
 * circular bar. getView inflates the row, fills the bar's 0.0–360.0 value table, sets the texts,
 * and only then calls calculateValue, because calculateValue writes to the bar that getView has
 * just looked up. The fields poidsBut, premierPoids, value and selectedStep are scratch values
 * that each getView call overwrites.
 */
package com.mellalin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellalin.R;
import com.mellalin.model.PoidsModel;
import com.mellalin.views.CirculeBar;
import com.mellalin.views.CirculeBarShow;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyArrayAdapter extends ArrayAdapter<PoidsModel> {
    private final Context context;
    private ArrayList<PoidsModel> poids;
    private String unit;
    private boolean asc;
    private double toGoal;
    private boolean showEvolution;
    private boolean showToGoal;

    private DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
    private NumberFormat numberFormat = new DecimalFormat("##0.0");
    /**
     * The negative subpattern supplies only its "-" prefix and reuses the positive digit layout,
     * so 2.5 prints "+2.5" and -2.5 prints "-2.5".
     */
    private NumberFormat signedNumberFormat = new DecimalFormat("+##0.0;-#");
    /**
     * Uses US symbols so the text always has a '.' decimal point, which lets new Double(...) in
     * calculateValue parse it back whatever the device locale.
     */
    private NumberFormat usNumberFormat = new DecimalFormat("##0.0",
            new DecimalFormatSymbols(Locale.US));
    private double selectedStep;
    private double poidsBut;
    private double premierPoids;
    private double value;
    //Valeurs du graphique
    private double[] mValueArray = new double[3601];
    private CirculeBarShow mCirculeBar;

    /**
     * Appends " %" to the number the bar displays; calculateValue passes the bar a percentage
     * score through setValue.
     */
    CirculeBar.Formatter formatter = new CirculeBar.Formatter() {
        String pourcentage = " %";

        @Override
        public String format(double value) {
            return String.valueOf(value) + pourcentage;
        }
    };

    public MyArrayAdapter(Context context, int resource,
                          ArrayList<PoidsModel> poids, String unit, boolean asc,
                          double toGoal, boolean showEvolution, boolean showToGoal) {
        super(context, resource, poids);
        this.context = context;
        this.poids = poids;
        this.unit = unit;
        this.asc = asc;
        this.toGoal = toGoal;
        this.showEvolution = showEvolution;
        this.showToGoal = showToGoal;
    }

    @SuppressLint("SetTextI18n")
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, so this call sets every label and the bar from
        // scratch.
        View rowView = inflater.inflate(R.layout.list_item, parent, false);
        TextView textDate = (TextView) rowView.findViewById(R.id.textDate);
        TextView textPoids = (TextView) rowView.findViewById(R.id.textPoids);
        TextView textEvolution = (TextView) rowView
                .findViewById(R.id.textEvolution);
        TextView textToGoal = (TextView) rowView
                .findViewById(R.id.texttoGoal);

        TextView goal = (TextView) rowView
                .findViewById(R.id.goal);
        TextView evolution = (TextView) rowView
                .findViewById(R.id.evolution);

        mCirculeBar = (CirculeBarShow) rowView
                .findViewById(R.id.circularSeekBarToGoal);

        mCirculeBar.setInsets(1);
        mCirculeBar.setStepThumbThickness(4);
        mCirculeBar.setEmptyCircleColor(getContext().getResources().getColor(
                R.color.grey));
        mCirculeBar.setSelectedCircleColor(getContext().getResources()
                .getColor(R.color.darkGreen));
        mCirculeBar.setSeekBarThumbColor(Color.BLACK);
        generateValueArray();
        mCirculeBar.setValueArray(mValueArray);

        textDate.setText(df.format(poids.get(position).getDate()));
        textPoids.setText(numberFormat
                .format(poids.get(position).getPoidsVal()) + " " + unit);

        if (showEvolution && showToGoal) {
            goal.setText(R.string.toGoal2);
            evolution.setText(R.string.evolution2);
            // Positive when the goal is above the current weight: goal 75 and weight 77.5 give
            // -2.5.
            poidsBut = toGoal - poids.get(position).getPoidsVal();
            // With asc the oldest entry is at index 0, otherwise at the end, so premierPoids is
            // always the first weight recorded; the list is non-empty here because position
            // indexes it.
            if (asc) {
                premierPoids = poids.get(0).getPoidsVal();
            } else {
                premierPoids = poids.get(poids.size() - 1)
                        .getPoidsVal();
            }
            // For a first weight of 80 and a current weight of 77.5 this shows "-2.5" followed by
            // the unit.
            textEvolution.setText(signedNumberFormat.format(poids.get(position)
                    .getPoidsVal() - premierPoids) + " " + unit);
            textToGoal.setText(signedNumberFormat.format(poidsBut) + " " + unit);
            value = calculateValue(poids.get(position).getPoidsVal(),
                    toGoal);
            mCirculeBar.setSelectedStepForValue(value);
            mCirculeBar.setFormatter(formatter);
        } else if (showEvolution && !showToGoal) {
            goal.setText("");
            evolution.setText(R.string.evolution2);

            if (asc) {
                premierPoids = poids.get(0).getPoidsVal();
            } else {
                premierPoids = poids.get(poids.size() - 1)
                        .getPoidsVal();
            }
            textEvolution.setText(signedNumberFormat.format(poids.get(position)
                    .getPoidsVal() - premierPoids) + " " + unit);
            textToGoal.setText("");
            // Only the goal needs the bar, so it is hidden whenever the goal is not shown.
            mCirculeBar.setVisibility(View.INVISIBLE);

        } else if (!showEvolution && showToGoal) {
            evolution.setText("");
            goal.setText(R.string.toGoal2);
            poidsBut = toGoal - poids.get(position).getPoidsVal();
            textEvolution.setText("");
            textToGoal.setText(signedNumberFormat.format(poidsBut) + " " + unit);
            value = calculateValue(poids.get(position).getPoidsVal(),
                    toGoal);
            mCirculeBar.setSelectedStepForValue(value);
            mCirculeBar.setFormatter(formatter);
        } else {
            goal.setText("");
            evolution.setText("");
            textEvolution.setText("");
            textToGoal.setText("");
            mCirculeBar.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }


    /**
     * Turns the distance from the goal into a percentage score and then into a bar angle. Weight
     * 80 with goal 75: (80-75)/75*100 = 6.667, score 93.333, value 93.3, angle 93.333/100*360 =
     * 336.0. Any weight below the goal gives a score above 100, which is capped at 359.9, the last
     * step before a full turn. A weight over twice the goal gives a negative score and angle. A
     * goal of 0 returns 0 without calling setValue.
     */
    private double calculateValue(double currentWeight, double goalWeight) {
        if (goalWeight == 0) {
            return 0;
        } else {
            double percentAboveGoal = (currentWeight - goalWeight) / goalWeight * 100;
            double score = 100.0 - percentAboveGoal;
            // Formatting and parsing again rounds the score to one decimal.
            double percentReturn = new Double(usNumberFormat.format(score));
            mCirculeBar.setValue(percentReturn);
            if (score > 100.0) {
                selectedStep = 359.9;
            } else {
                selectedStep = (score / 100) * 360;
            }
            // Rounded to one decimal so the angle lines up with an entry of mValueArray.
            return new Double(usNumberFormat.format(selectedStep));
        }

    }

    private void generateValueArray() {
        int i = 0;
        double counter = -0.0;
        for (; counter < 360; ) {
            while (counter < 0) {
                // Rounding removes the error that builds up from adding 0.1 again and again, so
                // 0.30000000000000004 is stored as 0.3.
                mValueArray[i] = Math.round(counter * 10.0) / 10.0;
                counter = counter + 0.1;
                i++;
            }

            mValueArray[i] = Math.round(counter * 10.0) / 10.0;
            counter = counter + 0.1;
            i++;
        }
    }
}
