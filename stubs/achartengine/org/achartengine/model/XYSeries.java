// Stand-in for the AChartEngine charting library: only what ProgramControlFragment calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One line's points, in the order added; the stand-in's chart draws no titles.
 */
public class XYSeries {
	private final List<double[]> mPoints = new ArrayList<double[]>();

	public XYSeries(String title) {
	}

	public void add(double x, double y) {
		mPoints.add(new double[] {x, y});
	}

	public int getItemCount() {
		return mPoints.size();
	}

	public double getX(int index) {
		return mPoints.get(index)[0];
	}

	public double getY(int index) {
		return mPoints.get(index)[1];
	}
}
