// Stand-in for the AChartEngine charting library: only what ProgramControlFragment calls.
package org.achartengine.renderer;

/**
 * Line strokes; this stand-in draws every line solid.
 */
public class BasicStroke {
	public static final BasicStroke SOLID = new BasicStroke();
}
