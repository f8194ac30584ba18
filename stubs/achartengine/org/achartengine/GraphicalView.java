// Stand-in for the AChartEngine charting library: a plain line chart, not its renderer.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series as a line in its renderer's colour and width, scaled to the renderer's axis
 * range, inside the renderer's margins, over its background colour.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * AChartEngine's GraphicalView is built from a chart object that ChartFactory makes, whereas
	 * this stub takes the dataset and renderer directly.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] margins = mRenderer.getMargins();
		float left = margins[1], top = margins[0];
		float width = getWidth() - margins[1] - margins[3];
		float height = getHeight() - margins[0] - margins[2];
		if (mRenderer.isApplyBackgroundColor()) {
			canvas.drawColor(mRenderer.getBackgroundColor());
		}
		double xSpan = mRenderer.getXAxisMax() - mRenderer.getXAxisMin();
		double ySpan = mRenderer.getYAxisMax() - mRenderer.getYAxisMin();
		for (int s = 0; s < mDataset.getSeriesCount() && s < mRenderer.getSeriesRendererCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(s);
			mPaint.setColor(seriesRenderer.getColor());
			mPaint.setStrokeWidth(seriesRenderer.getLineWidth());
			for (int i = 1; i < series.getItemCount(); i++) {
				// Only straight segments are drawn, with no axes, labels or point markers, unlike
				// AChartEngine's line chart.
				canvas.drawLine(
						left + (float) ((series.getX(i - 1) - mRenderer.getXAxisMin()) / xSpan * width),
						top + height - (float) ((series.getY(i - 1) - mRenderer.getYAxisMin()) / ySpan * height),
						left + (float) ((series.getX(i) - mRenderer.getXAxisMin()) / xSpan * width),
						top + height - (float) ((series.getY(i) - mRenderer.getYAxisMin()) / ySpan * height),
						mPaint);
			}
		}
	}
}
