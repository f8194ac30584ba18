// Stand-in for the AChartEngine charting library: only what ProgramControlFragment calls.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * How the whole chart is drawn. The stand-in's chart uses the series renderers, the axis range,
 * the margins and the background colour; titles, labels, grid, zoom, pan and legend settings are
 * taken and not drawn.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	/**
	 * Unset axis bounds stay fixed at 0 to 1 here. AChartEngine instead fits unset bounds to the
	 * data.
	 */
	private double mXMin = 0, mXMax = 1, mYMin = 0, mYMax = 1;
	private int[] mMargins = {0, 0, 0, 0};
	private int mBackgroundColor;
	private boolean mApplyBackgroundColor;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public void setXAxisMin(double min) {
		mXMin = min;
	}

	public double getXAxisMin() {
		return mXMin;
	}

	public void setXAxisMax(double max) {
		mXMax = max;
	}

	public double getXAxisMax() {
		return mXMax;
	}

	public double getYAxisMin() {
		return mYMin;
	}

	public void setYAxisMax(double max) {
		mYMax = max;
	}

	public double getYAxisMax() {
		return mYMax;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setXLabels(int labels) {
	}

	public void setYLabels(int labels) {
	}

	public void addXTextLabel(double x, String text) {
	}

	public void setChartTitle(String title) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	/**
	 * Zoom, pan and click settings are dropped; this stub's view handles no touches, unlike
	 * AChartEngine's, which zooms and pans.
	 */
	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setExternalZoomEnabled(boolean enabled) {
	}

	public void setShowGridX(boolean show) {
	}

	public void setShowGridY(boolean show) {
	}

	public void setShowGrid(boolean show) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void setLegendHeight(int height) {
	}

	public void setAntialiasing(boolean antialiasing) {
	}

	public void setInScroll(boolean inScroll) {
	}

	public void setScale(float scale) {
	}

	public void setPointSize(float size) {
	}
}
