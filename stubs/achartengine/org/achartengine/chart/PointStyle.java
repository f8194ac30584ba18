// Stand-in for the AChartEngine charting library: only what ProgramControlFragment calls.
package org.achartengine.chart;

public enum PointStyle {
	POINT, SQUARE
}
