// Stand-in for the Google Maps Android API v2 GoogleMap: a renderer is not rebuilt; it keeps
// markers, camera, polylines, the info-window adapter and the listeners in memory so the app's
// code runs and a test can read them (getMarkers, getPolylines, getInfoWindowAdapter,
// getCameraTarget, getCameraZoom) and tap an info window (clickInfoWindow).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private boolean myLocationEnabled;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2f;

	/** One per SupportMapFragment: see SupportMapFragment.getMap(). */
	GoogleMap() {
	}

	/** Throws IllegalArgumentException when the options have no position, like the real map. */
	public Marker addMarker(MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("no position");
		}
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.onInfoWindowClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			cameraZoom = update.zoom;
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** The move is instant: the callback, when given, is told it finished at once. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	// What a test reads.

	/** The markers added so far, oldest first. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** The polylines added and not removed, oldest first. */
	public List<Polyline> getPolylines() {
		List<Polyline> shown = new ArrayList<Polyline>();
		for (Polyline polyline : polylines) {
			if (!polyline.isRemoved()) {
				shown.add(polyline);
			}
		}
		return Collections.unmodifiableList(shown);
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	/**
	 * Taps the marker's info window: hands the marker to the listener last set. Returns false,
	 * doing nothing, when no listener is set.
	 */
	public boolean clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener == null) {
			return false;
		}
		onInfoWindowClickListener.onInfoWindowClick(marker);
		return true;
	}
}
