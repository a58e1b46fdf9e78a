/*
 * Tests the graph screen by drawing its graph view onto a recording Canvas and collecting the
 * colours of lines of width 4, so the weight series and the goal line can be told apart without
 * comparing pixels. It also picks the screen's share item and checks that a chooser wrapping a PNG
 * send intent is started.
 */
package com.mellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GraphFragmentTest {

	private MainActivity main;

	private View openGraph() {
		main = Screens.main();
		// The graph view is the single child that the screen adds into the graph1 container.
		return ((ViewGroup) Screens.select(main, R.id.mnuGraphe).getView().findViewById(R.id.graph1)).getChildAt(0);
	}

	/** The colours of the lines that the graph draws at the series' thickness. */
	private static Set<Integer> seriesColours(View graph) {
		final Set<Integer> colours = new HashSet<Integer>();
		// The bitmap only gives the Canvas a size; drawLine is intercepted, so those lines are
		// recorded instead of painted.
		graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				// Width 4 is taken as the series thickness; lines of any other width are ignored.
				if (paint.getStrokeWidth() == 4) {
					colours.add(paint.getColor());
				}
			}
		});
		return colours;
	}

	@Test
	public void graphDrawsWeightsAndGoalLineAndShareSendsItAsPng() {
		Screens.addWeight(80.0, 3);
		Screens.addWeight(78.0, 2);
		Screens.addWeight(75.0, 1);
		Screens.prefs().edit().putString("weight_message", "70").commit();
		Set<Integer> colours = seriesColours(openGraph());
		// Red is expected for the weights and darkGreen for the goal of 70.
		assertTrue(colours.contains(Color.RED));
		assertTrue(colours.contains(main.getResources().getColor(R.color.darkGreen)));

		// The share item belongs to the graph screen's menu and reaches it through MainActivity's
		// default branch.
		Screens.select(main, R.id.mnuOpShare);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// The stream Uri's path must name a non-empty .png file on disk.
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(png.getName().endsWith(".png"));
		assertTrue(png.length() > 0);
	}

	@Test
	public void noLineBelowTwoWeightsAndNoGoalLineForAZeroGoal() {
		Screens.addWeight(80.0, 2);
		// A single weight must give no series line at all.
		assertTrue(seriesColours(openGraph()).isEmpty());

		Screens.addWeight(78.0, 1);
		Set<Integer> colours = seriesColours(openGraph());
		assertTrue(colours.contains(Color.RED));
		// With no goal stored, no goal line is drawn.
		assertFalse(colours.contains(main.getResources().getColor(R.color.darkGreen)));
	}

	@Test
	public void goalWithADecimalCommaAndSpacesStillDrawsTheGoalLine() {
		Screens.addWeight(80.0, 2);
		Screens.addWeight(78.0, 1);
		// " 70,5 " has spaces and a comma as the decimal mark, yet must still be read as a goal.
		Screens.prefs().edit().putString("weight_message", " 70,5 ").commit();
		assertTrue(seriesColours(openGraph()).contains(main.getResources().getColor(R.color.darkGreen)));
	}
}
