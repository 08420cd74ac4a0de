// Stand-in for the Google Maps Android API v2 Marker: a marker kept in memory by its GoogleMap.
// showInfoWindow() renders the window with the map's InfoWindowAdapter (getInfoWindow, else
// getInfoContents) and hides any other marker's window, so a test can read the view it built.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private boolean infoWindowShown;
	private View infoWindowView;

	/** Made by GoogleMap.addMarker. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		for (Marker other : map.getMarkers()) {
			if (other != this) {
				other.hideInfoWindow();
			}
		}
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		View view = null;
		if (adapter != null) {
			view = adapter.getInfoWindow(this);
			if (view == null) {
				view = adapter.getInfoContents(this);
			}
		}
		infoWindowView = view;
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		infoWindowView = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** For tests: the view the adapter returned when the window was last shown, or null. */
	public View getInfoWindowView() {
		return infoWindowView;
	}
}
