/*
 * Stand-in for org.achartengine.tools.ZoomListener of the AChartEngine charting library, which no
 * registry here serves.
 */
package org.achartengine.tools;

public interface ZoomListener {
	void zoomApplied(ZoomEvent e);

	void zoomReset();
}
