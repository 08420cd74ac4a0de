// Stand-in for the Google Maps Android API v2 CameraUpdate: the move it describes, as a new
// target (null keeps the current one) and a new zoom (NaN keeps the current one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "CameraUpdate{target=" + target + ", zoom=" + zoom + "}";
	}
}
