/*
 * Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer of the AChartEngine charting
 * library, which no registry here serves: how GraphicalView draws a chart (axis ranges, margins,
 * grid, labels, one XYSeriesRenderer per series). Only the members the app calls and those
 * GraphicalView reads. The stand-in has no pan or zoom gestures, so the pan and zoom switches
 * change nothing; the legend is never drawn.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	// NaN: not set, the chart takes the range of the data
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private int marginsColor = Color.TRANSPARENT;
	private int[] margins = { 20, 30, 10, 20 };
	private boolean showGridX;
	private boolean showGridY;
	private boolean showLabels = true;
	private boolean roundUpLabels;
	private float labelsTextSize = 10;
	private int xLabels = 5;
	private int yLabels = 5;
	private float xLabelsAngle;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private float yLabelsPadding;
	private float yLabelsVerticalPadding;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void clearXTextLabels() {
		xTextLabels.clear();
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	/** Only scale 0 is kept: the app draws one Y axis. */
	public void setYAxisMin(double min, int scale) {
		yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max, int scale) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	/** top, left, bottom, right in pixels */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setShowGrid(boolean showGrid) {
		showGridX = showGrid;
		showGridY = showGrid;
	}

	public void setShowGridX(boolean showGrid) {
		showGridX = showGrid;
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	public void setShowGridY(boolean showGrid) {
		showGridY = showGrid;
	}

	public boolean isShowGridY() {
		return showGridY;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	/** With round-up labels the Y labels are whole numbers. */
	public void setRoundUpLabels(boolean round) {
		roundUpLabels = round;
	}

	public boolean isRoundUpLabels() {
		return roundUpLabels;
	}

	public void setShowLegend(boolean showLegend) {
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	/** How many numeric X labels; 0 leaves only the text labels. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setXLabelsAngle(float angle) {
		xLabelsAngle = angle;
	}

	public float getXLabelsAngle() {
		return xLabelsAngle;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return yLabelsColor;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	public void setYLabelsVerticalPadding(float padding) {
		yLabelsVerticalPadding = padding;
	}

	public float getYLabelsVerticalPadding() {
		return yLabelsVerticalPadding;
	}
}
