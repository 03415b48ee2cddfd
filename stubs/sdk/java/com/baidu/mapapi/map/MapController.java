// Stands in for the map SDK's controller: moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void enableClick(boolean enable) {
	}

	public void setZoom(float zoom) {
		view.zoom = zoom;
		view.invalidate();
	}

	public void setCenter(GeoPoint center) {
		view.center = center;
		view.invalidate();
	}

	public void animateTo(GeoPoint center) {
		setCenter(center);
	}

	/** Zooms so that the spans fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double fit = Math.min(view.getHeight() / ((latSpanE6 + 1) / 1e6), view.getWidth() / ((lonSpanE6 + 1) / 1e6));
		setZoom((float) Math.max(3, Math.min(19, Math.log(fit * 360 / 256) / Math.log(2))));
	}
}
