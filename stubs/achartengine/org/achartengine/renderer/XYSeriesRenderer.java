// Stand-in for the AChartEngine charting library: only what ProgramControlFragment calls.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * How one series is drawn. The stand-in's chart uses the colour and the line width; the point,
 * value-label and legend settings are taken and not drawn.
 */
public class XYSeriesRenderer {
	private int mColor;
	private float mLineWidth = 1;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setFillPoints(boolean fill) {
	}

	public void setPointStrokeWidth(float width) {
	}

	public void setDisplayChartValues(boolean display) {
	}

	public void setDisplayChartValuesDistance(int distance) {
	}

	public void setPointStyle(PointStyle style) {
	}

	public void setStroke(BasicStroke stroke) {
	}

	public void setDisplayBoundingPoints(boolean display) {
	}

	public void setChartValuesTextSize(float size) {
	}

	public void setShowLegendItem(boolean show) {
	}
}
