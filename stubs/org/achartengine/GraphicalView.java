/*
 * Stand-in for org.achartengine.GraphicalView of the AChartEngine charting library, which no
 * registry here serves. A plain line chart: inside the renderer's margins it draws the grid, each
 * series as lines between its points in the order they were added (the series renderer's colour
 * and width), the X text labels and the Y labels. The ranges are the renderer's, or the data's
 * where the renderer has none. It has no pan or zoom gestures, so a zoom listener is never called.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.ZoomListener;

import java.util.Locale;
import java.util.Map;

/**
 * Each onDraw takes the axis range from getRange, fits X and Y scales to the area inside the
 * margins, then draws the grid, axes, clipped series lines and, through drawLabels and drawXLabel,
 * the labels; every step resets the one shared Paint's style, width, colour or text settings
 * before drawing.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * The listener is dropped here, whereas AChartEngine registers it with its zoom tools.
	 */
	public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
	}

	/** Draws the chart again with the data and settings it holds now. */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] margins = renderer.getMargins();
		float left = margins[1];
		float top = margins[0];
		float right = getWidth() - margins[3];
		float bottom = getHeight() - margins[2];
		canvas.drawColor(renderer.getMarginsColor());
		if (right <= left || bottom <= top) {
			return;
		}

		double[] range = getRange();
		double xMin = range[0], xMax = range[1], yMin = range[2], yMax = range[3];
		float xScale = (float) ((right - left) / (xMax - xMin));
		float yScale = (float) ((bottom - top) / (yMax - yMin));

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.LTGRAY);
		int yLabels = Math.max(renderer.getYLabels(), 1);
		if (renderer.isShowGridY()) {
			for (int i = 0; i <= yLabels; i++) {
				float y = bottom - i * (bottom - top) / yLabels;
				canvas.drawLine(left, y, right, y, paint);
			}
		}
		if (renderer.isShowGridX()) {
			for (Double x : renderer.getXTextLabels().keySet()) {
				float px = left + (float) (x - xMin) * xScale;
				if (px >= left && px <= right) {
					canvas.drawLine(px, top, px, bottom, paint);
				}
			}
		}
		paint.setColor(renderer.getXLabelsColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			// A series beyond the renderer count reuses the last series renderer; AChartEngine's
			// ChartFactory instead rejects a dataset and renderer whose series counts differ, with
			// an IllegalArgumentException.
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(Math.min(s, renderer.getSeriesRendererCount() - 1));
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			for (int i = 1; i < series.getItemCount(); i++) {
				canvas.drawLine(left + (float) (series.getX(i - 1) - xMin) * xScale,
						bottom - (float) (series.getY(i - 1) - yMin) * yScale,
						left + (float) (series.getX(i) - xMin) * xScale,
						bottom - (float) (series.getY(i) - yMin) * yScale, paint);
			}
		}
		canvas.restore();

		if (renderer.isShowLabels()) {
			drawLabels(canvas, left, right, bottom, top, xMin, xMax, yMin, yMax, xScale);
		}
	}

	private void drawLabels(Canvas canvas, float left, float right, float bottom, float top, double xMin, double xMax,
			double yMin, double yMax, float xScale) {
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(renderer.getLabelsTextSize());

		paint.setColor(renderer.getXLabelsColor());
		paint.setTextAlign(renderer.getXLabelsAlign());
		float labelY = bottom + renderer.getLabelsTextSize() * 4 / 3;
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			drawXLabel(canvas, label.getValue(), left + (float) (label.getKey() - xMin) * xScale, labelY, left, right);
		}
		for (int i = 0; renderer.getXLabels() > 0 && i <= renderer.getXLabels(); i++) {
			double x = xMin + i * (xMax - xMin) / renderer.getXLabels();
			drawXLabel(canvas, format(x), left + (float) (x - xMin) * xScale, labelY, left, right);
		}

		paint.setColor(renderer.getYLabelsColor(0));
		paint.setTextAlign(renderer.getYLabelsAlign());
		int yLabels = Math.max(renderer.getYLabels(), 1);
		for (int i = 0; i <= yLabels; i++) {
			double y = yMin + i * (yMax - yMin) / yLabels;
			float py = bottom - i * (bottom - top) / yLabels;
			canvas.drawText(format(y), left - renderer.getYLabelsPadding(),
					py + renderer.getLabelsTextSize() / 3 - renderer.getYLabelsVerticalPadding(), paint);
		}
	}

	private void drawXLabel(Canvas canvas, String text, float x, float y, float left, float right) {
		if (text == null || x < left || x > right) {
			return;
		}
		canvas.save();
		canvas.rotate(renderer.getXLabelsAngle(), x, y);
		canvas.drawText(text, x, y, paint);
		canvas.restore();
	}

	private String format(double value) {
		if (renderer.isRoundUpLabels()) {
			return String.valueOf(Math.round(value));
		}
		return String.format(Locale.US, "%.1f", value);
	}

	/** xMin, xMax, yMin, yMax: the renderer's, or the data's where the renderer has none. */
	private double[] getRange() {
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				data[0] = Math.min(data[0], series.getX(i));
				data[1] = Math.max(data[1], series.getX(i));
				data[2] = Math.min(data[2], series.getY(i));
				data[3] = Math.max(data[3], series.getY(i));
			}
		}
		if (data[0] > data[1]) {
			data = new double[] { 0, 1, 0, 1 };
		}
		double[] range = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(), renderer.getYAxisMax() };
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(range[i])) {
				range[i] = data[i];
			}
		}
		if (range[1] <= range[0]) {
			range[1] = range[0] + 1;
		}
		if (range[3] <= range[2]) {
			range[3] = range[2] + 1;
		}
		return range;
	}
}
