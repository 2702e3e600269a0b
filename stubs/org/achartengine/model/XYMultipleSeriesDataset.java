/*
 * Stand-in for org.achartengine.model.XYMultipleSeriesDataset of the AChartEngine charting
 * library, which no registry here serves: the series one chart draws.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries oneSeries) {
		series.add(oneSeries);
	}

	public void clear() {
		series.clear();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public int getSeriesCount() {
		return series.size();
	}
}
