// Stand-in for the Google Maps Android API v2 Polyline: a line kept in memory by its GoogleMap;
// remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final float width;
	private final int color;
	private boolean removed;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
		this.width = options.width;
		this.color = options.color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public void remove() {
		removed = true;
	}

	/** True once remove() was called; GoogleMap.getPolylines() leaves such lines out. */
	public boolean isRemoved() {
		return removed;
	}
}
