/*
 * Stand-in for org.achartengine.tools.ZoomEvent of the AChartEngine charting library, which no
 * registry here serves. The app only receives it in ZoomListener.zoomApplied.
 */
package org.achartengine.tools;

public class ZoomEvent {
}
